/*
 * Opens the service-number SQLite store through ORMLite's cipher helper on WCDB and keeps one
 * shared instance, which getHelper creates lazily from the application context. onCreate builds
 * three ORMLite tables plus ServiceMenuTable in raw SQL. logout empties all four tables, closes
 * the helper and drops the instance, so the next getHelper opens a new one.
 */
package com.branoro.serviceno.dao.db;

import android.content.Context;

import com.branoro.commonui.CommonApplication;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.drarezo.log.MLog;
import com.j256.ormlite.android.apptools.OrmLiteCipherSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * The service-number store ("service.db"): subscribed services, their pushes and the pushes'
 * messages, plus the menu table that clearing empties. One helper per process until logout.
 */
public class ServiceDatabaseHelper extends OrmLiteCipherSqliteOpenHelper {
    private static final String DATABASE_NAME = "service.db";
    /**
     * onUpgrade is empty, so raising this number runs no migration on a store that already exists.
     */
    private static final int VERSION = 1;
    private static ServiceDatabaseHelper helper;

    private ServiceDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION, "");
    }

    public static synchronized ServiceDatabaseHelper getHelper(Context context) {
        if (helper == null) {
            helper = new ServiceDatabaseHelper(context.getApplicationContext());
        }
        return helper;
    }

    /**
     * Empties the store of the user who logs out and releases it.
     */
    public static synchronized void logout() {
        // Goes through getHelper, so logout opens the store first if no helper exists yet.
        ServiceDatabaseHelper current = getHelper(CommonApplication.getAppContext());
        try {
            // If one step throws, the steps after it are skipped, but the finally block still
            // closes the helper.
            TableUtils.clearTable(current.getConnectionSource(), ServiceMessageInfo.class);
            TableUtils.clearTable(current.getConnectionSource(), ServicePushInfo.class);
            TableUtils.clearTable(current.getConnectionSource(), ServiceInfo.class);
            // ServiceMenuTable has no ORMLite class here, so it is emptied with raw SQL.
            current.getWritableDatabase().execSQL("DELETE FROM ServiceMenuTable;");
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            // Both steps run under the class lock, so a later getHelper call builds a fresh helper
            // instead of returning the closed one.
            current.close();
            helper = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Each table is created only if it is missing. An exception is only logged, and any tables
        // after the failing one are left uncreated.
        try {
            TableUtils.createTableIfNotExists(connectionSource, ServiceInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ServicePushInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ServiceMessageInfo.class);
            database.execSQL("CREATE TABLE IF NOT EXISTS ServiceMenuTable (id INTEGER PRIMARY KEY AUTOINCREMENT, sid INTEGER)");
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
