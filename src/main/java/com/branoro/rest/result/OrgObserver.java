package com.branoro.rest.result;

import android.content.Context;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of an organization request: each item to {@link #onSuccess}, and an error (also one
 * thrown by onSuccess) to {@link #onFailed}.
 */
public abstract class OrgObserver<T> implements Observer<T> {

    protected final Context context;
    private Disposable disposable;

    public OrgObserver(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(T t) throws Exception;

    public abstract void onFailed(Throwable throwable);

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(T t) {
        try {
            onSuccess(t);
        } catch (Exception e) {
            if (disposable != null) {
                disposable.dispose();
            }
            onFailed(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        onFailed(e);
    }

    @Override
    public void onComplete() {
    }
}
