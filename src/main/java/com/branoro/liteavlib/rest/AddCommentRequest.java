package com.branoro.liteavlib.rest;

/**
 * A comment sent to a live room; audit tells the server to hold it until it is allowed.
 */
public class AddCommentRequest {

    private String senderName;
    private String senderId;
    private String avatar;
    private String liveId;
    private String content;
    private boolean anonymous;
    private boolean audit;

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public void setAudit(boolean audit) {
        this.audit = audit;
    }
}
