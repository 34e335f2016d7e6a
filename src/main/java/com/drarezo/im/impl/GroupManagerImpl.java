package com.drarezo.im.impl;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.utils.ImTextUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Team request handling shared by the group notices: marks a stored join application with its
 * outcome (local ext "applyTeamResult": "1" passed by me, "2" passed by another manager, "3"
 * refused by me, "4" refused by another manager).
 */
public final class GroupManagerImpl {

    private GroupManagerImpl() {
    }

    /** The application of {@code from} to the team was passed by {@code to}. */
    public static void passApply4UpdateMessage(String from, String teamId, String to) throws SQLException {
        markApply(from, teamId, ImTextUtils.equals(to, MIMClient.getUsername()) ? "1" : "2");
    }

    /** The application of {@code from} to the team was refused by {@code to}. */
    public static void rejectApply4UpdateMessage(String from, String teamId, String to) throws SQLException {
        markApply(from, teamId, ImTextUtils.equals(to, MIMClient.getUsername()) ? "3" : "4");
    }

    private static void markApply(String from, String teamId, String result) throws SQLException {
        if (ImTextUtils.isEmpty(teamId)) {
            return;
        }
        List<IMMessage> applies = MessageManager.get().query(from, MessageType.MESSAGE_NOTIFICATION_GROUP,
                MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE);
        Pattern teamIdPattern = Pattern.compile("(?<![\\w-])" + Pattern.quote(teamId) + "(?![\\w-])");
        for (IMMessage apply : applies) {
            if (apply.getBody() != null && teamIdPattern.matcher(apply.getBody()).find()) {
                apply.setLocalExtValue("applyTeamResult", result);
                MessageManager.get().createOrUpdate(apply);
            }
        }
    }
}
