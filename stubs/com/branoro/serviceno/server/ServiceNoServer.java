/* Stand-in for the service-number server (not reachable here): keeps the service numbers it offers
 * and the user's subscriptions in memory and answers the service-number API from them:
 * subscribe/list, subscribe/add, subscribe/del (a mandatory service number can't be left),
 * service/info, service/welcome (the service number's welcome text) and service/search (titles that
 * hold a name, a page at a time). A host (a test's local web server) hands it each request's URL. */
package com.branoro.serviceno.server;

import static com.drarezo.http.server.Replies.reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;

public final class ServiceNoServer {
    private final Map<String, JsonObject> services = new LinkedHashMap<>();
    private final Set<String> subscribed = new LinkedHashSet<>();

    /**
     * Offers a service number, given as its JSON (sid, title; welcome: its welcome text; mandatory:
     * it can't be left), in place of one with its sid.
     */
    public synchronized void put(String serviceJson, boolean subscribe) {
        JsonObject service = new JsonParser().parse(serviceJson).getAsJsonObject();
        services.put(service.get("sid").getAsString(), service);
        if (subscribe) {
            subscribed.add(service.get("sid").getAsString());
        }
    }

    /** Answers one request with the reply's JSON, or null for an unknown path. */
    public synchronized String handle(HttpUrl url) {
        String path = url.encodedPath();
        JsonArray list = new JsonArray();
        if (path.endsWith("/subscribe/list")) {
            for (String sid : subscribed) {
                list.add(services.get(sid));
            }
            return reply(0, null, list);
        } else if (path.endsWith("/service/search")) {
            String name = url.queryParameter("name").toLowerCase(Locale.ROOT);
            int size = Integer.parseInt(url.queryParameter("pageSize"));
            int skip = (Integer.parseInt(url.queryParameter("pageIndex")) - 1) * size;
            for (JsonObject service : services.values()) {
                if (service.get("title").getAsString().toLowerCase(Locale.ROOT).contains(name) && skip-- <= 0 && list.size() < size) {
                    list.add(service);
                }
            }
            JsonObject page = new JsonObject();
            page.add("list", list);
            return reply(0, null, page);
        }
        String sid = url.queryParameter("sid");
        JsonObject service = services.get(sid);
        if (service == null) {
            return reply(1, "no such service number", null);
        } else if (path.endsWith("/service/info")) {
            return reply(0, null, service);
        } else if (path.endsWith("/service/welcome")) {
            JsonObject welcome = new JsonObject();
            welcome.add("replyText", service.get("welcome"));
            return reply(0, null, welcome);
        } else if (path.endsWith("/subscribe/add")) {
            subscribed.add(sid);
            return reply(0, null, null);
        } else if (path.endsWith("/subscribe/del")) {
            if (service.has("mandatory") && service.get("mandatory").getAsBoolean()) {
                return reply(40001, "This service cannot be left", null);
            }
            subscribed.remove(sid);
            return reply(0, null, null);
        }
        return null;
    }

}
