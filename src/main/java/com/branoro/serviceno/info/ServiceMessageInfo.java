/*
 * ORMLite maps each instance to one row of ServiceMessageTable, and a push reads its rows back
 * through the servicePush column. Only servicePush, languageType and jumpUrl have setters, so the
 * other fields get their values only by reflection, as ORMLite does when it loads a row.
 */
package com.branoro.serviceno.info;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One message of a push (a push holds one or more, per language): what a row shows and what
 * opening it does (openType, msgType, jumpUrl, widget identifier with its extras JSON).
 */
@DatabaseTable(tableName = "ServiceMessageTable")
public class ServiceMessageInfo {
    /**
     * The database assigns this key on insert, so a new object's id stays 0 until it is created.
     * It is separate from msgId.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Only the push's key is stored in this column, and it is indexed so that listing one push's
     * messages does not scan the table. It must be set before the row is created, or the message
     * never shows in that push's msgCollection.
     */
    @DatabaseField(foreign = true, index = true)
    private ServicePushInfo servicePush;
    /** 1 Chinese, 2 English, 3 Japanese. */
    @DatabaseField
    private int languageType;
    @DatabaseField
    private int msgId;
    @DatabaseField
    private int sid;
    @DatabaseField
    private int pushId;
    @DatabaseField
    private int msgType;
    @DatabaseField
    private int openType;
    @DatabaseField
    private int shareRange;
    @DatabaseField
    private String title;
    @DatabaseField
    private String summary;
    @DatabaseField
    private String imgurlB;
    @DatabaseField
    private String imgurlS;
    @DatabaseField
    private String jumpUrl;
    @DatabaseField
    private String extras;
    @DatabaseField
    private String mc_widget_identifier;
    /**
     * DATE_LONG stores the date as epoch milliseconds in an integer column rather than as text.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date createTime;

    /**
     * This is the only link from a message to its push, which is why it has a setter while most
     * fields do not.
     */
    public void setServicePush(ServicePushInfo servicePush) {
        this.servicePush = servicePush;
    }

    public int getLanguageType() {
        return languageType;
    }

    public void setLanguageType(int languageType) {
        this.languageType = languageType;
    }

    public int getMsgId() {
        return msgId;
    }

    public int getSid() {
        return sid;
    }

    public int getPushId() {
        return pushId;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getOpenType() {
        return openType;
    }

    public int getShareRange() {
        return shareRange;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImgurlB() {
        return imgurlB;
    }

    public String getImgurlS() {
        return imgurlS;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getExtras() {
        return extras;
    }

    public String getMc_widget_identifier() {
        return mc_widget_identifier;
    }

    public Date getCreateTime() {
        return createTime;
    }
}
