package com.branoro.web;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.branoro.web.impl.IPluginImpl;

/**
 * The main process's side of the web container: hands its interfaces (IWebInterface) to WebAidlManger.
 */
public class WebService extends Service {
    private IPlugin plugin;

    private final IWebInterface.Stub binder = new IWebInterface.Stub() {
        @Override
        public IPlugin getIPlugin() {
            return plugin;
        }

        @Override
        public IMop getIMop() {
            return null;
        }

        @Override
        public ISetting getISetting() {
            return null;
        }

        @Override
        public IWallet getIWallet() {
            return null;
        }

        @Override
        public IMap getIMap() {
            return null;
        }

        @Override
        public IMikaBiz getIMikaBiz() {
            return null;
        }

        @Override
        public INotification getINotification() {
            return null;
        }

        @Override
        public IPermissions getIPermissions() {
            return null;
        }

        @Override
        public IAttachment getIAttachment() {
            return null;
        }

        @Override
        public ICourse getICourse() {
            return null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        plugin = new IPluginImpl(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
