package com.branoro.job;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.branoro.ConnectApplication;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.util.FileUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Remote data erase. The app-management server orders an erase (DataEraseObserver keeps the
 * order's id as "DataErase" in the default preferences); this job wipes the app's local data
 * (databases, files, cache, preferences), reports the result to the server and ends the process,
 * so that the app starts again as freshly installed. Until the report is through it keeps the
 * order and tries again every 15 minutes.
 */
public class DataEraseJob {
    static final String KEY = "DataErase";
    private static Disposable periodic;

    /** True while an erase order is pending. */
    public static boolean enable(Context context) {
        return !TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, null));
    }

    public static void scheduleJobImmediately() {
        Schedulers.io().scheduleDirect(DataEraseJob::run);
    }

    public static synchronized void scheduleJob() {
        if (periodic == null || periodic.isDisposed()) {
            periodic = Schedulers.io().schedulePeriodicallyDirect(DataEraseJob::run, 15, 15, TimeUnit.MINUTES);
        }
    }

    static synchronized void run() {
        Context context = ConnectApplication.getAppContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String id = prefs.getString(KEY, null);
        if (TextUtils.isEmpty(id)) {
            return;
        }
        try {
            for (File dir : new File[]{context.getDatabasePath("x").getParentFile(), context.getFilesDir(), context.getCacheDir(),
                    new File(context.getApplicationInfo().dataDir, "shared_prefs")}) {
                FileUtil.deleteFile(dir.getPath(), true);
            }
            prefs.edit().clear().putString(KEY, id).commit();
            MamSdk.restClient().dataEraseComplete(id).blockingFirst();
        } catch (Exception e) {
            MLog.e(e);
            try {
                MamSdk.restClient().dataEraseError(id, String.valueOf(e.getMessage())).blockingFirst();
            } catch (Exception reportError) {
                MLog.e(reportError);
                return;
            }
        }
        prefs.edit().clear().commit();
        if (periodic != null) {
            periodic.dispose();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
