/*
 * Sends a module's state code and the module across processes. The parcel holds the pid, the state
 * and then the module, and the private constructor reads them in that same order. A null module is
 * written as null and read back as null.
 */
package com.branoro.map.sdk.event;

import android.os.Parcel;

import com.branoro.map.sdk.model.ModuleInfo;

/**
 * The state of a module's download or update (3: ready); no module: the session ended.
 */
public class RefreshModuleProgressEvent extends AidlBroadcastEvent {

    private final int state;
    private final ModuleInfo moduleInfo;

    public RefreshModuleProgressEvent(int state, ModuleInfo moduleInfo) {
        this.state = state;
        this.moduleInfo = moduleInfo;
    }

    private RefreshModuleProgressEvent(Parcel in) {
        super(in);
        state = in.readInt();
        moduleInfo = in.readParcelable(ModuleInfo.class.getClassLoader());
    }

    public int getState() {
        return state;
    }

    public ModuleInfo getModuleInfo() {
        return moduleInfo;
    }

    /**
     * Spares callers a null check: returns null when the event has no module.
     */
    public String getModuleId() {
        return moduleInfo != null ? moduleInfo.getIdentifier() : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written between the pid and the module; moving it would shift every later read.
        dest.writeInt(state);
        dest.writeParcelable(moduleInfo, flags);
    }

    public static final Creator<RefreshModuleProgressEvent> CREATOR = new Creator<RefreshModuleProgressEvent>() {
        @Override
        public RefreshModuleProgressEvent createFromParcel(Parcel source) {
            return new RefreshModuleProgressEvent(source);
        }

        @Override
        public RefreshModuleProgressEvent[] newArray(int size) {
            return new RefreshModuleProgressEvent[size];
        }
    };
}
