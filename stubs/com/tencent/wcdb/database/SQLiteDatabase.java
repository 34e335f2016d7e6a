/* Stand-in for WCDB's SQLiteDatabase (not served; its native code can't load here): the called
 * members, handed on to android.database.sqlite.SQLiteDatabase. */
package com.tencent.wcdb.database;

public class SQLiteDatabase {

    /** Cursor factory type of the open-helper constructors (callers pass null). */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void close() {
        db.close();
    }
}
