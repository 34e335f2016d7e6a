package com.drarezo.http.rx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of a REST reply: a successful reply goes to {@link #onSuccess}; a failed request, or a
 * {@link Result} whose code is not success (as {@link McHttpException}), goes to {@link #onFailed},
 * with a toast of its message when {@link #showToast} says so; an exception thrown by onSuccess goes
 * to {@link #report}. {@link #onFinal} runs once the stream ends either way.
 */
public abstract class McObserver<T> implements Observer<T> {

    private final Context context;

    public McObserver(Context context) {
        this.context = context;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        if (t instanceof Result && !((Result<?>) t).isSuccess()) {
            failed(new McHttpException(((Result<?>) t).getCode(), ((Result<?>) t).getMsg()));
            return;
        }
        try {
            onSuccess(t);
        } catch (Exception e) {
            report(context, e);
        }
    }

    @Override
    public void onError(Throwable e) {
        failed(e);
        onFinal();
    }

    @Override
    public void onComplete() {
        onFinal();
    }

    private void failed(Throwable e) {
        if (showToast(e) && context != null && !TextUtils.isEmpty(e.getMessage())) {
            final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, e.getMessage(), Toast.LENGTH_SHORT).show());
        }
        onFailed(e);
    }

    public abstract void onSuccess(T t) throws Exception;

    public void onFailed(Throwable e) {
        Log.e("McObserver", "request failed", e);
    }

    /** An exception thrown while handling a successful reply. */
    public void report(Context context, Throwable e) {
        Log.e("McObserver", "onSuccess failed", e);
    }

    public void onFinal() {
    }

    /** Whether a failure shows its message as a toast. */
    public boolean showToast(Throwable throwable) {
        return false;
    }
}
