package com.branoro.web.cb;

/** Told once a file has been handed to its viewer. */
interface IOpenFileCallBack {
    void OnFinish();
}
