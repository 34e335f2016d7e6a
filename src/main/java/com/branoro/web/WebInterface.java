/*
 * Wraps the binder proxy of WebService's IWebInterface so that its getters throw no checked
 * exception. Each getter forwards to the remote side through get(), which turns a RemoteException
 * into an IllegalStateException that keeps it as the cause. Callers can therefore call
 * getIPlugin() and the others directly and catch Exception, as PluginUtil does.
 */
package com.branoro.web;

import android.os.IBinder;
import android.os.RemoteException;

import com.branoro.IApplication;
import com.branoro.web.cb.ICallback;

/**
 * WebService's IWebInterface in the form its callers use it (WebAidlManger.getInterface()): getting an
 * interface fails unchecked (IllegalStateException) when the binder fails.
 */
public final class WebInterface implements IWebInterface {
    private final IWebInterface remote;

    /**
     * Package-private, so only code in this package, such as WebAidlManger when the service
     * connects, wraps a proxy.
     */
    WebInterface(IWebInterface remote) {
        this.remote = remote;
    }

    private interface Get<T> {
        T run() throws RemoteException;
    }

    /**
     * Runs one remote call, so a failing binder shows up as an unchecked exception rather than as
     * a null result.
     */
    private static <T> T get(Get<T> get) {
        try {
            return get.run();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IApplication getIApplication() {
        return get(remote::getIApplication);
    }

    @Override
    public IModule getIModule() {
        return get(remote::getIModule);
    }

    @Override
    public IPlugin getIPlugin() {
        return get(remote::getIPlugin);
    }

    @Override
    public IMop getIMop() {
        return get(remote::getIMop);
    }

    @Override
    public ISetting getISetting() {
        return get(remote::getISetting);
    }

    @Override
    public IWallet getIWallet() {
        return get(remote::getIWallet);
    }

    @Override
    public IMap getIMap() {
        return get(remote::getIMap);
    }

    @Override
    public IMikaBiz getIMikaBiz() {
        return get(remote::getIMikaBiz);
    }

    @Override
    public INotification getINotification() {
        return get(remote::getINotification);
    }

    @Override
    public IPermissions getIPermissions() {
        return get(remote::getIPermissions);
    }

    @Override
    public IAttachment getIAttachment() {
        return get(remote::getIAttachment);
    }

    @Override
    public ICourse getICourse() {
        return get(remote::getICourse);
    }

    /**
     * Left checked: WebAidlManger catches the RemoteException itself when it registers its
     * callback.
     */
    @Override
    public void registerCallback(ICallback callback) throws RemoteException {
        remote.registerCallback(callback);
    }

    @Override
    public IBinder asBinder() {
        return remote.asBinder();
    }
}
