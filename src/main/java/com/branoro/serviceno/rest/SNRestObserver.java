package com.branoro.serviceno.rest;

import com.branoro.commonui.CommonApplication;
import com.branoro.serviceno.bean.SNToastBean;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of the service-number server's replies: a successful reply goes to {@link #onSuccess};
 * a failed request, a reply whose code is not success (as {@link McHttpException}) or an exception
 * thrown by onSuccess goes to {@link #onFailed}, after a toast of its message when
 * {@link #showToast} says so. {@link #onFinal} runs once the stream ends either way.
 */
public abstract class SNRestObserver<T> implements Observer<T> {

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
            failed(e);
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

    private void failed(Throwable t) {
        if (showToast(t)) {
            SNToastBean.getInstance(CommonApplication.getAppContext()).showToast(t.getMessage());
        }
        onFailed(t);
    }

    public abstract void onSuccess(T t) throws Exception;

    public abstract void onFailed(Throwable t);

    public void onFinal() {
    }

    /** Whether a failure shows its message as a toast. */
    public boolean showToast(Throwable t) {
        return true;
    }
}
