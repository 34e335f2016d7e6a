package com.branoro;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.type.ProcessType;
import com.branoro.serviceno.bean.ServiceBean;
import com.drarezo.im.api.MIMClient;

import java.util.List;

/**
 * The app's Application.
 */
public class ConnectApplication extends CommonApplication {

    private static ConnectApplication instance;

    private ProcessType process;

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        MIMClient.init(this);
        // ServiceBean handles the service-number events (opening a pushed message, learning a
        // pushed service) once it exists, so it is created with the app.
        ServiceBean.getInstance();
    }

    public static ConnectApplication getInstance() {
        return instance;
    }

    public static ConnectApplication getAppContext() {
        return instance;
    }

    /**
     * Whether this is the app's main process (named after the package) or another one.
     */
    public ProcessType getProcess() {
        if (process == null) {
            process = getPackageName().equals(processName()) ? ProcessType.MAIN : ProcessType.OTHER;
        }
        return process;
    }

    private String processName() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return getPackageName();
    }
}
