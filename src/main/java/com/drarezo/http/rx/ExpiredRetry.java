package com.drarezo.http.rx;

import com.drarezo.http.result.Result;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * Sends a request again after a new login when it fails: the first {@code maxRetry} errors go to
 * the re-login function, which logs in (expired token) or gives the error back; an error after
 * those ends the request.
 */
public class ExpiredRetry<T extends Result> implements ObservableTransformer<T, T> {

    private final AbsRequestReLoginFunction<?> function;
    private final int maxRetry;

    public ExpiredRetry(AbsRequestReLoginFunction<?> function) {
        this(function, function.maxRetryCount);
    }

    public ExpiredRetry(AbsRequestReLoginFunction<?> function, int maxRetry) {
        this.function = function;
        this.maxRetry = maxRetry;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.retryWhen(errors -> errors.publish(shared -> {
            Observable<Object> logins = Observable.wrap(function.apply(shared.take(maxRetry))).cast(Object.class);
            // an error after the function's last re-login ends the request; it is watched from the
            // start, as the retried request may fail before that re-login has ended
            return logins.mergeWith(shared.skip(maxRetry).flatMap(e -> Observable.error(e)));
        }));
    }
}
