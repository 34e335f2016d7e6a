package com.branoro.events;

import android.os.Parcel;

import com.branoro.map.sdk.event.AidlBroadcastEvent;

/**
 * Shows a progress dialog with a message on the open web screens; posted in every process.
 */
public class AidlIProgressEvent extends AidlBroadcastEvent {

    /** The text shown, may be null. */
    private final String message;

    public AidlIProgressEvent(String message) {
        this.message = message;
    }

    protected AidlIProgressEvent(Parcel in) {
        super(in);
        message = in.readString();
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(message);
    }

    public static final Creator<AidlIProgressEvent> CREATOR = new Creator<AidlIProgressEvent>() {
        @Override
        public AidlIProgressEvent createFromParcel(Parcel in) {
            return new AidlIProgressEvent(in);
        }

        @Override
        public AidlIProgressEvent[] newArray(int size) {
            return new AidlIProgressEvent[size];
        }
    };
}
