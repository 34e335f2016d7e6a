/*
 * Keeps person rows keyed by the id that OrganizationUser.rowId builds from uid and app key, and
 * answers lookups from them first. searchUserByUid falls back to the organization server, fills in
 * a missing uid or app key, and stores the answer, so the same question is answered locally next
 * time. Read failures count as misses; write failures become IllegalStateException.
 */
package com.branoro.database.dao;

import android.content.Context;

import com.branoro.core.impl.Organization;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * People of the directory kept locally, keyed by uid and app key.
 */
public class UserDao extends BaseDaoImpl<OrganizationUser, String> {

    private final Context context;

    public UserDao(ConnectionSource connectionSource, Context context) throws SQLException {
        super(connectionSource, OrganizationUser.class);
        this.context = context;
    }

    /** The stored person, or null. */
    public OrganizationUser getUserFromCache(String uid, String appKey) {
        try {
            return queryForId(OrganizationUser.rowId(uid, appKey));
        } catch (SQLException e) {
            return null;
        }
    }

    /** Stores the person under its uid and app key. */
    public void cacheUser(OrganizationUser user) {
        // The id is derived just before saving, so getUserFromCache with the same uid and app key
        // finds the row again.
        user.setId(OrganizationUser.rowId(user.getUid(), user.getAppKey()));
        try {
            createOrUpdate(user);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public OrganizationUser searchUserByUid(String uid, String orgId) {
        // The second argument is passed on as the app key, with the minimal request headers.
        return searchUserByUid(uid, orgId, OrgRequestHeaderBuilder.min());
    }

    /**
     * The stored person, else the organization server's answer (waited for here, and stored);
     * null when neither has one.
     */
    public OrganizationUser searchUserByUid(String uid, String appKey, OrgRequestHeaderBuilder headers) {
        OrganizationUser user = getUserFromCache(uid, appKey);
        if (user != null) {
            return user;
        }
        try {
            // blockingFirst holds the calling thread until the first answer; an error or an empty
            // stream lands in the catch and yields null.
            user = Organization.getInstance(context).getUser(headers, uid, appKey).blockingFirst();
        } catch (Exception e) {
            return null;
        }
        // The answer may lack these; filling them from the request makes the stored key match the
        // one looked up.
        if (user.getUid() == null) {
            user.setUid(uid);
        }
        if (user.getAppKey() == null) {
            user.setAppKey(appKey);
        }
        cacheUser(user);
        return user;
    }

    public void updateUserSignature(String empId, String appKey, String signature) {
        try {
            updateRaw("UPDATE OrganizationUser SET signature = ? WHERE empId = ? AND appKey = ?", signature, empId, appKey);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<OrganizationUser> queryByUids(String... uids) throws SQLException {
        // An IN with no values would not form a valid query, so an empty list is returned at once.
        if (uids.length == 0) {
            return new java.util.ArrayList<>();
        }
        SelectArg[] args = new SelectArg[uids.length];
        for (int i = 0; i < uids.length; i++) {
            args[i] = new SelectArg(uids[i]);
        }
        return queryBuilder().where().in("uid", (Object[]) args).query();
    }

    public List<OrganizationUser> queryByDepart(String deptId) throws SQLException {
        return queryBuilder().where().eq("departmentId", new SelectArg(deptId)).query();
    }
}
