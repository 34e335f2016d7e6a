/*
 * Opens organization.db at schema version 1 through OrmLite and, on first creation, makes the
 * person and department tables, skipping any that already exist.
 */
package com.branoro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationUser;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The local copy of the organization directory: departments and the people looked up so far.
 */
public class OrgDbHelper extends OrmLiteSqliteOpenHelper {

    public static final String NAME = "organization.db";

    public OrgDbHelper(Context context) {
        super(context, NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, OrganizationUser.class);
            TableUtils.createTableIfNotExists(connectionSource, OrganizationDepart.class);
        } catch (SQLException e) {
            // onCreate cannot throw the checked SQLException, so it is wrapped and opening the
            // store fails.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Called only when the constructor's version number exceeds the one stored in the file; it
     * changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
