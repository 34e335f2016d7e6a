/*
 * Holds one entry of the summary list from getNotificationList, filled by Gson from the JSON
 * response and read by CcsMsgListAdapter to draw a row. Field names must equal the JSON keys,
 * since none are mapped. Fields absent from the JSON keep Java defaults, null or 0, so a missing
 * unReadMsgCount hides the badge.
 */
package com.drarezo.msg_center.rest;

public class Notification {

    /**
     * Kept as a String in yyyy-MM-dd HH:mm:ss form, which the adapter parses itself instead of
     * Gson turning it into a Date.
     */
    private String createTime;
    private String msgSummary;
    private String msgType;
    private int pushId;
    private int sid;
    private String snoIcon;
    private String snoTitle;
    private int unReadMsgCount;


    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMsgSummary() {
        return msgSummary;
    }

    public void setMsgSummary(String msgSummary) {
        this.msgSummary = msgSummary;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public int getPushId() {
        return pushId;
    }

    public void setPushId(int pushId) {
        this.pushId = pushId;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getSnoIcon() {
        return snoIcon;
    }

    public void setSnoIcon(String snoIcon) {
        this.snoIcon = snoIcon;
    }

    public String getSnoTitle() {
        return snoTitle;
    }

    public void setSnoTitle(String snoTitle) {
        this.snoTitle = snoTitle;
    }

    public int getUnReadMsgCount() {
        return unReadMsgCount;
    }

    public void setUnReadMsgCount(int unReadMsgCount) {
        this.unReadMsgCount = unReadMsgCount;
    }
}
