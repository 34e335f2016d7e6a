package com.drarezo.im.api.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.exception.ImResponseException;
import com.drarezo.im.api.model.CacheInfo;
import com.drarezo.im.core.ImHttp;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * The user's notification settings, kept on the IM server (settings/&lt;user&gt;) and read from it.
 */
public class SettingManager {

    private final Gson gson = new Gson();

    private SettingManager() {
    }

    public static SettingManager get() {
        return MIMClient.getManager(SettingManager.class);
    }

    /**
     * The settings the server holds for the current user; defaults when there are none, no user
     * is connected or the server can't be reached.
     */
    public CacheInfo getCacheInfo() {
        String user = MIMClient.getUsername();
        if (user == null) {
            return new CacheInfo();
        }
        try {
            JsonElement data = ImHttp.call(null, "settings", user);
            return data == null || data.isJsonNull() ? new CacheInfo() : gson.fromJson(data, CacheInfo.class);
        } catch (ImResponseException e) {
            LogManager.get().e(e);
            return new CacheInfo();
        }
    }

    /**
     * Stores the settings on the server for the current user.
     */
    public void syncCache(CacheInfo info) throws ImResponseException {
        String user = MIMClient.getUsername();
        if (user == null) {
            throw new ImResponseException(401, "not logged in");
        }
        ImHttp.call(gson.toJson(info), "settings", user);
    }

    /** Whether phone alerts are muted while the user is online on a PC. */
    public boolean isMuteAlerts() {
        String user = MIMClient.getUsername();
        return user != null && ImHttp.flag("users", user, "mute_alerts");
    }
}
