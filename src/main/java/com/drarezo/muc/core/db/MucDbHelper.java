/*
 * Keeps one shared ORMLite helper over a WCDB SQLite database that holds the MucInfo table.
 * getHelper builds the helper on first use from the SDK context, and getMucDao caches the MucInfo
 * DAO on that instance. clear closes the helper and drops it, so the next getHelper opens a new
 * helper with a new DAO. onCreate creates the table, and onUpgrade changes nothing.
 */
package com.drarezo.muc.core.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteCipherSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.sql.SQLException;

public class MucDbHelper extends OrmLiteCipherSqliteOpenHelper {
    public static final String DATABASE_NAME = "muc.db";
    private static final String PASSWORD = "";
    private static final int VERSION = 1;
    private static MucDbHelper helper;

    private Dao<MucInfo, String> mucDao;

    public MucDbHelper(Context context, String database, SQLiteDatabase.CursorFactory factory, int version, String password) {
        super(context, database, factory, version, password);
    }


    /**
     * Synchronized so that two threads calling it at the same time cannot both see null and each
     * build a helper.
     */
    public static synchronized MucDbHelper getHelper() {
        if (helper == null)
            helper = new MucDbHelper(MucSdk.getContext(), DATABASE_NAME, null, VERSION, PASSWORD);
        return helper;
    }

    /**
     * release connection
     */
    public static void clear() {
        try {
            if (helper != null)
                helper.close();
        } catch (Exception e) {
            MLog.e(e.getMessage());
        } finally {
            // Runs even when close throws, so the next getHelper always builds a new instance
            // instead of returning a closed one.
            helper = null;
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(SQLiteDatabase sqLite, ConnectionSource cs) {
        try {
            // A failure here is only printed and not rethrown, so the database can open without
            // the MucInfo table.
            TableUtils.createTableIfNotExists(cs, MucInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    @Override
    public void close() {
        // Ends a transaction that is still open before closing, then closes the database and then
        // the ORMLite helper.
        if (getReadableDatabase().inTransaction())
            getReadableDatabase().endTransaction();
        getReadableDatabase().close();
        super.close();
    }


    public Dao<MucInfo, String> getMucDao() throws SQLException {
        // The DAO belongs to this helper instance; after clear, the new helper looks it up again.
        if (mucDao == null) {
            mucDao = getDao(MucInfo.class);
        }
        return mucDao;
    }

}
