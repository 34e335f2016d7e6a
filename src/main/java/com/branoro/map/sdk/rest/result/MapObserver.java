package com.branoro.map.sdk.rest.result;

import android.util.Log;

import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of the app platform's replies: a successful reply goes to {@link #onSuccess}; a failed
 * request, a {@link Result} whose code is not success (as {@link McHttpException}) or an exception
 * thrown by onSuccess goes to {@link #onFailed}. It observes any stream and takes each item as a T.
 */
public abstract class MapObserver<T> implements Observer<Object> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNext(Object o) {
        if (o instanceof Result && !((Result<?>) o).isSuccess()) {
            onFailed(new McHttpException(((Result<?>) o).getCode(), ((Result<?>) o).getMsg()));
            return;
        }
        try {
            onSuccess((T) o);
        } catch (Exception e) {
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

    public abstract void onSuccess(T t) throws Exception;

    public void onFailed(Throwable e) {
        Log.e("MapObserver", "request failed", e);
    }
}
