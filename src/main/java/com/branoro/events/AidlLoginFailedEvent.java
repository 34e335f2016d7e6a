/*
 * Carries no data; its Parcel constructor and CREATOR only pass on the base AidlBroadcastEvent's
 * state so it can reach other processes.
 */
package com.branoro.events;

import android.os.Parcel;

import com.branoro.map.sdk.event.AidlBroadcastEvent;

/**
 * The automatic login failed; posted in every process.
 */
public class AidlLoginFailedEvent extends AidlBroadcastEvent {

    public AidlLoginFailedEvent() {
    }

    protected AidlLoginFailedEvent(Parcel in) {
        super(in);
    }

    /**
     * Required by Parcelable to recreate the event, and arrays of it, from a Parcel.
     */
    public static final Creator<AidlLoginFailedEvent> CREATOR = new Creator<AidlLoginFailedEvent>() {
        @Override
        public AidlLoginFailedEvent createFromParcel(Parcel in) {
            return new AidlLoginFailedEvent(in);
        }

        @Override
        public AidlLoginFailedEvent[] newArray(int size) {
            return new AidlLoginFailedEvent[size];
        }
    };
}
