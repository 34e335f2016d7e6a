/*
 * Carries a string code and a Gson JsonObject across Android parcels, writing the object as its
 * JSON text and parsing that text back into a JsonObject on read.
 */
package com.drarezo.sysconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ServerInfoResult implements Parcelable {

    private String code;
    private JsonObject value;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public JsonObject getValue() {
        return value;
    }

    public void setValue(JsonObject value) {
        this.value = value;
    }

    public ServerInfoResult() {
    }

    /**
     * Reads the two strings in the same order that writeToParcel writes them. A null second string
     * leaves value null and is not parsed.
     */
    protected ServerInfoResult(Parcel in) {
        this.code = in.readString();
        String s = in.readString();
        if (s != null) {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(s);
            this.value = element.getAsJsonObject();
        }
    }

    public static final Creator<ServerInfoResult> CREATOR = new Creator<ServerInfoResult>() {
        @Override
        public ServerInfoResult createFromParcel(Parcel in) {
            return new ServerInfoResult(in);
        }

        @Override
        public ServerInfoResult[] newArray(int size) {
            return new ServerInfoResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        // A null value is written as a null string, so the parcel constructor can tell it apart
        // and skip parsing.
        dest.writeString(this.value == null ? null : value.toString());
    }
}
