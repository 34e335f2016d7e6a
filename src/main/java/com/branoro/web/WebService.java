/*
 * Runs in the main process and is what WebAidlManger binds to. onBind hands out a single
 * IWebInterface stub whose getters return the implementations held in this service, and
 * registerCallback adds a web container's ICallback to a RemoteCallbackList. While the service
 * lives it is subscribed to EventBus, and each event type it listens for is forwarded by relay()
 * to every registered callback. onCreate must run before any binder call, since several of the
 * implementations are only built there, with the service as their context.
 */
package com.branoro.web;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.branoro.IApplication;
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
import com.branoro.web.cb.ICallback;
import com.branoro.web.impl.IApplicationImpl;
import com.branoro.web.impl.IAttachmentImpl;
import com.branoro.web.impl.IModuleImpl;
import com.branoro.web.impl.ICourseImpl;
import com.branoro.web.impl.IMapImpl;
import com.branoro.web.impl.IMikaBizImpl;
import com.branoro.web.impl.IMopImpl;
import com.branoro.web.impl.IPermissionsImpl;
import com.branoro.web.impl.IPluginImpl;
import com.branoro.web.impl.ISettingImpl;
import com.branoro.web.impl.IWalletImpl;
import com.drarezo.log.MLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main process's side of the web container: hands its interfaces (IWebInterface) to WebAidlManger, and
 * relays the main process's events to the callbacks registered by web containers.
 */
public class WebService extends Service {
    /**
     * Tracks the containers' callbacks across processes and drops any whose process has died.
     */
    private final RemoteCallbackList<ICallback> callbacks = new RemoteCallbackList<>();
    /**
     * These stay null until onCreate, which builds them with this service as their context.
     */
    private IApplication application;
    private IPlugin plugin;
    private IAttachment attachment;
    private IModule module;
    /**
     * Built with the service object itself, since they need no context.
     */
    private final ISetting setting = new ISettingImpl();
    private IWallet wallet;
    private final ICourse course = new ICourseImpl();
    private final IMop mop = new IMopImpl();
    private final IMikaBiz mika = new IMikaBizImpl();
    private final IMap map = new IMapImpl();
    private final IPermissions permissions = new IPermissionsImpl();

    /**
     * Called on binder threads; each getter only reads a field that is set before the service can
     * be bound.
     */
    private final IWebInterface.Stub binder = new IWebInterface.Stub() {
        @Override
        public IApplication getIApplication() {
            return application;
        }

        @Override
        public IModule getIModule() {
            return module;
        }

        @Override
        public IPlugin getIPlugin() {
            return plugin;
        }

        @Override
        public IMop getIMop() {
            return mop;
        }

        @Override
        public ISetting getISetting() {
            return setting;
        }

        @Override
        public IWallet getIWallet() {
            return wallet;
        }

        @Override
        public IMap getIMap() {
            return map;
        }

        @Override
        public IMikaBiz getIMikaBiz() {
            return mika;
        }

        @Override
        public INotification getINotification() {
            // No INotification is offered, so callers receive null here.
            return null;
        }

        @Override
        public IPermissions getIPermissions() {
            return permissions;
        }

        @Override
        public IAttachment getIAttachment() {
            return attachment;
        }

        @Override
        public ICourse getICourse() {
            return course;
        }

        @Override
        public void registerCallback(ICallback callback) {
            // RemoteCallbackList keys an entry by the callback's binder, so registering the same
            // callback again keeps one entry.
            callbacks.register(callback);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        application = new IApplicationImpl();
        plugin = new IPluginImpl(this);
        module = new IModuleImpl(this);
        attachment = new IAttachmentImpl();
        wallet = new IWalletImpl(this);
        // From here until onDestroy, the @Subscribe methods below receive events on the main
        // thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Unregistering before kill() keeps any further event from being relayed into a list that
        // has already been killed.
        EventBus.getDefault().unregister(this);
        callbacks.kill();
        super.onDestroy();
    }

    private interface Relay {
        void to(ICallback callback) throws RemoteException;
    }

    private void relay(Relay relay) {
        // beginBroadcast takes a snapshot of the live callbacks and must not be nested. Every
        // caller is a @Subscribe(MAIN) handler, so broadcasts run one after another on the main
        // thread.
        int n = callbacks.beginBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                try {
                    relay.to(callbacks.getBroadcastItem(i));
                } catch (RemoteException e) {
                    MLog.e(e);
                }
            }
        } finally {
            // In finally so that finishBroadcast always pairs with beginBroadcast, even when a
            // relay throws an unchecked exception; otherwise the next broadcast would fail.
            callbacks.finishBroadcast();
        }
    }

    /**
     * Each handler passes the event object unchanged to the matching ICallback method.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleChangeEvent event) {
        relay(callback -> callback.moduleChangeEvent(event));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        relay(callback -> callback.moduleProgressEvent(event));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        relay(callback -> callback.moduleFailEvent(event));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatingMapLocationEvent event) {
        relay(callback -> callback.mapLocationEvent(event));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        relay(callback -> callback.loginEvent(event));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlKickedEvent event) {
        relay(callback -> callback.kickedEvent(event));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshWebEvent event) {
        relay(callback -> callback.refreshWebEvent(event));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlLoginFailedEvent event) {
        relay(callback -> callback.loginFailedEvent(event));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlIPushActionEvent event) {
        relay(callback -> callback.listenerNotificationEvent(event));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlIProgressEvent event) {
        relay(callback -> callback.sendProgress(event));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlIHideProgressEvent event) {
        relay(callback -> callback.hideProgress(event));
    }
}
