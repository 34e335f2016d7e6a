/* Stand-in for the TBS One SDK (document engine, not served): the result callback of its calls. */
package com.tencent.tbs.one;

public abstract class TBSOneCallback<T> {
    public abstract void onCompleted(T result);

    public void onError(int errorCode, String errorDetail) {
    }
}
