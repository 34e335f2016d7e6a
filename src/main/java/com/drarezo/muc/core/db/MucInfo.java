package com.drarezo.muc.core.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A row of the login SDK's database (muc.db): a value under its key.
 */
@DatabaseTable(tableName = "MucInfo")
public class MucInfo {

    @DatabaseField(id = true)
    private String key;
    @DatabaseField
    private String value;

    MucInfo() {
    }

    public MucInfo(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
