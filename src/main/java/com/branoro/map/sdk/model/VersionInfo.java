package com.branoro.map.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.common.sdk.util.URL;
import com.google.gson.Gson;

/**
 * A released version of the app (from the app-management server): its version name, download
 * bundle, notes and whether it must be installed. Parcelable (as its JSON) for AIDL.
 */
public class VersionInfo implements Parcelable {

    private String version;
    private String bundle;
    private String releaseNote;
    private boolean forceUpdate;

    public String getVersion() {
        return version;
    }

    public String getBundle() {
        return bundle;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    /** Whether this version is newer than the app's (dotted numbers, compared in order). */
    public boolean hasNewVersion() {
        String[] mine = URL.APP_VERSION.split("\\D+");
        String[] theirs = version == null ? new String[0] : version.split("\\D+");
        for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
            long a = number(mine, i);
            long b = number(theirs, i);
            if (a != b) {
                return b > a;
            }
        }
        return false;
    }

    private static long number(String[] parts, int i) {
        return i < parts.length && !parts[i].isEmpty() ? Long.parseLong(parts[i]) : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
        @Override
        public VersionInfo createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), VersionInfo.class);
        }

        @Override
        public VersionInfo[] newArray(int size) {
            return new VersionInfo[size];
        }
    };
}
