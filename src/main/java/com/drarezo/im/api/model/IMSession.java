/*
 * Holds one session's display state as plain mutable fields with no checks of their own.
 * ImSessionCore creates it on the first message of a sid and rewrites its appKey, message,
 * subTitle and unread on every later message.
 */
package com.drarezo.im.api.model;

/**
 * A conversation as the session list shows it: its sid, title, unread count and last message.
 */
public class IMSession {

    /**
     * ImSessionCore sets this to sid.hashCode() when it creates the session.
     */
    private int id;
    private String sid;
    private String name;
    private String uid;
    private String appKey;
    /**
     * Set to the body of the last message filed.
     */
    private String subTitle;
    /**
     * Starts at zero and rises by one in ImSessionCore.update for each received message the user
     * did not send.
     */
    private int unread;
    private IMMessage message;

    /** Numeric id, stable per sid, used as the notification id. */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public IMMessage getMessage() {
        return message;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }
}
