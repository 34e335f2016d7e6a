/*
 * Ties the HTTP library's expired-token retry to RequestReLoginFunction, allowing one re-login
 * unless a count is given.
 */
package com.drarezo.muc.rx;

import com.drarezo.http.result.Result;
import com.drarezo.http.rx.ExpiredRetry;

public final class Retry<T extends Result> extends ExpiredRetry<T> {

    private static final int DEFAULT_MAX_RETRY = 1;

    public Retry() {
        super(new RequestReLoginFunction(DEFAULT_MAX_RETRY));
    }

    public Retry(int maxRetry) {
        super(new RequestReLoginFunction(maxRetry), maxRetry);
    }
}
