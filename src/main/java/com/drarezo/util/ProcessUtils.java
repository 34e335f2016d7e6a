package com.drarezo.util;

import java.io.BufferedReader;
import java.io.FileReader;

import android.app.Application;
import android.os.Build;

/**
 * Process names.
 */
public final class ProcessUtils {

    private ProcessUtils() {
    }

    /** Name of the process with this pid (read from /proc), or "" when it can't be read. */
    public static String getProcessName(int pid) {
        if (pid == android.os.Process.myPid() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"))) {
            String name = reader.readLine();
            return name == null ? "" : name.trim();
        } catch (Exception e) {
            return "";
        }
    }
}
