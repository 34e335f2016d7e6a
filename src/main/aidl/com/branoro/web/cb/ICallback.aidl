package com.branoro.web.cb;

import com.branoro.events.AidlIHideProgressEvent;
import com.branoro.events.AidlIProgressEvent;
import com.branoro.events.AidlIPushActionEvent;
import com.branoro.events.AidlKickedEvent;
import com.branoro.events.AidlLoginFailedEvent;
import com.branoro.events.RefreshWebEvent;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;

/** The events of the main process, relayed to the process of a web container. */
interface ICallback {
    void moduleChangeEvent(in RefreshModuleChangeEvent event);
    void moduleProgressEvent(in RefreshModuleProgressEvent event);
    void moduleFailEvent(in RefreshModuleFailEvent event);
    void mapLocationEvent(in UpdatingMapLocationEvent event);
    void loginEvent(in LoginEvent event);
    void refreshWebEvent(in RefreshWebEvent event);
    void kickedEvent(in AidlKickedEvent event);
    void loginFailedEvent(in AidlLoginFailedEvent event);
    String getProcessName();
    void listenerNotificationEvent(in AidlIPushActionEvent event);
    void sendProgress(in AidlIProgressEvent event);
    void hideProgress(in AidlIHideProgressEvent event);
}
