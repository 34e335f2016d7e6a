/*
 * Processes incoming group notification messages: the synchronized handle entry point branches on
 * the message subtype, updates the local team, member and message stores, and fires listener
 * callbacks on the UI scheduler. Two flags drive each case: add decides whether the message joins
 * the caller's queue and the pending notice list, and notice decides whether it is stored through
 * MessageManager. A static set of dismissed team ids is shared by all instances; the info-change,
 * P2P-join and manager cases check it to ignore teams already dismissed. Accepted notices are
 * later passed to TeamListener.interceptPostNotice by executeTeamNoticeCallback, which then
 * empties the list.
 */
package com.drarezo.im.core;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.listener.TeamManagerListener;
import com.drarezo.im.api.listener.TeamPrivateListener;
import com.drarezo.im.api.manager.AndroidManager;
import com.drarezo.im.api.manager.GroupManager;
import com.drarezo.im.api.manager.LogManager;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.utils.CollectionUtil;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.database.IUserHelper;
import com.drarezo.im.impl.GroupManagerImpl;
import com.drarezo.im.utils.GsonHelper;
import com.drarezo.log.MLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class ImGroupNotice {

    /**
     * Messages accepted by handle since the last executeTeamNoticeCallback, in the order they were
     * accepted; handle appends to it under the instance lock, and executeTeamNoticeCallback drains
     * and clears it.
     */
    private List<IMMessage> teamNoticeMsgs = new ArrayList<>();

    //已解散的团队id
    private static Set<String> dismissSet = Collections.synchronizedSet(new HashSet<>());

    /**
     * Marks a team id as dismissed. The set is static and wrapped by Collections.synchronizedSet,
     * so the mark is visible to every instance and thread until it is removed or the set is
     * cleared; adding an id twice changes nothing.
     */
    public static void cacheDismissTeamId(String teamId) {
        dismissSet.add(teamId);
    }

    /**
     * Forgets every dismissed mark at once, so later notices for those teams are processed
     * normally again.
     */
    public static void clearDismissSet() {
        dismissSet.clear();
    }

    /**
     * Membership test used by the info-change, P2P-join and manager cases to skip store updates
     * for teams already dismissed.
     */
    public static boolean isDismissTeam(String teamId) {
        return dismissSet.contains(teamId);
    }

    /**
     * Returns true only when the id was in the set, so a caller can tell whether the team had been
     * marked.
     */
    public static boolean removeDismissTeamId(String teamId) {
        return dismissSet.remove(teamId);
    }

    /**
     * Runs the per-subtype processing first and appends the message only when it returns true, to
     * both the caller's queue and teamNoticeMsgs, so the two lists receive the same accepted
     * messages in the same order. The method is synchronized on this instance, so concurrent
     * callers process one message at a time.
     */
    protected synchronized void handle(IMMessage message, List<IMMessage> mQueueMessage) {
        if (handle(message)) {
            mQueueMessage.add(message);
            teamNoticeMsgs.add(message);
        }
    }

    /**
     * Starts with add and notice both true, so a subtype not matched by the switch, or a case that
     * changes neither flag, is both queued and stored. Any exception escaping a case lands in the
     * outer catch, which skips the store step and returns add as it stood when the exception was
     * thrown.
     */
    private boolean handle(IMMessage message) {
        boolean add = true;
        try {
            boolean notice = true;
            switch (message.getMessageSubType()) {
                // Reads the added accounts, their app keys and team nicknames as three parallel
                // JSON arrays, refreshes the team from the server for live messages, then passes
                // the three lists to TeamListener.membersAdded. A failed list conversion is only
                // logged, and the message stays queued and stored.
                case MESSAGE_NOTIFICATION_GROUP_MEMBER_ADDED: {
                    Gson gson = new Gson();
                    JsonObject jsonObject = gson.fromJson(message.getBody(), JsonObject.class);
                    JsonArray jsonArray = GsonHelper.getJsonArray(jsonObject, "fAppArr");
                    JsonArray fromArray = GsonHelper.getJsonArray(jsonObject, "fromArr");
                    JsonArray nickArray = GsonHelper.getJsonArray(jsonObject, "nick_in_teamArr");
                    String team_id = GsonHelper.getString(jsonObject, "team_id");
                    String teamname = GsonHelper.getString(jsonObject, "teamname");
                    JsonArray topAccount = GsonHelper.getJsonArray(jsonObject, "topAccount");
                    JsonArray topAppkey = GsonHelper.getJsonArray(jsonObject, "topAppkey");
                    // Runs before the listener is subscribed, so the stored team row is updated
                    // first; the returned TeamInfo is not needed in this case.
                    refreshTeamInfo(team_id, topAccount, topAppkey, message);
                    try {
                        List<String> fromList = gson.fromJson(fromArray, new TypeToken<List<String>>() {
                        }.getType());
                        List<String> fAppArr = gson.fromJson(jsonArray, new TypeToken<List<String>>() {
                        }.getType());
                        List<String> nicks = gson.fromJson(nickArray, new TypeToken<List<String>>() {
                        }.getType());
                        ImListeners.builder().flowable(TeamListener.class).ui().subscribe(listener -> listener.membersAdded(fromList, team_id, teamname, fAppArr, nicks));
                    } catch (Exception e) {
                        LogManager.get().e(e);
                    }
                }
                break;
                // The teaminfo field holds a JSON string that is parsed a second time into
                // TeamInfo. The listener receives the row re-read from the DAO by team id rather
                // than the parsed object, so it sees what createOrUpdate stored.
                case MESSAGE_NOTIFICATION_GROUP_INFO_CHANGED: {
                    JsonElement body = message.getBodyElement();
                    if (null != body && body.isJsonObject()) {
                        JsonObject jsonObject = body.getAsJsonObject();
                        String teamInfoJson = GsonHelper.getString(jsonObject, "teaminfo");
                        TeamInfo teamInfo = new Gson().fromJson(teamInfoJson, TeamInfo.class);
                        // Updates for a team already in the dismissed set are skipped, but the
                        // message itself is still queued and stored.
                        if (null != teamInfo && !isDismissTeam(teamInfo.getTeam_id())) {
                            IUserHelper.get().getTeamInfoDao().createOrUpdate(teamInfo);
                            ImListeners.builder().flowable(TeamListener.class).ui().subscribe(listener -> listener.infoChange(IUserHelper.get().getTeamInfoDao().queryForTeamId(teamInfo.getTeam_id())));
                        }
                    }
                }
                break;
                // The body is the TeamInfo itself. For a live message whose team lacks both
                // topAccount and topAppkey, the team fetched through GroupManager.getTeam replaces
                // the parsed value; if that fetch yields null nothing is stored or announced.
                // Whenever the body parses, the message ends up neither queued nor stored.
                case MESSAGE_NOTIFICATION_GROUP_P2P_JOINED: {
                    TeamInfo teamInfo = new Gson().fromJson(message.getBody(), TeamInfo.class);
                    if (teamInfo != null) {
                        try {
                            if (!isDismissTeam(teamInfo.getTeam_id())) {
                                if (!message.isOffline() && teamInfo.getTopAccount() == null && teamInfo.getTopAppkey() == null) {
                                    teamInfo = GroupManager.get().getTeam(teamInfo.getTeam_id());
                                }
                                if (teamInfo != null) {
                                    IUserHelper.get().getTeamInfoDao().createOrUpdate(teamInfo);
                                    // Copied into a new local because teamInfo is reassigned
                                    // above, and a lambda may only capture effectively final
                                    // variables.
                                    TeamInfo finalTeamInfo = teamInfo;
                                    ImListeners.builder().flowable(TeamListener.class).ui().subscribe(listener -> listener.p2pJoined(finalTeamInfo, message));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    add = false;
                    notice = false;
                }
                break;
                // Handles a member leaving a P2P-joined team. The team is removed locally for any
                // leaver in an object body, while quit is announced only when the leaver is the
                // current user; the message keeps both default flags.
                case MESSAGE_NOTIFICATION_GROUP_P2P_LEAVED: {
                    JsonElement body = message.getBodyElement();
                    if (null != body && body.isJsonObject()) {
                        JsonObject jsonObject = body.getAsJsonObject();
                        String from = GsonHelper.getString(jsonObject, "from");
                        String team_id = GsonHelper.getString(jsonObject, "team_id");
                        String teamname = GsonHelper.getString(jsonObject, "teamname");
                        String nick_in_team = GsonHelper.getString(jsonObject, "nick_in_team");
                        String fApp = GsonHelper.getString(jsonObject, "fApp");
                        GroupManager.get().removeLocal(team_id);
                        if (ImTextUtils.equals(from, MIMClient.getUsername())) {
                            ImListeners.builder().flowable(TeamListener.class).ui().subscribe(listener -> listener.quit(team_id, from, teamname, nick_in_team));
                        }
                    }
                }
                break;
                // Handles a member leaving or being removed. When the team is not found in the
                // local store, the message is dropped from queue and storage. Otherwise the team
                // is refreshed remotely for live messages, the leaver's member row is deleted, and
                // one of three branches picks the listener call.
                case MESSAGE_NOTIFICATION_GROUP_MEMBER_REMOVED:
                    try {
                        JsonElement body = message.getBodyElement();
                        if (null != body && body.isJsonObject()) {
                            JsonObject jsonObject = body.getAsJsonObject();
                            String from = GsonHelper.getString(jsonObject, "from");
                            String team_id = GsonHelper.getString(jsonObject, "team_id");
                            String teamname = GsonHelper.getString(jsonObject, "teamname");
                            String nick_in_team = GsonHelper.getString(jsonObject, "nick_in_team");
                            String fApp = GsonHelper.getString(jsonObject, "fApp");
                            TeamInfo teamInfo = GroupManager.get().getTeam(team_id, DataFetchType.LOCAL);
                            if (null != teamInfo) {
                                TeamInfo finalTeamInfo = teamInfo;
                                // finalTeamInfo keeps the local copy taken before the remote
                                // refresh so the two can be compared below; refreshTeamInfo
                                // returns null for offline messages, failed fetches or exceptions.
                                TeamInfo needRefreshTeamInfo = refreshTeamInfo(team_id, GsonHelper.getJsonArray(jsonObject, "topAccount")
                                        , GsonHelper.getJsonArray(jsonObject, "topAppkey"), message);
                                JsonArray targets = GsonHelper.getJsonArray(jsonObject, "targets");
                                ArrayList<String> targetList = null;
                                // targetList stays null when targets is missing or empty, which
                                // turns off both target-based branches below.
                                if (targets != null && targets.size() > 0) {
                                    targetList = new Gson().fromJson(targets, new TypeToken<ArrayList<String>>() {
                                    }.getType());
                                }
                                IUserHelper.get().getGroupMemberDao().delete(team_id, from, fApp);
                                // Branch order matters: the current user appearing in targets wins
                                // over any check on from. Example: targets [me, bob] with from bob
                                // calls quit, not memberLeaved.
                                if (targetList != null && targetList.contains(MIMClient.getUsername())) {//踢成员
                                    ImListeners.builder().flowable(TeamListener.class).ui().subscribe(listener -> listener.quit(team_id, from, teamname, nick_in_team));
                                } else if (ImTextUtils.equals(from, MIMClient.getUsername())) {//自己退群
                                    GroupManager.get().removeLocal(team_id);
                                    ImListeners.builder().flowable(TeamListener.class).ui().subscribe(listener -> listener.quit(team_id, from, teamname, nick_in_team));
                                } else if (targetList != null && from != null && !targetList.contains(from)) {//他人退群或者被踢
                                    ImListeners.builder().flowable(TeamListener.class).ui().subscribe(listener -> listener.memberLeaved(from, team_id, teamname, fApp, nick_in_team));
                                    if (!message.isOffline()) {
                                        // The session is refreshed only when the remote team
                                        // differs from the local copy in name or in its topAccount
                                        // collection; for offline messages needRefreshTeamInfo is
                                        // already null.
                                        if (needRefreshTeamInfo != null && (!ImTextUtils.equals(needRefreshTeamInfo.getName(), finalTeamInfo.getName())
                                                || !CollectionUtil.isEqualCollection(needRefreshTeamInfo.getTopAccount(), finalTeamInfo.getTopAccount()))) {
                                            ImSessionCore.Companion.getInstance().refreshTeam(needRefreshTeamInfo).notifyLoaders();
                                        }
                                    }
                                    add = false;
                                    notice = false;
                                }
                            } else {
                                add = false;
                                notice = false;
                            }
                        }
                    } catch (Exception e) {
                        // The exception is caught inside this case, so add and notice keep
                        // whatever values were set before it, and the store step below still runs
                        // when notice is true.
                        e.printStackTrace();
                    }
                    break;
                // Rewrites the message into a p2p conversation addressed to the current user, with
                // a session id built by ImSidDelimiter from the literal "team" and the username,
                // so every dismissal notice lands in that one per-user session instead of the
                // team's. The team is removed locally before the listener fires. A body that is
                // not a JSON object drops the message from the queue, but it is still stored.
                case MESSAGE_NOTIFICATION_GROUP_DISMISSED: {
                    JsonElement body = message.getBodyElement();
                    if (null != body && body.isJsonObject()) {
                        JsonObject jsonObject = body.getAsJsonObject();
                        String from = GsonHelper.getString(jsonObject, "from");
                        String team_id = GsonHelper.getString(jsonObject, "team_id");
                        String teamname = GsonHelper.getString(jsonObject, "teamname");
                        message.setSId(ImSidDelimiter.createSidWithDelimiter("team", MIMClient.getUsername()));
                        message.setToId(MIMClient.getUsername());
                        message.setScene("p2p");
                        GroupManager.get().removeLocal(team_id);
                        ImListeners.builder().flowable(TeamListener.class).ui().subscribe(listener -> listener.dismissed(from, team_id, teamname));
                    } else {
                        add = false;
                    }
                }
                break;
                case MESSAGE_NOTIFICATION_GROUP_DISMISS_REMIDE_NOTICE: {
                    // Not queued, but notice stays true, so the message is still stored.
                    add = false;
                }
                break;
                case MESSAGE_NOTIFICATION_GROUP_DISMISS_REMIDE_UPDATE: {
                    // Dropped entirely: neither queued nor stored.
                    add = false;
                    notice = false;
                }
                break;
                case MESSAGE_NOTIFICATION_GROUP_MEMBER_INFO_CHANGED: {
                    // The body is a Member; its row is upserted and the new team nickname is
                    // passed to MessageManager.updateFname by account and team id. A body that
                    // fails to parse throws into the outer catch, which skips the store step and
                    // returns add as true.
                    Member member = new Gson().fromJson(message.getBody(), Member.class);
                    IUserHelper.get().getGroupMemberDao().createOrUpdate(member);
                    MessageManager.get().updateFname(member.getAccount(), member.getTeam_id(), member.getNick_in_team());
                }
                break;
                case MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE: {
                    // Passes the raw body together with the message's fId and sId to
                    // MessageManager.remove, and the message is then queued and stored with the
                    // default flags.
                    MessageManager.get().remove(message.getBody(), message.getFId(), message.getSId());
                }
                break;
                // Kept and stored only when the body's from equals the current user; otherwise it
                // is dropped from both. In either case the rejection reaches
                // GroupManagerImpl.rejectApply4UpdateMessage, with the message's fId as the third
                // argument.
                case MESSAGE_NOTIFICATION_GROUP_REJECT_INVITE: {
                    JsonElement body = message.getBodyElement();
                    if (null != body && body.isJsonObject()) {
                        JsonObject jsonObject = body.getAsJsonObject();
                        String from = GsonHelper.getString(jsonObject, "from");
                        String to = message.getFId();
                        String team_id = GsonHelper.getString(jsonObject, "team_id");
                        String teamname = GsonHelper.getString(jsonObject, "teamname");
                        if (!ImTextUtils.isEmpty(from) && ImTextUtils.equals(from, MIMClient.getUsername())) {
                            add = true;
                        } else {
                            add = false;
                            notice = false;
                        }
                        GroupManagerImpl.rejectApply4UpdateMessage(from, team_id, to);
                    }
                }
                break;
                case MESSAGE_NOTIFICATION_GROUP_ACCEPT_INVITE: {
                    JsonElement body = message.getBodyElement();
                    if (null != body && body.isJsonObject()) {
                        JsonObject jsonObject = body.getAsJsonObject();
                        String from = GsonHelper.getString(jsonObject, "from");//发起人
                        String to = message.getFId();
                        String team_id = GsonHelper.getString(jsonObject, "team_id");
                        String teamname = GsonHelper.getString(jsonObject, "teamname");
                        // Finds earlier apply-invite messages from the same sender and marks those
                        // whose body names the team id as a whole word. The mark is "1" when the
                        // acceptor, taken from fId, is the current user, and "2" otherwise.
                        List<IMMessage> msgList = MessageManager.get().query(from, MessageType.MESSAGE_NOTIFICATION_GROUP, MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE);
                        if (msgList != null && !msgList.isEmpty()) {
                            for (IMMessage iMessage : msgList) {
                                // The lookarounds reject a match next to a word character or
                                // hyphen, so team id abc matches "join abc." but not "abc-2" or
                                // "xabc"; Pattern.quote makes any regex characters in the id
                                // literal.
                                if (iMessage != null && !ImTextUtils.isEmpty(iMessage.getBody()) && Pattern.compile("(?<![\\w-])" + Pattern.quote(team_id) + "(?![\\w-])").matcher(iMessage.getBody()).find()) {
                                    if (!ImTextUtils.isEmpty(to) && ImTextUtils.equals(to, MIMClient.getUsername())) {//同意的人是自己
                                        iMessage.setLocalExtValue("applyTeamResult", "1");
                                    } else {//同意的人群管理员
                                        iMessage.setLocalExtValue("applyTeamResult", "2");
                                    }
                                    MessageManager.get().createOrUpdate(iMessage);
                                }
                            }
                        }
                        // After the earlier apply messages are marked, the acceptance goes to
                        // GroupManagerImpl, and the notice itself is neither queued nor stored.
                        GroupManagerImpl.passApply4UpdateMessage(from, team_id, to);
                        add = false;
                        notice = false;
                    }
                }
                break;
                // The listed accounts get role value "2", the team is refreshed for live messages,
                // and TeamManagerListener.add fires, in that order.
                case MESSAGE_NOTIFICATION_GROUP_MANAGER_ADDED: {
                    JsonElement body = message.getBodyElement();
                    if (null != body && body.isJsonObject()) {
                        JsonObject jsonObject = body.getAsJsonObject();
                        JsonArray jsonArray = GsonHelper.getJsonArray(jsonObject, "accounts");
                        String[] accounts = new Gson().fromJson(jsonArray, String[].class);
                        String from = GsonHelper.getString(jsonObject, "from");
                        String team_id = GsonHelper.getString(jsonObject, "team_id");
                        //包含有dismiss，不存在该团队，不处理
                        if (isDismissTeam(team_id)) {
                            // Leaves only the switch, not the method, so a notice for a dismissed
                            // team skips the role change and listener yet is still queued and
                            // stored.
                            break;
                        }
                        IUserHelper.get().getGroupMemberDao().updateRole(team_id, accounts, "2");
                        refreshTeamInfo(team_id, GsonHelper.getJsonArray(jsonObject, "topAccount")
                                , GsonHelper.getJsonArray(jsonObject, "topAppkey"), message);
                        ImListeners.builder().flowable(TeamManagerListener.class).ui().subscribe(listener -> listener.add(team_id, from, accounts));
                    }
                }
                break;
                // Same flow as the manager-added case, but writes role value "3" and calls
                // TeamManagerListener.remove.
                case MESSAGE_NOTIFICATION_GROUP_MANAGER_REMOVED: {
                    JsonElement body = message.getBodyElement();
                    if (null != body && body.isJsonObject()) {
                        JsonObject jsonObject = body.getAsJsonObject();
                        JsonArray jsonArray = GsonHelper.getJsonArray(jsonObject, "accounts");
                        String[] accounts = new Gson().fromJson(jsonArray, String[].class);
                        String from = GsonHelper.getString(jsonObject, "from");
                        String team_id = GsonHelper.getString(jsonObject, "team_id");
                        //包含有dismiss，不存在该团队，不处理
                        if (isDismissTeam(team_id)) {
                            // Leaves only the switch; the message still reaches the store step
                            // with both flags true.
                            break;
                        }
                        IUserHelper.get().getGroupMemberDao().updateRole(team_id, accounts, "3");
                        refreshTeamInfo(team_id, GsonHelper.getJsonArray(jsonObject, "topAccount")
                                , GsonHelper.getJsonArray(jsonObject, "topAppkey"), message);
                        ImListeners.builder().flowable(TeamManagerListener.class).ui().subscribe(listener -> listener.remove(team_id, from, accounts));
                    }
                }
                break;
                // The previous owner, after filterImConsole, gets role value "3" and the new owner
                // "1", both scoped by fApp, and the filtered value is also what the listener
                // receives. This case does not consult the dismissed set.
                case MESSAGE_NOTIFICATION_GROUP_CREATOR_CHANGED: {
                    JsonElement body = message.getBodyElement();
                    if (null != body && body.isJsonObject()) {
                        JsonObject jsonObject = body.getAsJsonObject();
                        String fApp = GsonHelper.getString(jsonObject, "fApp");
                        String from = AndroidManager.get().filterImConsole(GsonHelper.getString(jsonObject, "from"));
                        String to = GsonHelper.getString(jsonObject, "to");
                        String team_id = GsonHelper.getString(jsonObject, "team_id");
                        IUserHelper.get().getGroupMemberDao().updateRole(team_id, fApp, from, "3");
                        IUserHelper.get().getGroupMemberDao().updateRole(team_id, fApp, to, "1");
                        refreshTeamInfo(team_id, GsonHelper.getJsonArray(jsonObject, "topAccount")
                                , GsonHelper.getJsonArray(jsonObject, "topAppkey"), message);
                        ImListeners.builder().flowable(TeamListener.class).ui().subscribe(listener -> listener.creatorChange(from, to, team_id));
                    }
                }
                break;
                case MESSAGE_NOTIFICATION_GROUP_AV_CHAT: {
                    // The same result drives queueing and storage, so a call notice filtered out
                    // by handleAVChatNotice is neither kept nor stored.
                    add = handleAVChatNotice(message);
                    notice = add;
                }
                break;
                // Relays id, account and app key to TeamPrivateListener; when the body is a JSON
                // object, the notice itself is neither queued nor stored.
                case MESSAGE_NOTIFICATION_GROUP_PRIVATE_GROUP: {
                    JsonElement body = message.getBodyElement();
                    if (null != body && body.isJsonObject()) {
                        JsonObject jsonObject = body.getAsJsonObject();
                        String id = GsonHelper.getString(jsonObject, "id");
                        String account = GsonHelper.getString(jsonObject, "account");
                        String appKey = GsonHelper.getString(jsonObject, "app_key");
                        ImListeners.builder().flowable(TeamPrivateListener.class).ui().subscribe(listener -> listener.onResult(id, account, appKey));
                        add = false;
                        notice = false;
                    }
                }
                break;
                // When apply_mid names an earlier message found by queryByMid, that message's
                // applyTalkResult is set to "1" or "2" depending on whether from is the current
                // user, and it is saved. The listener gets both lists, the global flag and
                // applyMid regardless, and the notice is queued and stored.
                case MESSAGE_NOTIFICATION_GROUP_FORBID_WORD: {//群全体禁言，单个人禁言，全体人禁言取消，单个人禁言取消
                    JsonElement body = message.getBodyElement();
                    if (null != body && body.isJsonObject()) {
                        JsonObject jsonObject = body.getAsJsonObject();
                        String team_id = GsonHelper.getString(jsonObject, "team_id");
                        String from = GsonHelper.getString(jsonObject, "from");
                        int global_forbid = GsonHelper.getInt(jsonObject, "global_forbid");
                        JsonArray jsonArray = GsonHelper.getJsonArray(jsonObject, "allow_list");
                        String[] allow_list = new Gson().fromJson(jsonArray, String[].class);
                        JsonArray jsonArray2 = GsonHelper.getJsonArray(jsonObject, "forbid_list");
                        String applyMid = GsonHelper.getString(jsonObject, "apply_mid");
                        String[] forbid_list = new Gson().fromJson(jsonArray2, String[].class);
                        if (!TextUtils.isEmpty(applyMid)) {
                            IMMessage applyMsg = MessageManager.get().queryByMid(applyMid);
                            if (applyMsg != null) {
                                if (!ImTextUtils.isEmpty(from) && ImTextUtils.equals(from, MIMClient.getUsername())) {//同意的人是自己
                                    applyMsg.setLocalExtValue("applyTalkResult", "1");
                                } else {//同意的人群管理员
                                    applyMsg.setLocalExtValue("applyTalkResult", "2");
                                }
                                MessageManager.get().createOrUpdate(applyMsg);
                            }
                        }
                        MLog.d("群禁言通知：" + new Gson().toJson(message));
                        ImListeners.builder().flowable(TeamListener.class).ui().subscribe(listener -> listener.forbidWord(from, global_forbid, team_id, forbid_list, allow_list, applyMid));
                    }
                }
                break;
                // Only users listed in target_list act on it: if the current user is among them,
                // the listener gets the list and the message is kept; otherwise it is dropped from
                // queue and storage. A non-object body keeps both defaults, and the debug log line
                // runs either way.
                case MESSAGE_NOTIFICATION_GROUP_APPLY_TALK: {//申请解除禁言提醒群管理
                    JsonElement body = message.getBodyElement();
                    if (null != body && body.isJsonObject()) {
                        JsonObject jsonObject = body.getAsJsonObject();
                        JsonArray jsonArray = GsonHelper.getJsonArray(jsonObject, "target_list");
                        ArrayList<String> targets = null;
                        if (jsonArray != null && jsonArray.size() > 0) {
                            targets = new Gson().fromJson(jsonArray, new TypeToken<ArrayList<String>>() {
                            }.getType());
                        }
                        String from = GsonHelper.getString(jsonObject, "from");
                        String team_id = GsonHelper.getString(jsonObject, "team_id");
                        if (targets != null && targets.size() > 0 && targets.contains(MIMClient.getUsername())) {//群主有收到这个通知
                            // Copied into a new local because targets is assigned after its
                            // declaration, so it cannot be captured by the lambda directly.
                            ArrayList<String> finalTargets = targets;
                            ImListeners.builder().flowable(TeamListener.class).ui().subscribe(listener -> listener.applyTalk(from, team_id, finalTargets));
                        } else {
                            add = false;
                            notice = false;
                        }
                    }
                    MLog.d("申请解禁通知：" + new Gson().toJson(message));
                }
                break;
                default:
                    break;
            }
            // Storing happens after the case-specific work, so a message changed in the switch,
            // such as the dismissed case's session id, recipient and scene, is saved in its
            // rewritten form.
            if (notice) {
                MessageManager.get().createOrUpdate(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return add;
    }

    /**
     * Fetches the team from the server and upserts it only for live messages, returning the
     * fetched TeamInfo. Offline messages, a null fetch result and any exception all return null,
     * and the exception is logged. Callers compare the result with their local copy themselves.
     */
    private TeamInfo refreshTeamInfo(String teamId, JsonArray topAccount, JsonArray topAppkey, IMMessage message) {
        try {
            if (!message.isOffline()) {
                //拉取team信息
                TeamInfo teamInfo = GroupManager.get().getTeam(teamId, DataFetchType.REMOTE);
                if (teamInfo != null) {
                    IUserHelper.get().getTeamInfoDao().createOrUpdate(teamInfo);
                    return teamInfo;
                }
            }
        } catch (Exception e) {
            LogManager.get().e(e);
        }
        return null;
    }

    /**
     * Keeps CREATE and END notices for everyone, and INVITE, REDIAL and KICK_OUT only when
     * targetUserIds contains the current user; any other operation, a non-object body or an
     * exception returns false. Example: an INVITE with targets [a, b] received by c returns false.
     * Live messages that reach the end without an exception go to MessageListener.avNotice even
     * when they are not kept.
     */
    private boolean handleAVChatNotice(IMMessage message) {
        boolean add = false;
        try {
            JsonElement body = message.getBodyElement();
            if (body != null && body.isJsonObject()) {
                JsonObject jsonObject = body.getAsJsonObject();
                String operation = GsonHelper.getString(jsonObject, "operation");
                String roomId = GsonHelper.getString(jsonObject, "roomId");
                JsonArray jsonArray = GsonHelper.getJsonArray(jsonObject, "targetUserIds");
                ArrayList<String> targetUserIds = new Gson().fromJson(jsonArray, new TypeToken<ArrayList<String>>() {
                }.getType());
                if (ImTextUtils.equals(operation, "CREATE")) {
                    add = true;
                } else if (ImTextUtils.equals(operation, "END")) {
                    add = true;
                } else if (ImTextUtils.equals(operation, "INVITE") || ImTextUtils.equals(operation, "REDIAL") || ImTextUtils.equals(operation, "KICK_OUT")) {
                    //只保留目标成员包含自己的通知
                    if (targetUserIds.contains(MIMClient.getUsername())) {
                        add = true;
                    }
                }
                if (!message.isOffline()) {
                    //通知
                    ImListeners.builder().flowable(MessageListener.class).ui().subscribe(listener -> listener.avNotice(message));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return add;
    }

    /**
     * Passes each notice accepted since the last call to TeamListener.interceptPostNotice on the
     * io scheduler, then clears the list so each notice is handed over once. With nothing accepted
     * it does nothing.
     */
    public void executeTeamNoticeCallback() {
        if (!teamNoticeMsgs.isEmpty()) {
            for (IMMessage message : teamNoticeMsgs) {
                // Each lambda captures its own message reference rather than the list, so clearing
                // the list right after the loop does not affect notices already handed to
                // subscribe.
                ImListeners.builder().flowable(TeamListener.class).io().subscribe(listener -> listener.interceptPostNotice(message));
            }
            teamNoticeMsgs.clear();
        }
    }

}
