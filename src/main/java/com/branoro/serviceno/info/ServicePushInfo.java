/*
 * ORMLite entity for one push. Received messages arrive in three plain lists, one per language,
 * which have no column and are not persisted. Once saved as message rows that point back here,
 * they return through msgCollection, which is loaded together with every push that is queried. The
 * subscribe column links to ServiceInfo by its sid key and is refreshed on load, so the service's
 * other fields are filled in too. The read and sent flags are persisted with the push.
 */
package com.branoro.serviceno.info;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;

/**
 * One push of a service number: its messages in up to three languages (msgList, enMsgList,
 * jpMsgList as received; stored as message rows that msgCollection reads back), its read and sent
 * state, and the service it came from (column "sid").
 */
@DatabaseTable(tableName = "ServicePushInfo")
public class ServicePushInfo {
    /**
     * Local key generated on insert. It is separate from pushId, the string kept in column "pid".
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Indexed, so finding a push by this id avoids a full scan. Nothing here makes it unique, so
     * two rows may share a value.
     */
    @DatabaseField(columnName = "pid", index = true)
    private String pushId;
    @DatabaseField
    private String pushType;
    @DatabaseField
    private String sourceType;
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date pushTime;
    @DatabaseField
    private String content;
    @DatabaseField
    private String contentEn;
    @DatabaseField
    private String contentJp;
    @DatabaseField
    private boolean isRead;
    @DatabaseField
    private boolean isSend;
    /**
     * The column holds ServiceInfo's id field, which is its sid. foreignAutoRefresh makes ORMLite
     * query that row whenever a push is loaded, which costs one extra query per push.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "sid", index = true)
    private ServiceInfo subscribe;
    /**
     * Eager, so the messages are fetched with the push itself. The field stays null on a push
     * built in code until ORMLite fills it.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<ServiceMessageInfo> msgCollection;

    private List<ServiceMessageInfo> msgList;
    private List<ServiceMessageInfo> enMsgList;
    private List<ServiceMessageInfo> jpMsgList;

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }


    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setPushTime(Date pushTime) {
        this.pushTime = pushTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentEn(String contentEn) {
        this.contentEn = contentEn;
    }

    public void setContentJp(String contentJp) {
        this.contentJp = contentJp;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }


    public void setSend(boolean send) {
        isSend = send;
    }

    public ServiceInfo getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(ServiceInfo subscribe) {
        this.subscribe = subscribe;
    }

    public ForeignCollection<ServiceMessageInfo> getMsgCollection() {
        return msgCollection;
    }

    public List<ServiceMessageInfo> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<ServiceMessageInfo> msgList) {
        this.msgList = msgList;
    }

    public List<ServiceMessageInfo> getEnMsgList() {
        return enMsgList;
    }

    public void setEnMsgList(List<ServiceMessageInfo> enMsgList) {
        this.enMsgList = enMsgList;
    }

    public List<ServiceMessageInfo> getJpMsgList() {
        return jpMsgList;
    }

    public void setJpMsgList(List<ServiceMessageInfo> jpMsgList) {
        this.jpMsgList = jpMsgList;
    }
}
