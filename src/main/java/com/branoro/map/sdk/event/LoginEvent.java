/*
 * Adds no data to AidlBroadcastEvent. Its parcel holds only the sender's pid, which the private
 * constructor, reached through CREATOR, reads back so the receiver can call fromSameProcess.
 */
package com.branoro.map.sdk.event;

import android.os.Parcel;

/**
 * A login in another process of the app.
 */
public class LoginEvent extends AidlBroadcastEvent {

    public LoginEvent() {
    }

    private LoginEvent(Parcel in) {
        super(in);
    }

    public static final Creator<LoginEvent> CREATOR = new Creator<LoginEvent>() {
        @Override
        public LoginEvent createFromParcel(Parcel source) {
            return new LoginEvent(source);
        }

        @Override
        public LoginEvent[] newArray(int size) {
            return new LoginEvent[size];
        }
    };
}
