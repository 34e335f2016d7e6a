/*
 * Handles request errors in RxJava by pairing each one with an attempt index. An expired access
 * token starts the SDK's auto-login on the io scheduler, and the login's emission is what this
 * function returns for that error. Any other error is passed on unchanged. When the index reaches
 * maxRetryCount, the zip function throws the error instead of returning it.
 */
package com.drarezo.muc.rx;

import com.drarezo.http.error.AccessTokenExpiredException;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.AbsRequestReLoginFunction;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.LoginInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

public final class RequestReLoginFunction extends AbsRequestReLoginFunction<LoginInfo> {

    public RequestReLoginFunction() {
        super();
    }

    public RequestReLoginFunction(int maxRetryCount) {
        super(maxRetryCount);
    }

    @Override
    public ObservableSource<Result<LoginInfo>> apply(Observable<? extends Throwable> observable) {
        // Zipping with range(0, maxRetryCount + 1) allows maxRetryCount retries and then emits the
        // next error; with 1, a second error ends the request with that error instead of logging in again.
        return observable
                .zipWith(Observable.range(0, maxRetryCount + 1), new BiFunction<Throwable, Integer, Throwable>() {
                    @Override
                    public Throwable apply(Throwable throwable, Integer integer) throws Exception {
                        // This is the last pair the zip can form. The original error is rethrown:
                        // checked exceptions as they are, other throwables wrapped by
                        // Exceptions.propagate.
                        if (integer == maxRetryCount) {
                            if (throwable instanceof Exception) throw (Exception) throwable;
                            throw Exceptions.propagate(throwable);
                        }
                        return throwable;
                    }
                })
                .flatMap(throwable -> {
                    // Only AccessTokenExpiredException leads to a login; for example, a network
                    // error becomes Observable.error at once, with no login.
                    if (throwable instanceof AccessTokenExpiredException) {
                        return MucSdk.getInstance().autoLogin().subscribeOn(Schedulers.io());
                    }
                    return Observable.error(throwable);
                });
    }
}
