package com.drarezo.im.database;

import com.drarezo.im.api.model.TeamInfo;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Stored teams, keyed by team id.
 */
public class TeamInfoDao extends BaseDaoImpl<TeamInfo, String> {

    TeamInfoDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, TeamInfo.class);
    }

    /** The stored team, or null when there is none or it can't be read. */
    public TeamInfo queryForTeamId(String teamId) {
        try {
            return queryForId(teamId);
        } catch (SQLException e) {
            return null;
        }
    }
}
