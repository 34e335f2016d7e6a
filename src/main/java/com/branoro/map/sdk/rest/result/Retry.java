package com.branoro.map.sdk.rest.result;

import com.drarezo.http.result.Result;
import com.drarezo.http.rx.ExpiredRetry;
import com.drarezo.muc.rx.RequestReLoginFunction;

/**
 * Sends a module-store request again after one re-login, as {@link com.drarezo.muc.rx.Retry}.
 */
public final class Retry<T extends Result> extends ExpiredRetry<T> {

    public Retry() {
        super(new RequestReLoginFunction());
    }
}
