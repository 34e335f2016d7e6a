package com.garrador.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A handler that holds its owner weakly and hands each message to it while it lives.
 */
public abstract class WeakReferenceHandler<T> extends Handler {

    private final WeakReference<T> owner;

    public WeakReferenceHandler(Looper looper, T owner) {
        super(looper);
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        T t = owner.get();
        if (t != null) {
            handleMessage(t, msg);
        }
    }

    protected abstract void handleMessage(T owner, Message msg);
}
