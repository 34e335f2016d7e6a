package com.branoro.liteavlib.rest;

/**
 * A batch of likes a viewer gave a live room; the server answers the room's new total.
 */
public class PraiseRequest {

    private String channel;
    private String dept;
    private String liveId;
    private String uid;
    private long amount;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }
}
