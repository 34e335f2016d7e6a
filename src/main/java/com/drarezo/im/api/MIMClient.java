package com.drarezo.im.api;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;

import com.drarezo.im.core.ImHttp;
import com.drarezo.im.core.ImListeners;
import com.drarezo.im.core.ImSessionCore;
import com.drarezo.im.database.IUserHelper;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.WebSocket;

/**
 * Entry point of the IM client: the connected user and app key, the managers, and the listener
 * registrations. {@link #init(Context)} once with the application, then {@link #login} per user.
 */
public final class MIMClient {

    private static final Map<Class<?>, Object> MANAGERS = new ConcurrentHashMap<>();
    private static Context context;
    private static volatile String username;
    private static volatile String appKey;
    private static WebSocket socket;

    private MIMClient() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Connects as the user of the app key: opens the user's connection to the IM server (build
     * setting IM_API), over which it pushes this user's messages from now on, and waits until it is
     * open or has failed; the user's local store is opened. Blocks: call it off the main thread.
     */
    public static synchronized void login(String user, String key) {
        if (username != null && !username.equals(user)) {
            disconnect();
        }
        username = user;
        appKey = key;
        if (socket != null) {
            socket.close(1000, null);
        }
        socket = ImHttp.connect(user);
    }

    /**
     * Ends the connection and closes the user's local store; the app key is kept.
     */
    public static synchronized void disconnect() {
        if (socket != null) {
            socket.close(1000, null);
            socket = null;
        }
        username = null;
        ImSessionCore.Companion.getInstance().clear();
        IUserHelper.release();
    }

    public static String getUsername() {
        return username;
    }

    public static String getAppKey() {
        return appKey;
    }

    /**
     * The single instance of a manager class (AndroidManager, GroupManager, SettingManager ...).
     */
    @SuppressWarnings("unchecked")
    public static <T> T getManager(Class<T> type) {
        Object manager = MANAGERS.get(type);
        if (manager == null) {
            synchronized (MANAGERS) {
                manager = MANAGERS.get(type);
                if (manager == null) {
                    try {
                        Constructor<T> constructor = type.getDeclaredConstructor();
                        constructor.setAccessible(true);
                        manager = constructor.newInstance();
                    } catch (Exception e) {
                        throw new IllegalArgumentException("no manager " + type, e);
                    }
                    MANAGERS.put(type, manager);
                }
            }
        }
        return (T) manager;
    }

    /**
     * Starts a registration of one of the listener interfaces in api.listener.
     */
    public static Registration listener(Object listener) {
        return new Registration(listener);
    }

    /**
     * A listener registration, optionally bound to a lifecycle: it ends when that lifecycle is
     * destroyed.
     */
    public static final class Registration implements LifecycleObserver {
        private final Object listener;
        private Lifecycle lifecycle;

        Registration(Object listener) {
            this.listener = listener;
        }

        public Registration lifecycle(Lifecycle lifecycle) {
            this.lifecycle = lifecycle;
            return this;
        }

        public Registration register() {
            ImListeners.add(listener);
            if (lifecycle != null) {
                lifecycle.addObserver(this);
            }
            return this;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void unregister() {
            ImListeners.remove(listener);
            if (lifecycle != null) {
                lifecycle.removeObserver(this);
            }
        }
    }
}
