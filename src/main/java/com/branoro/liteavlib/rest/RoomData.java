package com.branoro.liteavlib.rest;

import java.util.Map;

/**
 * A live room as the server describes it: name, status ("NotStart", "Started", "Finished"), IM
 * group, the streams (one per code rate, the bypass stream, the replay video), the anchor, times,
 * likes and audience, and the room's rules (anonymous comments, comment audit, comments muted,
 * link-mic allowed, recording).
 */
public class RoomData {

    private long id;
    private String liveName;
    private String description;
    private String chatRoomId;
    private String status;
    private boolean allowAnonymous;
    private boolean supportRecord;
    private boolean needCommentAudit;
    private boolean callStatus;
    private boolean commentStatus;
    private Map<String, String> recordMap;
    private int codeRate;
    private String streamBypassUrl;
    private String videoUrl;
    private String presenterUid;
    private String streamId;
    private String actualStartTime;
    private String actualEndTime;
    private long praiseAmount;
    private long actualAudienceAmount;

    public long getId() {
        return id;
    }

    public String getLiveName() {
        return liveName;
    }

    public String getDescription() {
        return description;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isAllowAnonymous() {
        return allowAnonymous;
    }

    public boolean getSupportRecord() {
        return supportRecord;
    }

    public boolean getNeedCommentAudit() {
        return needCommentAudit;
    }

    /** True when viewers may join the mic. */
    public boolean isCallStatus() {
        return callStatus;
    }

    /** True when comments are muted. */
    public boolean isCommentStatus() {
        return commentStatus;
    }

    public void setCommentStatus(boolean commentStatus) {
        this.commentStatus = commentStatus;
    }

    /** Code rate (such as "720") to stream URL. */
    public Map<String, String> getRecordMap() {
        return recordMap;
    }

    public int getCodeRate() {
        return codeRate;
    }

    public String getStreamBypassUrl() {
        return streamBypassUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getPresenterUid() {
        return presenterUid;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getActualStartTime() {
        return actualStartTime;
    }

    public String getActualEndTime() {
        return actualEndTime;
    }

    public long getPraiseAmount() {
        return praiseAmount;
    }

    public long getActualAudienceAmount() {
        return actualAudienceAmount;
    }
}
