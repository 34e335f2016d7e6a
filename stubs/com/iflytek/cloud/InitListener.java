/* Stand-in for the iFlytek speech SDK (not served): engine start-up callback. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
