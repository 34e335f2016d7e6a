package com.drarezo.im.api.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.exception.ImResponseException;
import com.drarezo.im.api.model.CacheInfo;
import com.drarezo.im.server.ImServer;
import com.google.gson.Gson;

/**
 * The user's notification settings, kept on the IM server and read from it.
 */
public class SettingManager {

    private final Gson gson = new Gson();

    private SettingManager() {
    }

    public static SettingManager get() {
        return MIMClient.getManager(SettingManager.class);
    }

    /**
     * The settings the server holds for the current user; defaults when there are none or no user
     * is connected.
     */
    public CacheInfo getCacheInfo() {
        String user = MIMClient.getUsername();
        String json = user == null ? null : ImServer.get().getSettings(user);
        return json == null ? new CacheInfo() : gson.fromJson(json, CacheInfo.class);
    }

    /**
     * Stores the settings on the server for the current user.
     */
    public void syncCache(CacheInfo info) throws ImResponseException {
        String user = MIMClient.getUsername();
        if (user == null) {
            throw new ImResponseException(401, "not logged in");
        }
        ImServer.get().putSettings(user, gson.toJson(info));
    }

    /** Whether phone alerts are muted while the user is online on a PC. */
    public boolean isMuteAlerts() {
        String user = MIMClient.getUsername();
        return user != null && ImServer.get().isMuteAlerts(user);
    }
}
