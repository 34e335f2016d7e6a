package com.branoro.commonui;

import android.app.Application;

/**
 * The application (minimal form: only what the web container's launcher calls).
 */
public class CommonApplication extends Application {
    private static CommonApplication app;
    private Object h5Extra;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static CommonApplication getApp() {
        return app;
    }

    /** Keeps the extra object that the next web page opened asks for. */
    public void createH5Extra(Object extra) {
        h5Extra = extra;
    }
}
