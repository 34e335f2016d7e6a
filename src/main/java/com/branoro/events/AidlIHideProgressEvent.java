/*
 * Carries no fields of its own: the Parcel constructor only reads what the base event wrote, so
 * the event can be sent to other processes.
 */
package com.branoro.events;

import android.os.Parcel;

import com.branoro.map.sdk.event.AidlBroadcastEvent;

/**
 * Hides the progress dialog that an {@link AidlIProgressEvent} opened; posted in every process.
 */
public class AidlIHideProgressEvent extends AidlBroadcastEvent {

    public AidlIHideProgressEvent() {
    }

    protected AidlIHideProgressEvent(Parcel in) {
        super(in);
    }

    /**
     * Android uses this to rebuild the event from a Parcel on the receiving side.
     */
    public static final Creator<AidlIHideProgressEvent> CREATOR = new Creator<AidlIHideProgressEvent>() {
        @Override
        public AidlIHideProgressEvent createFromParcel(Parcel in) {
            return new AidlIHideProgressEvent(in);
        }

        @Override
        public AidlIHideProgressEvent[] newArray(int size) {
            return new AidlIHideProgressEvent[size];
        }
    };
}
