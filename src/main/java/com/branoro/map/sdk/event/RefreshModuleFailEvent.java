/*
 * Carries the failed module across processes. writeToParcel writes the base pid and then the
 * module, and the private constructor reads them back in that order.
 */
package com.branoro.map.sdk.event;

import android.os.Parcel;

import com.branoro.map.sdk.model.ModuleInfo;

/**
 * A module's download or update failed.
 */
public class RefreshModuleFailEvent extends AidlBroadcastEvent {

    private final ModuleInfo module;

    public RefreshModuleFailEvent(ModuleInfo module) {
        this.module = module;
    }

    private RefreshModuleFailEvent(Parcel in) {
        super(in);
        // Reads must mirror the order in writeToParcel. The module's class loader is passed
        // because the default loader may not find the app's classes.
        module = in.readParcelable(ModuleInfo.class.getClassLoader());
    }

    public ModuleInfo getModule() {
        return module;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(module, flags);
    }

    public static final Creator<RefreshModuleFailEvent> CREATOR = new Creator<RefreshModuleFailEvent>() {
        @Override
        public RefreshModuleFailEvent createFromParcel(Parcel source) {
            return new RefreshModuleFailEvent(source);
        }

        @Override
        public RefreshModuleFailEvent[] newArray(int size) {
            return new RefreshModuleFailEvent[size];
        }
    };
}
