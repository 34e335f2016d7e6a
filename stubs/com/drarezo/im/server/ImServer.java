/* Stand-in for the IM server (not reachable here): keeps teams, each user's settings and PC
 * presence in memory and answers the IM client's requests from what it holds; a host (a test's
 * local web server, which IM_API points at) hands it each request's method, path and body, and
 * opens the WebSocket of connect/<user> with its listener, over which it pushes messages and
 * access changes to that user. */
package com.drarezo.im.server;

import com.drarezo.http.server.Replies;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.model.UserAccessInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public final class ImServer {

    private final Gson gson = new Gson();
    private final Map<String, WebSocket> clients = new ConcurrentHashMap<>();
    private final Map<String, String> teams = new ConcurrentHashMap<>();
    private final Map<String, String> settings = new ConcurrentHashMap<>();
    private final Set<String> pcOnline = new HashSet<>();
    private final Set<String> muteAlerts = new HashSet<>();

    /**
     * The reply ({code, msg, data}) to a request whose path ends in settings/&lt;user&gt; (a POST
     * stores the body, a GET reads it), users/&lt;user&gt;/pc_online or mute_alerts, or
     * teams/&lt;id&gt; (as stored, times in seconds); null for another path.
     */
    public synchronized String handle(String method, String path, String body) {
        List<String> p = segments(path);
        int n = p.size();
        String kind = n > 1 ? p.get(n - 2) : "";
        if (kind.equals("settings")) {
            if ("POST".equals(method)) {
                settings.put(p.get(n - 1), body);
                return Replies.ok(null);
            }
            String json = settings.get(p.get(n - 1));
            return Replies.ok(json == null ? null : new JsonParser().parse(json));
        }
        if (kind.equals("teams")) {
            String json = teams.get(p.get(n - 1));
            return Replies.ok(json == null ? null : new JsonParser().parse(json));
        }
        if (n > 2 && p.get(n - 3).equals("users")) {
            String user = p.get(n - 2);
            String what = p.get(n - 1);
            return what.equals("pc_online") ? Replies.ok(new JsonPrimitive(pcOnline.contains(user)))
                    : what.equals("mute_alerts") ? Replies.ok(new JsonPrimitive(muteAlerts.contains(user))) : null;
        }
        return null;
    }

    /**
     * The server's side of the WebSocket whose upgrade request's path ends in connect/&lt;user&gt;:
     * the user counts as connected while it is open; null for another path.
     */
    public WebSocketListener socket(String path) {
        List<String> p = segments(path);
        if (p.size() < 2 || !p.get(p.size() - 2).equals("connect")) {
            return null;
        }
        String user = p.get(p.size() - 1);
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                clients.put(user, webSocket);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                clients.remove(user, webSocket);
                webSocket.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                clients.remove(user, webSocket);
            }
        };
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

    /** Sets whether the user is also on a PC, and whether phone alerts are muted meanwhile. */
    public synchronized void setPresence(String user, boolean onPc, boolean muteWhileOnPc) {
        if (onPc) pcOnline.add(user); else pcOnline.remove(user);
        if (muteWhileOnPc) muteAlerts.add(user); else muteAlerts.remove(user);
    }

    /** Sends messages to the user's connected client; false when it is not connected. */
    public boolean push(String user, IMMessage... messages) {
        JsonObject push = new JsonObject();
        push.add("messages", gson.toJsonTree(Arrays.asList(messages)));
        return send(user, push);
    }

    public boolean pushAccess(String user, UserAccessInfo info) {
        JsonObject push = new JsonObject();
        push.add("access", gson.toJsonTree(info));
        return send(user, push);
    }

    private boolean send(String user, JsonObject push) {
        WebSocket client = clients.get(user);
        return client != null && client.send(push.toString());
    }

    private static List<String> segments(String path) {
        return HttpUrl.get("http://im.invalid" + path).pathSegments();
    }
}
