/*
 * Signals a change with no payload; only the sender's pid from AidlBroadcastEvent crosses the
 * process boundary.
 */
package com.branoro.map.sdk.event;

import android.os.Parcel;

/**
 * The set of modules changed.
 */
public class RefreshModuleChangeEvent extends AidlBroadcastEvent {

    public RefreshModuleChangeEvent() {
    }

    private RefreshModuleChangeEvent(Parcel in) {
        super(in);
    }

    /**
     * Android finds this public static field named CREATOR when it rebuilds the event from a
     * parcel.
     */
    public static final Creator<RefreshModuleChangeEvent> CREATOR = new Creator<RefreshModuleChangeEvent>() {
        @Override
        public RefreshModuleChangeEvent createFromParcel(Parcel source) {
            return new RefreshModuleChangeEvent(source);
        }

        @Override
        public RefreshModuleChangeEvent[] newArray(int size) {
            return new RefreshModuleChangeEvent[size];
        }
    };
}
