/* Stand-in for the IM server (not reachable here): keeps teams, each user's settings and PC
 * presence in memory, answers the IM client's requests from what it holds, and pushes messages
 * to the connected clients in-process. */
package com.drarezo.im.server;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.model.UserAccessInfo;
import com.drarezo.im.core.ImReceiver;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ImServer {

    private static final ImServer INSTANCE = new ImServer();

    private final Gson gson = new Gson();
    private final Map<String, ImReceiver> clients = new ConcurrentHashMap<>();
    private final Map<String, String> teams = new ConcurrentHashMap<>();
    private final Map<String, String> settings = new ConcurrentHashMap<>();
    private final Set<String> pcOnline = new HashSet<>();
    private final Set<String> muteAlerts = new HashSet<>();

    public static ImServer get() {
        return INSTANCE;
    }

    public void connect(String user, ImReceiver client) {
        clients.put(user, client);
    }

    public void disconnect(String user) {
        clients.remove(user);
    }

    /** The team as stored, times in seconds as the server sends them; null when unknown. */
    public TeamInfo getTeam(String teamId) {
        String json = teamId == null ? null : teams.get(teamId);
        return json == null ? null : gson.fromJson(json, TeamInfo.class);
    }

    public void putTeam(TeamInfo team) {
        teams.put(team.getTeam_id(), gson.toJson(team));
    }

    public String getSettings(String user) {
        return settings.get(user);
    }

    public void putSettings(String user, String json) {
        settings.put(user, json);
    }

    public synchronized boolean isPcOnline(String user) {
        return pcOnline.contains(user);
    }

    public synchronized boolean isMuteAlerts(String user) {
        return muteAlerts.contains(user);
    }

    /** Sets whether the user is also on a PC, and whether phone alerts are muted meanwhile. */
    public synchronized void setPresence(String user, boolean onPc, boolean muteWhileOnPc) {
        if (onPc) pcOnline.add(user); else pcOnline.remove(user);
        if (muteWhileOnPc) muteAlerts.add(user); else muteAlerts.remove(user);
    }

    /** Sends messages to the user's connected client; false when it is not connected. */
    public boolean push(String user, IMMessage... messages) {
        ImReceiver client = clients.get(user);
        if (client == null) {
            return false;
        }
        client.onMessages(Arrays.asList(messages));
        return true;
    }

    public void pushAccess(String user, UserAccessInfo info) {
        ImReceiver client = clients.get(user);
        if (client != null) {
            client.onAccessChanged(info);
        }
    }
}
