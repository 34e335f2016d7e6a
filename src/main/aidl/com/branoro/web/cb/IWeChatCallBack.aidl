package com.branoro.web.cb;

/** The outcome of a WeChat action. */
interface IWeChatCallBack {
    void success();
    void onError(String msg);
}
