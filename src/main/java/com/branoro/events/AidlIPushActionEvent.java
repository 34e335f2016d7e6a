package com.branoro.events;

import android.os.Parcel;

import com.branoro.map.sdk.event.AidlBroadcastEvent;

/**
 * A push message the user acted on, handed to the web pages; posted in every process.
 */
public class AidlIPushActionEvent extends AidlBroadcastEvent {

    /** The push action as JSON text. */
    private final String action;

    public AidlIPushActionEvent(String action) {
        this.action = action;
    }

    protected AidlIPushActionEvent(Parcel in) {
        super(in);
        action = in.readString();
    }

    public String getAction() {
        return action;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(action);
    }

    public static final Creator<AidlIPushActionEvent> CREATOR = new Creator<AidlIPushActionEvent>() {
        @Override
        public AidlIPushActionEvent createFromParcel(Parcel in) {
            return new AidlIPushActionEvent(in);
        }

        @Override
        public AidlIPushActionEvent[] newArray(int size) {
            return new AidlIPushActionEvent[size];
        }
    };
}
