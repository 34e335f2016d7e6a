/* Stand-in for the map SDK's offline database (OfflineDBOperation, not in the served 3dmap jar). */
package com.amap.api.maps.offlinemap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** SQLite store of the download queue's items (as UpdateItem JSON) and of each download's byte ranges. */
class OfflineDBOperation {
    private static OfflineDBOperation instance;
    private final Context context;
    private final SQLiteOpenHelper helper;

    static synchronized OfflineDBOperation getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new OfflineDBOperation(app);
        }
        return instance;
    }

    private OfflineDBOperation(Context context) {
        this.context = context;
        helper = new SQLiteOpenHelper(context, "offline_map.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE update_item (adcode TEXT PRIMARY KEY, item TEXT)");
                db.execSQL("CREATE TABLE site (key TEXT PRIMARY KEY, length INTEGER, count INTEGER, starts TEXT, ends TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    synchronized ArrayList<UpdateItem> getAllUpdateItems() {
        ArrayList<UpdateItem> items = new ArrayList<UpdateItem>();
        try (Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT item FROM update_item", null)) {
            while (cursor.moveToNext()) {
                UpdateItem item = new UpdateItem();
                item.readFileToJSONObject(cursor.getString(0));
                items.add(item);
            }
        }
        return items;
    }

    synchronized void saveUpdateItem(UpdateItem item) {
        ContentValues values = new ContentValues();
        values.put("adcode", item.getAdCode());
        values.put("item", item.toJSON().toString());
        helper.getWritableDatabase().replace("update_item", null, values);
    }

    synchronized void deleteUpdateItem(String adcode) {
        helper.getWritableDatabase().delete("update_item", "adcode = ?", new String[]{adcode});
    }

    private synchronized UpdateItem findItem(String adcode) {
        try (Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT item FROM update_item WHERE adcode = ?", new String[]{adcode})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            UpdateItem item = new UpdateItem();
            item.readFileToJSONObject(cursor.getString(0));
            return item;
        }
    }

    List<String> getFileNames(String adcode) {
        UpdateItem item = findItem(adcode);
        return item == null ? new ArrayList<String>() : item.files;
    }

    String getVersion(String adcode) {
        UpdateItem item = findItem(adcode);
        return item == null ? null : item.getVersion();
    }

    synchronized void close() {
        helper.close();
    }

    private synchronized Cursor site(String key) {
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT length, count, starts, ends FROM site WHERE key = ?", new String[]{key});
        cursor.moveToFirst();
        return cursor;
    }

    boolean hasRecord(String key) {
        try (Cursor cursor = site(key)) {
            return cursor.getCount() > 0;
        }
    }

    long getFileLength(String key) {
        try (Cursor cursor = site(key)) {
            return cursor.getLong(0);
        }
    }

    int getThreadCount(String key) {
        try (Cursor cursor = site(key)) {
            return cursor.getInt(1);
        }
    }

    /** {start, end} of the range with that index. */
    long[] getPositions(String key, int index) {
        try (Cursor cursor = site(key)) {
            return new long[]{Long.parseLong(cursor.getString(2).split(",")[index]), Long.parseLong(cursor.getString(3).split(",")[index])};
        }
    }

    synchronized void savePositions(String key, int count, long fileLength, long[] starts, long[] ends) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("length", fileLength);
        values.put("count", count);
        values.put("starts", join(starts));
        values.put("ends", join(ends));
        helper.getWritableDatabase().replace("site", null, values);
    }

    private static String join(long[] values) {
        StringBuilder text = new StringBuilder();
        for (long value : values) {
            text.append(text.length() == 0 ? "" : ",").append(value);
        }
        return text.toString();
    }
}
