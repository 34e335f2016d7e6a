/*
 * A ContentProvider over the SQLite file file_index.db. Every call takes the table from the first
 * path segment and the employee id from the last one. The where and args helpers put an empId
 * condition and its argument in front of the caller's selection, so each query, update and delete
 * is held to one employee. insert writes that id into the row itself.
 */
package com.drarezo.fileindex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the app's file index in SQLite. A Uri content://&lt;package&gt;.FileIndexProvider/&lt;table&gt;/&lt;empId&gt;
 * reaches the rows of one employee; the table is "fileIndex".
 */
public class FileIndexProvider extends ContentProvider {
    /**
     * Set in onCreate; the database file is opened or created only on the first
     * getReadableDatabase or getWritableDatabase.
     */
    private SQLiteOpenHelper helper;

    public static Uri getUri(Context context, String table, String empId) {
        return Uri.parse("content://" + context.getPackageName() + ".FileIndexProvider/" + table + "/" + empId);
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "file_index.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs once, when the file does not yet exist at schema version 1.
                db.execSQL("CREATE TABLE fileIndex (id INTEGER PRIMARY KEY AUTOINCREMENT, empId TEXT, name TEXT,"
                        + " suffix TEXT, source TEXT, thum TEXT, path TEXT, createTime INTEGER, updateTime INTEGER,"
                        + " ignoreCaseName TEXT, size INTEGER, mimeType TEXT, type TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String where(String selection) {
        // The caller's selection is wrapped in parentheses so that an OR inside it cannot slip out
        // of the empId filter: "a or b" becomes "empId=? and (a or b)".
        return TextUtils.isEmpty(selection) ? "empId=?" : "empId=? and (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        // The empId goes first to fill the leading ? of the where clause, and the caller's
        // arguments follow in their own order.
        args.add(uri.getLastPathSegment());
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    private static String table(Uri uri) {
        // The first path segment is the table name: "fileIndex" in .../fileIndex/42.
        return uri.getPathSegments().get(0);
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, where(selection),
                args(uri, selectionArgs), null, null, sortOrder);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Copies the values so the caller's object is left unchanged; the empId from the Uri
        // overwrites any empId the caller supplied.
        ContentValues cv = new ContentValues(values);
        cv.put("empId", uri.getLastPathSegment());
        long id = helper.getWritableDatabase().insert(table(uri), null, cv);
        // SQLite insert returns -1 on failure, which becomes null; otherwise the row id is
        // appended: .../fileIndex/42 becomes .../fileIndex/42/7.
        return id == -1 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), where(selection), args(uri, selectionArgs));
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, where(selection), args(uri, selectionArgs));
    }
}
