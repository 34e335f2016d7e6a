package com.drarezo.fileindex;

import android.database.Cursor;
import android.support.annotation.Nullable;

/**
 * One row of the app's file index: display name, path, size in bytes and creation time.
 */
public class FileIndex {
    private String name;
    private String path;
    private long size;
    private long createTime;

    /** The row at the cursor's position, or null when the row has no path. */
    @Nullable
    public static FileIndex parse(Cursor cursor) {
        String path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
        if (path == null) {
            return null;
        }
        FileIndex index = new FileIndex();
        index.path = path;
        index.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        index.size = cursor.getLong(cursor.getColumnIndexOrThrow("size"));
        index.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("createTime"));
        return index;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getCreateTime() {
        return createTime;
    }
}
