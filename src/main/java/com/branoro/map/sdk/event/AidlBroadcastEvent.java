package com.branoro.map.sdk.event;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;

/**
 * Base of the events that are posted on EventBus in every process of the app, crossing processes
 * over AIDL. It carries the id of the process that made it, so that a process does not take back
 * its own event.
 */
public class AidlBroadcastEvent implements Parcelable {

    private int pid = Process.myPid();

    public AidlBroadcastEvent() {
    }

    protected AidlBroadcastEvent(Parcel in) {
        pid = in.readInt();
    }

    public boolean fromSameProcess() {
        return pid == Process.myPid();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pid);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
