package com.branoro.web;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.branoro.web.impl.ICallbackImpl;
import com.drarezo.log.MLog;

import org.greenrobot.eventbus.EventBus;

/**
 * Binds WebService and hands out its interfaces ({@link #getInterface()}) to the web container, its plugins
 * and the app's other callers; a sticky WebServiceConnectEvent tells when they can be used.
 */
public class WebAidlManger {
    private static WebInterface webInterface;

    private static final ServiceConnection CONNECTION = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service == null) {
                return;
            }
            webInterface = new WebInterface(IWebInterface.Stub.asInterface(service));
            try {
                webInterface.registerCallback(new ICallbackImpl());
            } catch (RemoteException e) {
                MLog.e(e);
            }
            EventBus.getDefault().postSticky(new WebServiceConnectEvent());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            webInterface = null;
            EventBus.getDefault().removeStickyEvent(WebServiceConnectEvent.class);
        }
    };

    /** The interfaces of WebService; null until it is bound. */
    public static WebInterface getInterface() {
        return webInterface;
    }

    /** Binds WebService unless it is bound. */
    public static void bind(Context context) {
        if (webInterface == null) {
            Context app = context.getApplicationContext();
            app.bindService(new Intent(app, WebService.class), CONNECTION, Context.BIND_AUTO_CREATE);
        }
    }
}
