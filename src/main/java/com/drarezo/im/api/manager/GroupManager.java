package com.drarezo.im.api.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.exception.ImResponseException;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.core.ImHttp;
import com.drarezo.im.database.IUserHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.sql.SQLException;

/**
 * Teams of the current user: read from the local store or fetched from the IM server.
 */
public class GroupManager {

    private GroupManager() {
    }

    public static GroupManager get() {
        return MIMClient.getManager(GroupManager.class);
    }

    /** The team as the server has it now. */
    public TeamInfo getTeam(String teamId) throws ImResponseException {
        return getTeam(teamId, DataFetchType.REMOTE);
    }

    /**
     * LOCAL reads the stored row; REMOTE asks the server (teams/&lt;id&gt;; times come back in
     * milliseconds) and stores nothing. Null when the team is unknown there.
     */
    public TeamInfo getTeam(String teamId, DataFetchType type) throws ImResponseException {
        if (type == DataFetchType.LOCAL) {
            return IUserHelper.get().getTeamInfoDao().queryForTeamId(teamId);
        }
        if (MIMClient.getUsername() == null) {
            throw new ImResponseException(401, "not logged in");
        }
        JsonElement data = ImHttp.call(null, "teams", teamId);
        TeamInfo team = data == null || data.isJsonNull() ? null : new Gson().fromJson(data, TeamInfo.class);
        if (team != null) {
            team.modifyTime();
        }
        return team;
    }

    /** Forgets a team locally: its row and its members. */
    public void removeLocal(String teamId) throws SQLException {
        IUserHelper.get().getTeamInfoDao().deleteById(teamId);
        IUserHelper.get().getGroupMemberDao().deleteTeam(teamId);
    }
}
