/* Stand-in for the message server (not reachable here): keeps service numbers and their pushes in
 * memory and answers the message API from them: getUnreadMsgSummary (each service number's unread
 * count and latest message), getPushHistory (a service number's pushes, newest first, a page at a
 * time), confirmReceived (its pushes up to an id become read) and messagecenter getMessage (the push
 * that holds a message, as a system push carries it). A host (a test's local web server) hands it
 * each request's URL. */
package com.drarezo.msg_center.server;

import static com.drarezo.http.server.Replies.fail;
import static com.drarezo.http.server.Replies.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

public final class MessageServer {
    private final int pageSize;
    private final Map<String, String> titles = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> pushes = new LinkedHashMap<>();

    public MessageServer(int pageSize) {
        this.pageSize = pageSize;
    }

    public synchronized void service(int sid, String title) {
        titles.put(String.valueOf(sid), title);
        pushes.put(String.valueOf(sid), new ArrayList<>());
    }

    /** Sends a service number's push, given as its JSON (pushId, isRead, sourceType, msgList...). */
    public synchronized void push(int sid, String pushJson) {
        pushes.get(String.valueOf(sid)).add(new JsonParser().parse(pushJson).getAsJsonObject());
    }

    /** Answers one request with the reply's JSON, or null for an unknown path. */
    public synchronized String handle(HttpUrl url) {
        String path = url.encodedPath();
        if (path.endsWith("/notify/getUnreadMsgSummary")) {
            return ok(summary());
        } else if (path.endsWith("/messagecenter/getMessage")) {
            return message(url.queryParameter("messageId"));
        }
        String sid = url.queryParameter("sid");
        List<JsonObject> list = pushes.get(sid);
        if (list == null) {
            return fail("no such service number");
        } else if (path.endsWith("/notify/getPushHistory")) {
            int from = (Math.max(Integer.parseInt(url.queryParameter("pageNum")), 1) - 1) * pageSize;
            JsonArray items = new JsonArray();
            for (int i = list.size() - 1 - from; i >= 0 && items.size() < pageSize; i--) {
                items.add(list.get(i));
            }
            JsonObject page = new JsonObject();
            page.addProperty("hasNextPage", from + pageSize < list.size());
            page.add("list", items);
            return ok(page);
        } else if (path.endsWith("/push/confirmReceived")) {
            long lastId = Long.parseLong(url.queryParameter("lastId"));
            for (JsonObject push : list) {
                if (push.get("pushId").getAsLong() <= lastId) {
                    push.addProperty("isRead", true);
                }
            }
            return ok(null);
        }
        return null;
    }

    private JsonArray summary() {
        JsonArray summary = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> service : pushes.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("sid", Integer.valueOf(service.getKey()));
            item.addProperty("snoTitle", titles.get(service.getKey()));
            int unread = 0;
            for (JsonObject push : service.getValue()) {
                unread += push.has("isRead") && push.get("isRead").getAsBoolean() ? 0 : 1;
                JsonObject latest = push.getAsJsonArray("msgList").get(0).getAsJsonObject();
                item.add("pushId", push.get("pushId"));
                item.add("msgSummary", latest.get("title"));
                item.add("createTime", latest.get("createTime"));
            }
            item.addProperty("unReadMsgCount", unread);
            summary.add(item);
        }
        return summary;
    }

    private String message(String messageId) {
        for (Map.Entry<String, List<JsonObject>> service : pushes.entrySet()) {
            for (JsonObject push : service.getValue()) {
                for (JsonElement message : push.getAsJsonArray("msgList")) {
                    JsonElement id = message.getAsJsonObject().get("msgId");
                    if (id != null && id.getAsString().equals(messageId)) {
                        JsonObject extras = new JsonObject();
                        extras.addProperty("sid", Integer.valueOf(service.getKey()));
                        extras.add("pushId", push.get("pushId"));
                        extras.add("data", push);
                        JsonObject pushMessage = new JsonObject();
                        pushMessage.addProperty("title", titles.get(service.getKey()));
                        pushMessage.addProperty("extras", extras.toString());
                        return ok(pushMessage);
                    }
                }
            }
        }
        return fail("no such message");
    }

}
