package com.branoro.serviceno.info;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A subscribed service number as the server sends it and as the local store keeps it, one row per
 * sid (the key that the pushes point at).
 */
@DatabaseTable(tableName = "ServiceInfo")
public class ServiceInfo {
    @DatabaseField(id = true)
    private int sid;
    @DatabaseField
    private int id;
    @DatabaseField
    private String title;
    @DatabaseField
    private String icon;
    /** Upper-case pinyin of the title, for sorting and the index bar. */
    @DatabaseField
    private String letter;
    /** The user who subscribed. */
    @DatabaseField
    private String uid;
    @DatabaseField
    private int isBlock;
    @DatabaseField
    private int isDeleted;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }


    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getIsBlock() {
        return isBlock;
    }

    public void setIsBlock(int isBlock) {
        this.isBlock = isBlock;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }
}
