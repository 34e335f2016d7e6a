/*
 * Only announces that the location changed. The new location is not carried, just the sender's pid
 * for fromSameProcess.
 */
package com.branoro.map.sdk.event;

import android.os.Parcel;

/**
 * The device's location was updated.
 */
public class UpdatingMapLocationEvent extends AidlBroadcastEvent {

    public UpdatingMapLocationEvent() {
    }

    private UpdatingMapLocationEvent(Parcel in) {
        super(in);
    }

    /**
     * Parcelable requires this CREATOR; it calls the private constructor so that the base class
     * restores the pid.
     */
    public static final Creator<UpdatingMapLocationEvent> CREATOR = new Creator<UpdatingMapLocationEvent>() {
        @Override
        public UpdatingMapLocationEvent createFromParcel(Parcel source) {
            return new UpdatingMapLocationEvent(source);
        }

        @Override
        public UpdatingMapLocationEvent[] newArray(int size) {
            return new UpdatingMapLocationEvent[size];
        }
    };
}
