/*
 * A data-less cross-process event: it adds nothing to the Parcel beyond what AidlBroadcastEvent
 * writes and reads.
 */
package com.branoro.events;

import android.os.Parcel;

import com.branoro.map.sdk.event.AidlBroadcastEvent;

/**
 * The session was taken over by a login elsewhere; posted in every process.
 */
public class AidlKickedEvent extends AidlBroadcastEvent {

    public AidlKickedEvent() {
    }

    protected AidlKickedEvent(Parcel in) {
        super(in);
    }

    /**
     * Rebuilds the event from a received Parcel, as Parcelable requires.
     */
    public static final Creator<AidlKickedEvent> CREATOR = new Creator<AidlKickedEvent>() {
        @Override
        public AidlKickedEvent createFromParcel(Parcel in) {
            return new AidlKickedEvent(in);
        }

        @Override
        public AidlKickedEvent[] newArray(int size) {
            return new AidlKickedEvent[size];
        }
    };
}
