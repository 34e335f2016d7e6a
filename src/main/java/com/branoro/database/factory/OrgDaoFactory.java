/*
 * Lazily creates one helper and one DAO of each kind per process under the class lock, always from
 * the application context so no screen is held. release tears all three down and deletes the file;
 * the next getter call reopens a fresh, empty store.
 */
package com.branoro.database.factory;

import android.content.Context;

import com.branoro.database.OrgDbHelper;
import com.branoro.database.dao.DepartDao;
import com.branoro.database.dao.UserDao;

import java.sql.SQLException;

/**
 * Opens the organization store and hands out its DAOs.
 */
public final class OrgDaoFactory {

    private static OrgDbHelper helper;
    private static UserDao userDao;
    private static DepartDao departDao;

    private OrgDaoFactory() {
    }

    private static synchronized OrgDbHelper helper(Context context) {
        if (helper == null) {
            helper = new OrgDbHelper(context.getApplicationContext());
        }
        return helper;
    }

    public static synchronized UserDao getUserDao(Context context) {
        if (userDao == null) {
            try {
                userDao = new UserDao(helper(context).getConnectionSource(), context.getApplicationContext());
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return userDao;
    }

    public static synchronized DepartDao getDepartDao(Context context) {
        if (departDao == null) {
            try {
                departDao = new DepartDao(helper(context).getConnectionSource());
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return departDao;
    }

    /** Closes the store and deletes it, so the next user starts with an empty one. */
    public static synchronized void release(Context context) {
        if (helper != null) {
            // Closing before deleting releases the open connection on the file.
            helper.close();
            helper = null;
        }
        // Dropped even when no helper was open, so later getters build new DAOs over the new
        // store.
        userDao = null;
        departDao = null;
        context.deleteDatabase(OrgDbHelper.NAME);
    }
}
