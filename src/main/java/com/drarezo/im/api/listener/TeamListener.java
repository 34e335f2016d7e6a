package com.drarezo.im.api.listener;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.TeamInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Team events the IM client reports from group notices. Override the ones you need.
 */
public interface TeamListener {

    default void membersAdded(List<String> accounts, String teamId, String teamName, List<String> appKeys, List<String> nicks) {
    }

    default void infoChange(TeamInfo teamInfo) {
    }

    default void p2pJoined(TeamInfo teamInfo, IMMessage message) {
    }

    default void quit(String teamId, String from, String teamName, String nickInTeam) {
    }

    default void memberLeaved(String from, String teamId, String teamName, String fApp, String nickInTeam) {
    }

    default void dismissed(String from, String teamId, String teamName) {
    }

    default void creatorChange(String from, String to, String teamId) {
    }

    default void forbidWord(String from, int globalForbid, String teamId, String[] forbidList, String[] allowList, String applyMid) {
    }

    default void applyTalk(String from, String teamId, ArrayList<String> targets) {
    }

    /** Called once for every notice queued for the app, after the batch was handled. */
    default void interceptPostNotice(IMMessage message) {
    }
}
