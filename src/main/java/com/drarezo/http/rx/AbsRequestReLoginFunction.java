package com.drarezo.http.rx;

import com.drarezo.http.result.Result;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Turns the errors of a request into new logins: each login reply it emits lets
 * {@link ExpiredRetry} send the request again; an error ends the request with that error.
 */
public abstract class AbsRequestReLoginFunction<T>
        implements Function<Observable<? extends Throwable>, ObservableSource<Result<T>>> {

    protected int maxRetryCount;

    public AbsRequestReLoginFunction() {
        this(1);
    }

    public AbsRequestReLoginFunction(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }
}
