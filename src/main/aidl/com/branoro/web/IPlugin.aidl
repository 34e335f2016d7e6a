package com.branoro.web;

import com.branoro.web.cb.IOpenFileCallBack;
import com.branoro.web.cb.IShakeCallBack;

/** Main-process state and services of the common web plugins: page extras, scan extras, shake, files. */
interface IPlugin {
    String getScanExtras();
    void setScanExtras(String extras);
    void setExtra(String extra);
    String getExtra2(String args);
    void setExtraNull();
    void shakeStart(IShakeCallBack callback);
    void shakeStop();
    void openFile(String url, IOpenFileCallBack callback);
}
