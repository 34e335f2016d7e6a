package com.branoro.map.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * A module (web app) of the module store. widgetType 0 is a local H5 package. Parcelable (as its
 * JSON) for AIDL, Serializable for intents.
 */
public class ModuleInfo implements Serializable, Parcelable {

    private String identifier;
    private String name;
    private String categoryName;
    private int widgetType;
    private boolean updatable;
    private String version;
    private String downloadUrl;

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getWidgetType() {
        return widgetType;
    }

    public boolean isUpdatable() {
        return updatable;
    }

    public void setUpdatable(boolean updatable) {
        this.updatable = updatable;
    }

    /** The version of the module's package on the module server. */
    public String getVersion() {
        return version;
    }

    /** Where the module's package (a zip of its files) is downloaded from. */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<ModuleInfo> CREATOR = new Creator<ModuleInfo>() {
        @Override
        public ModuleInfo createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), ModuleInfo.class);
        }

        @Override
        public ModuleInfo[] newArray(int size) {
            return new ModuleInfo[size];
        }
    };
}
