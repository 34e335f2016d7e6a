package com.drarezo.im.api.model;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.utils.ImTextUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One IM message as the server sends it and the local store keeps it. The body is JSON text; its
 * typed elements (service push, group bulletin) are parsed from it by {@link #serial()}.
 */
@DatabaseTable(tableName = "IMMessage")
public class IMMessage implements Serializable {

    @DatabaseField(id = true)
    private String mid;
    @DatabaseField(index = true)
    private String sId;
    @DatabaseField(index = true)
    private String fId;
    @DatabaseField
    private String fName;
    @DatabaseField
    private String fApp;
    @DatabaseField
    private String toId;
    @DatabaseField
    private String scene;
    @DatabaseField
    private String body;
    private transient JsonElement bodyElement;
    @DatabaseField
    private MessageType messageType;
    @DatabaseField
    private MessageType.SubType messageSubType;
    @DatabaseField
    private long timestamp;
    @DatabaseField
    private int isAtMe;
    @DatabaseField
    private String localExt;
    /** Set for messages fetched as offline history rather than pushed live; not stored. */
    private transient boolean offline;

    private transient SessionServicePushInfo elementPushInfo;
    private transient ElementGroupBulletin elementGroupBulletin;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getSId() {
        return sId;
    }

    public void setSId(String sId) {
        this.sId = sId;
    }

    public String getFId() {
        return fId;
    }

    public void setFId(String fId) {
        this.fId = fId;
    }

    public String getFName() {
        return fName;
    }

    public void setFName(String fName) {
        this.fName = fName;
    }

    public String getfApp() {
        return fApp;
    }

    public void setfApp(String fApp) {
        this.fApp = fApp;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    /**
     * The body; edits made to the JSON object or array that {@link #getBodyElement()} handed out
     * are part of it.
     */
    public String getBody() {
        if (bodyElement != null && (bodyElement.isJsonObject() || bodyElement.isJsonArray())) {
            body = bodyElement.toString();
        }
        return body;
    }

    public void setBody(String body) {
        this.body = body;
        bodyElement = null;
        elementPushInfo = null;
        elementGroupBulletin = null;
    }

    /**
     * The body parsed as JSON, kept: edits to it change the body. Null when it is missing or not JSON.
     */
    public JsonElement getBodyElement() {
        if (bodyElement != null || body == null) {
            return bodyElement;
        }
        try {
            bodyElement = new JsonParser().parse(body);
            return bodyElement;
        } catch (Exception e) {
            return null;
        }
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    /**
     * The subtype, UNKNOWN when the server sent none that this client knows.
     */
    public MessageType.SubType getMessageSubType() {
        return messageSubType == null ? MessageType.SubType.UNKNOWN : messageSubType;
    }

    public void setMessageSubType(MessageType.SubType messageSubType) {
        this.messageSubType = messageSubType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** Nonzero when the message mentions the current user. */
    public int getIsAtMe() {
        return isAtMe;
    }

    public void setIsAtMe(int isAtMe) {
        this.isAtMe = isAtMe;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /** Whether the current user sent this message. */
    public boolean isSender() {
        return fId != null && ImTextUtils.equals(fId, MIMClient.getUsername());
    }

    public String getLocalExtValue(String key) {
        if (ImTextUtils.isEmpty(localExt)) {
            return null;
        }
        JsonObject ext = new JsonParser().parse(localExt).getAsJsonObject();
        return ext.has(key) && !ext.get(key).isJsonNull() ? ext.get(key).getAsString() : null;
    }

    /** Keeps a client-side value with the stored message; the server never sees it. */
    public void setLocalExtValue(String key, String value) {
        JsonObject ext = ImTextUtils.isEmpty(localExt) ? new JsonObject() : new JsonParser().parse(localExt).getAsJsonObject();
        ext.addProperty(key, value);
        localExt = ext.toString();
    }

    /**
     * Parses the body into the element its type carries: a service-number push or a group
     * bulletin. Other messages, and a body that does not fit, have no element.
     */
    public void serial() {
        if (body == null) {
            return;
        }
        try {
            serialElements();
        } catch (JsonParseException e) {
            elementPushInfo = null;
            elementGroupBulletin = null;
        }
    }

    private void serialElements() {
        Gson gson = new Gson();
        if (messageType == MessageType.MESSAGE_SERVICE_NO || getMessageSubType() == MessageType.SubType.MESSAGE_SERVICE_NO) {
            elementPushInfo = gson.fromJson(body, SessionServicePushInfo.class);
        } else if (getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_BULLETIN_ADDED) {
            JsonElement element = getBodyElement();
            if (element != null && element.isJsonObject() && element.getAsJsonObject().has("bulletin")) {
                element = element.getAsJsonObject().get("bulletin");
            }
            elementGroupBulletin = gson.fromJson(element, ElementGroupBulletin.class);
        }
    }

    public SessionServicePushInfo getElementPushInfo() {
        if (elementPushInfo == null) {
            serial();
        }
        return elementPushInfo;
    }

    public ElementGroupBulletin getElementGroupBulletin() {
        if (elementGroupBulletin == null) {
            serial();
        }
        return elementGroupBulletin;
    }

    /** A group bulletin carried by a bulletin notice. */
    public static class ElementGroupBulletin {
        public String title;
        public String content;
    }
}
