/*
 * Maps one row of the ORMLite table Member, keyed by a string that rowId builds. GroupMemberDao
 * recomputes that key from team, account and app key before every save. As a result, one account
 * can have one row per app key in the same team.
 */
package com.drarezo.im.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A member of a team: account, app key, nickname in the team and role ("1" owner, "2" manager,
 * "3" member). The row id joins team, account and app key.
 */
@DatabaseTable(tableName = "Member")
public class Member {

    /**
     * Built by rowId; for example, team 12, account u7 and app key k1 give 12/u7/k1.
     */
    @DatabaseField(id = true)
    private String id;
    /**
     * Indexed because GroupMemberDao deletes and updates rows by team_id.
     */
    @DatabaseField(index = true)
    private String team_id;
    @DatabaseField
    private String account;
    @DatabaseField
    private String app_key;
    @DatabaseField
    private String nick_in_team;
    @DatabaseField
    private String role;

    /**
     * Plain concatenation, so a null part appears as the text null in the id.
     */
    public static String rowId(String teamId, String account, String appKey) {
        return teamId + "/" + account + "/" + appKey;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getNick_in_team() {
        return nick_in_team;
    }

    public void setNick_in_team(String nick_in_team) {
        this.nick_in_team = nick_in_team;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
