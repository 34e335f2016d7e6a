/*
 * Receives events from another process over the ICallback binder and re-posts them on this
 * process's default EventBus, so local subscribers get cross-process events the same way as local
 * ones. Every event method passes its event to post, which filters by origin. getProcessName lets
 * the remote side identify this process.
 */
package com.branoro.web.impl;

import android.os.RemoteException;

import com.branoro.events.AidlIHideProgressEvent;
import com.branoro.events.AidlIProgressEvent;
import com.branoro.events.AidlIPushActionEvent;
import com.branoro.events.AidlKickedEvent;
import com.branoro.events.AidlLoginFailedEvent;
import com.branoro.events.RefreshWebEvent;
import com.branoro.map.sdk.event.AidlBroadcastEvent;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.utils.AppUtil;
import com.branoro.web.cb.ICallback;

import org.greenrobot.eventbus.EventBus;

public class ICallbackImpl extends ICallback.Stub {

    @Override
    public void moduleChangeEvent(RefreshModuleChangeEvent event) throws RemoteException {
        post(event);
    }

    @Override
    public void moduleProgressEvent(RefreshModuleProgressEvent event) throws RemoteException {
        post(event);
    }

    @Override
    public void moduleFailEvent(RefreshModuleFailEvent event) throws RemoteException {
        post(event);
    }

    @Override
    public void mapLocationEvent(UpdatingMapLocationEvent event) throws RemoteException {
        post(event);
    }

    @Override
    public void loginEvent(LoginEvent event) throws RemoteException {
        post(event);
    }

    @Override
    public void refreshWebEvent(RefreshWebEvent event) throws RemoteException {
        post(event);
    }

    @Override
    public void kickedEvent(AidlKickedEvent event) throws RemoteException {
        post(event);
    }

    @Override
    public void loginFailedEvent(AidlLoginFailedEvent event) throws RemoteException {
        post(event);
    }

    /**
     * Events marked as coming from this same process are dropped, because they were presumably
     * already delivered on the local bus and re-posting them would deliver them twice.
     */
    private void post(AidlBroadcastEvent event) {
        if (!event.fromSameProcess()) {
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public String getProcessName() throws RemoteException {
        // Reports this process's name so the remote side can tell which process answers.
        return AppUtil.getProcessName();
    }

    @Override
    public void listenerNotificationEvent(AidlIPushActionEvent event) throws RemoteException {
        post(event);
    }

    @Override
    public void sendProgress(AidlIProgressEvent event) throws RemoteException {
        post(event);
    }

    @Override
    public void hideProgress(AidlIHideProgressEvent event) throws RemoteException {
        post(event);
    }
}
