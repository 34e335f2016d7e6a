/*
 * Describes a wallet page load as three strings, built from a JSON object or a Parcel and passed
 * between components as a Parcelable; callers use isGetRequest to choose between a plain load and
 * a form post.
 */
package com.branoro.commonui.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A wallet page to open: its url, the request method ("get" or "post") and the form parameters of
 * a post.
 */
public class H5WalletInfo implements Parcelable {

    private String url;
    private String method;
    private String params;

    public H5WalletInfo() {
    }

    /**
     * From {"url", "method", "params"}.
     */
    public H5WalletInfo(JSONObject info) {
        // With a null fallback, a key missing from the JSON leaves its field null, so callers must
        // cope with a null url, method or params.
        url = info.optString("url", null);
        method = info.optString("method", null);
        params = info.optString("params", null);
    }

    /**
     * Reads the strings in the same order writeToParcel writes them; changing one order without
     * the other would swap the fields.
     */
    protected H5WalletInfo(Parcel in) {
        url = in.readString();
        method = in.readString();
        params = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    /**
     * Compared without case, so "GET" also counts; a null method or any other value, such as
     * "post", gives false.
     */
    public boolean isGetRequest() {
        return "get".equalsIgnoreCase(method);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(method);
        dest.writeString(params);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild the object from a Parcel, for example when it travels as an
     * Intent extra.
     */
    public static final Creator<H5WalletInfo> CREATOR = new Creator<H5WalletInfo>() {
        @Override
        public H5WalletInfo createFromParcel(Parcel in) {
            return new H5WalletInfo(in);
        }

        @Override
        public H5WalletInfo[] newArray(int size) {
            return new H5WalletInfo[size];
        }
    };
}
