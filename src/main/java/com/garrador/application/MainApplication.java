/*
 * Captures process-wide handles once, when Android creates the application. onCreate stores the
 * context, the resources, the audio service and the instance itself in static fields, after first
 * calling FileUtils.init and the CrashHandler instance's init. The static getters only return
 * those fields, so they give null if read before onCreate has run.
 */
package com.garrador.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;

import com.garrador.utils.FileUtils;

public class MainApplication extends Application {
    private static Context mContext;
    private static AudioManager mAudioManager;
    private static MainApplication mMainApplication;
    private static Resources mResources;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        FileUtils.init(this);
        CrashHandler.getInstance().init(mContext);
        mMainApplication = this;
        mResources = mContext.getResources();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public static MainApplication getMainApplication() {
        return mMainApplication;
    }

    public static AudioManager getAudioManager() {
        return mAudioManager;
    }

    public static Resources getResourcesNew() {
        return mResources;
    }
}
