/* Stand-in for the live-room server (not reachable here): keeps rooms, their comments and likes,
 * viewing records and user names in memory and answers the live-room REST API (user/info, record,
 * room, comments, comment, praise) from what it holds. A comment that needs no audit is relayed
 * to the room's IM group, as the server's account, the way the room's viewers receive comments. */
package com.branoro.liteavlib.server;

import static com.drarezo.http.server.Replies.fail;
import static com.drarezo.http.server.Replies.ok;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.imsdk.TIMManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class LiveServer {

    public static final String IM_ACCOUNT = "live-server";

    private final Gson gson = new Gson();
    private final Map<String, JsonObject> rooms = new HashMap<>();
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    private final Map<String, String> userNames = new HashMap<>();
    private final List<JsonObject> records = new ArrayList<>();

    /** Adds or replaces a room, given as the room data JSON, under its liveId. */
    public synchronized void putRoom(String liveId, String roomJson) {
        rooms.put(liveId, new JsonParser().parse(roomJson).getAsJsonObject());
    }

    public synchronized JsonObject room(String liveId) {
        return rooms.get(liveId);
    }

    public synchronized void putUser(String uid, String name) {
        userNames.put(uid, name);
    }

    /** Stores an allowed comment sent at a given time ("yyyy-MM-dd HH:mm:ss"). */
    public synchronized void putComment(String liveId, String senderName, String content, String sendTime) {
        JsonObject comment = new JsonObject();
        comment.addProperty("senderName", senderName);
        comment.addProperty("content", content);
        comment.addProperty("sendTime", sendTime);
        comment.addProperty("allowed", true);
        commentsOf(liveId).add(comment);
    }

    public synchronized List<JsonObject> comments(String liveId) {
        return new ArrayList<>(commentsOf(liveId));
    }

    public synchronized List<JsonObject> records() {
        return new ArrayList<>(records);
    }

    /** Answers one request with the reply's JSON, or null for an unknown path. */
    public synchronized String handle(String method, String path, Map<String, String> query, String body) {
        if ("POST".equals(method) && path.endsWith("/user/info")) {
            String uid = parse(body).getAsJsonObject("header").get("userId").getAsString();
            JsonObject reply = new JsonObject();
            if (userNames.containsKey(uid)) {
                JsonObject content = new JsonObject();
                content.addProperty("setsOfBooksName", userNames.get(uid));
                reply.add("content", content);
            }
            return reply.toString();
        } else if ("POST".equals(method) && path.endsWith("/record")) {
            records.add(parse(body));
            return ok(null);
        } else if ("GET".equals(method) && path.endsWith("/room")) {
            JsonObject room = rooms.get(query.get("liveId"));
            return room != null ? ok(room) : fail("no such live");
        } else if ("GET".equals(method) && path.endsWith("/comments")) {
            return page(query);
        } else if ("POST".equals(method) && path.endsWith("/comment")) {
            return comment(parse(body));
        } else if ("POST".equals(method) && path.endsWith("/praise")) {
            JsonObject praise = parse(body);
            JsonObject room = rooms.get(string(praise, "liveId"));
            if (room == null) {
                return fail("no such live");
            }
            long total = (room.has("praiseAmount") ? room.get("praiseAmount").getAsLong() : 0) + praise.get("amount").getAsLong();
            room.addProperty("praiseAmount", total);
            return ok(gson.toJsonTree((double) total));
        }
        return null;
    }

    /** Allowed comments of a live, oldest first unless descend is not "false", one page of them. */
    private String page(Map<String, String> query) {
        String liveId = query.get("liveId");
        if (!rooms.containsKey(liveId)) {
            return fail("no such live");
        }
        boolean onlyAllowed = "allow".equals(query.get("auditStatus"));
        String start = query.get("startTime");
        String end = query.get("endTime");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject comment : commentsOf(liveId)) {
            String time = comment.get("sendTime").getAsString();
            if ((onlyAllowed && !comment.get("allowed").getAsBoolean())
                    || (start != null && time.compareTo(start) < 0) || (end != null && time.compareTo(end) > 0)) {
                continue;
            }
            list.add(comment);
        }
        if (!"false".equals(query.get("descend"))) {
            Collections.reverse(list);
        }
        int pageNum = Integer.parseInt(query.get("pageNum"));
        int pageSize = Integer.parseInt(query.get("pageSize"));
        long from = (long) (pageNum - 1) * pageSize;
        JsonArray items = new JsonArray();
        for (long i = from; i < list.size() && i < from + pageSize; i++) {
            items.add(list.get((int) i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("pageNum", pageNum);
        data.addProperty("hasNextPage", from + pageSize < list.size());
        data.add("list", items);
        return ok(data);
    }

    private String comment(JsonObject request) {
        String liveId = string(request, "liveId");
        JsonObject room = rooms.get(liveId);
        String content = string(request, "content");
        if (room == null || content == null || content.trim().isEmpty()) {
            return fail(room == null ? "no such live" : "empty comment");
        }
        if (room.has("commentStatus") && room.get("commentStatus").getAsBoolean()) {
            return fail("comments are muted");
        }
        boolean allowed = !(request.has("audit") && request.get("audit").getAsBoolean());
        JsonObject comment = request.deepCopy();
        comment.addProperty("sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        comment.addProperty("allowed", allowed);
        commentsOf(liveId).add(comment);
        String group = string(room, "chatRoomId");
        if (allowed && group != null) {
            boolean anonymous = request.has("anonymous") && request.get("anonymous").getAsBoolean();
            JsonObject data = new JsonObject();
            data.addProperty("type", 1);
            data.addProperty("subType", 1);
            data.addProperty("body", content);
            JsonObject message = new JsonObject();
            message.addProperty("fromId", anonymous ? null : string(request, "senderId"));
            message.addProperty("fromName", anonymous ? null : string(request, "senderName"));
            message.addProperty("fromUserAvatar", anonymous ? null : string(request, "avatar"));
            message.add("data", data);
            TIMManager.getInstance().deliver(group, IM_ACCOUNT, message.toString());
        }
        return ok(null);
    }

    private List<JsonObject> commentsOf(String liveId) {
        List<JsonObject> list = comments.get(liveId);
        if (list == null) {
            list = new ArrayList<>();
            comments.put(liveId, list);
        }
        return list;
    }

    private static JsonObject parse(String body) {
        return new JsonParser().parse(body).getAsJsonObject();
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

}
