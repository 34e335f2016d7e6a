/*
 * Wraps the ORMLite DAO of Member rows, always deriving the row id itself. Deletes and role
 * updates go through raw SQL keyed on team_id, optionally narrowed by account and app key.
 */
package com.drarezo.im.database;

import com.drarezo.im.api.model.Member;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Stored team members; a row is one account of one app key in one team.
 */
public class GroupMemberDao extends BaseDaoImpl<Member, String> {

    GroupMemberDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Member.class);
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(Member member) throws SQLException {
        // Overwrites any id the caller set, so saving the same team, account and app key replaces
        // the earlier row.
        member.setId(Member.rowId(member.getTeam_id(), member.getAccount(), member.getApp_key()));
        return super.createOrUpdate(member);
    }

    public void delete(String teamId, String account, String appKey) throws SQLException {
        deleteById(Member.rowId(teamId, account, appKey));
    }

    public void deleteTeam(String teamId) throws SQLException {
        // Removes every member row of the team in one statement, using the team_id index.
        executeRaw("DELETE FROM Member WHERE team_id = ?", teamId);
    }

    /** Sets the role of these accounts in the team, whatever their app key. */
    public void updateRole(String teamId, String[] accounts, String role) throws SQLException {
        // A null array is a no-op; an empty one runs no statement.
        if (accounts == null) {
            return;
        }
        for (String account : accounts) {
            // One UPDATE per account, with no transaction around them. If one statement fails, the
            // accounts before it keep their new role.
            updateRaw("UPDATE Member SET role = ? WHERE team_id = ? AND account = ?", role, teamId, account);
        }
    }

    public void updateRole(String teamId, String appKey, String account, String role) throws SQLException {
        // Also matches app_key, so only that one row of the account changes.
        updateRaw("UPDATE Member SET role = ? WHERE team_id = ? AND app_key = ? AND account = ?", role, teamId, appKey, account);
    }
}
