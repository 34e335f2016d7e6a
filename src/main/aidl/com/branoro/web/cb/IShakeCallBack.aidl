package com.branoro.web.cb;

/** Told once the phone has been shaken. */
interface IShakeCallBack {
    void OnFinish();
}
