package com.branoro.web;

import com.branoro.IApplication;
import com.branoro.web.IAttachment;
import com.branoro.web.ICourse;
import com.branoro.web.IMap;
import com.branoro.web.IMikaBiz;
import com.branoro.web.IModule;
import com.branoro.web.IMop;
import com.branoro.web.INotification;
import com.branoro.web.IPermissions;
import com.branoro.web.IPlugin;
import com.branoro.web.ISetting;
import com.branoro.web.IWallet;
import com.branoro.web.cb.ICallback;

/** What WebService hands to the web container and its plugins (WebAidlManger.getInterface()). */
interface IWebInterface {
    IApplication getIApplication();
    IModule getIModule();
    IPlugin getIPlugin();
    IMop getIMop();
    ISetting getISetting();
    IWallet getIWallet();
    IMap getIMap();
    IMikaBiz getIMikaBiz();
    INotification getINotification();
    IPermissions getIPermissions();
    IAttachment getIAttachment();
    ICourse getICourse();
    /** The callback gets the main process's events (see WebService). */
    void registerCallback(ICallback callback);
}
