package com.drarezo.im.api.manager;

import com.drarezo.im.api.MIMClient;

import java.io.File;

/**
 * Android-side helpers of the IM client: the folder for received files and the IM console
 * account filter.
 */
public class AndroidManager {

    /** Accounts of the IM console (the server's admin tool) carry this prefix before the account they act for. */
    public static final String IM_CONSOLE_PREFIX = "imconsole_";

    private AndroidManager() {
    }

    public static AndroidManager get() {
        return MIMClient.getManager(AndroidManager.class);
    }

    /**
     * The account a notice names, without the console prefix when the IM console acted for it.
     */
    public String filterImConsole(String account) {
        if (account != null && account.startsWith(IM_CONSOLE_PREFIX)) {
            return account.substring(IM_CONSOLE_PREFIX.length());
        }
        return account;
    }

    /** Folder of received files, created when missing. */
    public File recFileDir() {
        File dir = new File(MIMClient.getContext().getFilesDir(), "mim/rec");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
