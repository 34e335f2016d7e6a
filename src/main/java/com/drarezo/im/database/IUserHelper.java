/*
 * Opens the SQLite file of the logged-in user through ORMLite and hands out its DAOs. get() must
 * be called while a username is set; it reopens the helper whenever that username changes.
 * onCreate creates the TeamInfo, Member and IMMessage tables, and each DAO is built lazily on its
 * first request.
 */
package com.drarezo.im.database;

import android.database.sqlite.SQLiteDatabase;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The connected user's local IM store (one database per user): teams, team members and messages.
 */
public class IUserHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper as the schema version; onUpgrade runs only when this is above the
     * version stored in the file.
     */
    private static final int VERSION = 1;
    /**
     * At most one open helper at a time, always for the user named in its user field.
     */
    private static IUserHelper instance;

    private final String user;
    private TeamInfoDao teamInfoDao;
    private GroupMemberDao groupMemberDao;
    private Dao<IMMessage, String> messageDao;

    private IUserHelper(String user) {
        // One file per user; for example, user u7 opens mim_u7.db.
        super(MIMClient.getContext(), "mim_" + user + ".db", null, VERSION);
        this.user = user;
    }

    /**
     * The store of the user connected now; it is reopened when the user changed.
     */
    public static synchronized IUserHelper get() {
        String user = MIMClient.getUsername();
        if (user == null) {
            throw new IllegalStateException("IM client not logged in");
        }
        // On a user switch, the old helper is closed before the new one is made, so its DAOs are
        // not reused for the new file.
        if (instance == null || !instance.user.equals(user)) {
            release();
            instance = new IUserHelper(user);
        }
        return instance;
    }

    /**
     * Also called by get() on a user switch; afterwards the next get() opens a fresh helper.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    /**
     * Runs only when the database file is first created. The SQLException is wrapped because this
     * override cannot throw a checked exception.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, TeamInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, Member.class);
            TableUtils.createTableIfNotExists(connectionSource, IMMessage.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * Synchronized lazy creation, so each helper builds at most one TeamInfoDao; the constructor
     * is package-private, so it is made only here.
     */
    public synchronized TeamInfoDao getTeamInfoDao() {
        if (teamInfoDao == null) {
            try {
                teamInfoDao = new TeamInfoDao(getConnectionSource());
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return teamInfoDao;
    }

    public synchronized GroupMemberDao getGroupMemberDao() {
        if (groupMemberDao == null) {
            try {
                groupMemberDao = new GroupMemberDao(getConnectionSource());
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return groupMemberDao;
    }

    /**
     * Built through DaoManager, unlike the two subclassed DAOs above.
     */
    public synchronized Dao<IMMessage, String> getMessageDao() {
        if (messageDao == null) {
            try {
                messageDao = DaoManager.createDao(getConnectionSource(), IMMessage.class);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return messageDao;
    }
}
