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
            // the function ends after its last re-login: an error after that ends the request
            return logins.concatWith(shared.flatMap(e -> Observable.error(e)));
        }));
    }
}
