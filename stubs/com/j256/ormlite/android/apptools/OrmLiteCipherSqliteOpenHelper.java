/* Stand-in for OrmLite's open helper over WCDB's encrypted database (not served; WCDB's native code
 * can't load here): the same calls over android.database.sqlite through ormlite-android's
 * OrmLiteSqliteOpenHelper. The password is not used: the database is not encrypted. */
package com.j256.ormlite.android.apptools;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.sql.SQLException;

public abstract class OrmLiteCipherSqliteOpenHelper {

    private final OrmLiteSqliteOpenHelper helper;

    public OrmLiteCipherSqliteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
                                         int databaseVersion, String password) {
        helper = new OrmLiteSqliteOpenHelper(context, databaseName, null, databaseVersion) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase database, ConnectionSource connectionSource) {
                OrmLiteCipherSqliteOpenHelper.this.onCreate(new SQLiteDatabase(database), connectionSource);
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase database, ConnectionSource connectionSource,
                                  int oldVersion, int newVersion) {
                OrmLiteCipherSqliteOpenHelper.this.onUpgrade(new SQLiteDatabase(database), connectionSource, oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase database, ConnectionSource connectionSource);

    public abstract void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion);

    public ConnectionSource getConnectionSource() {
        return helper.getConnectionSource();
    }

    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        return helper.getDao(clazz);
    }

    public SQLiteDatabase getWritableDatabase() {
        return new SQLiteDatabase(helper.getWritableDatabase());
    }

    public SQLiteDatabase getReadableDatabase() {
        return new SQLiteDatabase(helper.getReadableDatabase());
    }

    public void close() {
        helper.close();
    }
}
