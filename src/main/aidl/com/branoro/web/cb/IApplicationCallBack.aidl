package com.branoro.web.cb;

/** The result of an app update check: whether there is a new version, its text, whether it is forced. */
interface IApplicationCallBack {
    void getResult(boolean hasNew, String msg, boolean force);
}
