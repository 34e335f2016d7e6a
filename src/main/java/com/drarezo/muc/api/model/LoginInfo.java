package com.drarezo.muc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * The session the auth server grants at login: tokens, app key, the user, and whether the device
 * must be bound before use. Parcelable (as its JSON) so that it crosses processes over AIDL.
 */
public class LoginInfo implements Parcelable {

    private String accessToken;
    private String idmToken;
    private String appKey;
    private boolean doDeviceBind;
    private UserInfo userInfo;

    public String getAccessToken() {
        return accessToken;
    }

    public String getIdmToken() {
        return idmToken;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isDoDeviceBind() {
        return doDeviceBind;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<LoginInfo> CREATOR = new Creator<LoginInfo>() {
        @Override
        public LoginInfo createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), LoginInfo.class);
        }

        @Override
        public LoginInfo[] newArray(int size) {
            return new LoginInfo[size];
        }
    };
}
