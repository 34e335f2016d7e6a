/*
 * A signal with no payload; only the base AidlBroadcastEvent state travels through the Parcel.
 */
package com.branoro.events;

import android.os.Parcel;

import com.branoro.map.sdk.event.AidlBroadcastEvent;

/**
 * Asks the web pages to reload; posted in every process.
 */
public class RefreshWebEvent extends AidlBroadcastEvent {

    public RefreshWebEvent() {
    }

    protected RefreshWebEvent(Parcel in) {
        super(in);
    }

    /**
     * Lets the receiving process turn a Parcel back into this event.
     */
    public static final Creator<RefreshWebEvent> CREATOR = new Creator<RefreshWebEvent>() {
        @Override
        public RefreshWebEvent createFromParcel(Parcel in) {
            return new RefreshWebEvent(in);
        }

        @Override
        public RefreshWebEvent[] newArray(int size) {
            return new RefreshWebEvent[size];
        }
    };
}
