/*
 * Turns group-notification IM messages into display text, and fills in missing member names before
 * that text is built. prepareForNotice runs on a worker thread and branches on the message
 * sub-type. It blocks on Organization user lookups to patch nicknames into the JSON body or set
 * the sender name, posts a shared-file deletion event, or fills the user cache for
 * speaking-privilege changes. getNotice switches on the sub-type, reads the body with Gson or
 * org.json, and fills string resources looked up by name. Most people it names are resolved
 * through getDisplayName, so the cache that prepareForNotice fills gives it real names to use.
 */
package com.branoro.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.AndroidManager;
import com.drarezo.im.api.manager.GroupManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.core.request.SetGroupTalkPrivilegeReq;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.StringUtils;
import com.branoro.commonui.CommonApplication;
import com.branoro.core.impl.Organization;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.events.ShareFileDeleteEvent;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;
import com.branoro.wrap.R;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static helpers; its only field is the constant avatar-name table.
 */
public class GroupUtil {

    /**
     * Candidate avatar names for randomHeadPic; its length of six bounds the random index to 0..5.
     */
    private static final String[] HEADS = new String[]{
            "group_head_01",
            "group_head_02",
            "group_head_03",
            "group_head_04",
            "group_head_05",
            "group_head_06"
    };

    /**
     * 处理群通知域帐号
     */
    @WorkerThread
    public static void prepareForNotice(final Context context, @NonNull IMMessage message) {
        // Called before any sub-type check, so every message passed in goes through
        // ImMessageFileHelper.serial, whichever branch below runs.
        ImMessageFileHelper.serial(message);

        // 处理群成员转让、添加、踢出、管理员变更的通知中，域账号为空问题
        if ((message.getMessageType() == MessageType.MESSAGE_NOTIFICATION_GROUP)
                && (message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_REMOVED
                || message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_ADDED
                || message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_CREATOR_CHANGED
                || message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MANAGER_ADDED
                || message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MANAGER_REMOVED
                || message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_AV_CHAT)) { // 当昵称为空的时候，通过id获取昵称，并自行填充body
            // Member, creator, manager and AV-chat notices carry the actor in the JSON body; a
            // missing or non-object body leaves the message unchanged.
            final JsonElement bodyElement = message.getBodyElement();
            if (bodyElement == null || !bodyElement.isJsonObject()) {
                return;
            }
            final JsonObject bodyObj = bodyElement.getAsJsonObject();
            // Each key is read only when present, so an absent key gives null rather than failing;
            // the three arrays are kept as live references to the body's own arrays.
            final String nickInTeam = bodyObj.get("nick_in_team") == null ? null : bodyObj.get("nick_in_team").getAsString();
            String fromUid = bodyObj.get("from") == null ? null : bodyObj.get("from").getAsString();
            String appKey = bodyObj.get("fApp") == null ? null : bodyObj.get("fApp").getAsString();
            final JsonArray accountNicknames = bodyObj.get("account_nicknames") == null ? null : bodyObj.get("account_nicknames").getAsJsonArray();
            final JsonArray accountAppkeys = bodyObj.get("account_appkeys") == null ? null : bodyObj.get("account_appkeys").getAsJsonArray();
            final JsonArray accounts = bodyObj.get("accounts") == null ? null : bodyObj.get("accounts").getAsJsonArray();

            // Manager added and removed notices list their target in the accounts arrays rather
            // than in from/fApp, so for them only index 0 of each array is used.
            final boolean isMore = message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MANAGER_ADDED || message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MANAGER_REMOVED;

            // For manager notices the lookup key becomes the first account and its app key,
            // replacing the top-level from/fApp read above.
            if (isMore) {
                fromUid = accounts == null ? null : accounts.get(0).getAsString();
                appKey = accountAppkeys == null ? null : accountAppkeys.get(0).getAsString();
            }

            // The lookup runs only when the relevant nickname is empty: the first entry of
            // account_nicknames for manager notices, nick_in_team otherwise. Because
            // blockingSubscribe blocks, the body is already patched when this method returns,
            // which is why the method is marked for a worker thread.
            if (TextUtils.isEmpty(isMore ? (accountNicknames == null ? null : accountNicknames.get(0).getAsString()) : nickInTeam)) {
                Organization.getInstance(context)
                        .getUser(OrgRequestHeaderBuilder.min(), fromUid, appKey)
                        .blockingSubscribe(new OrgObserver<OrganizationUser>(context) {

                            // Writes the directory name (getCn) into the same JsonObject taken
                            // from the message, so later readers of that body see the filled name.
                            @Override
                            public void onSuccess(final OrganizationUser user) {
                                // 补全昵称（只处理第一个账号）
                                if (!isMore) {
                                    bodyObj.addProperty("nick_in_team", user.getCn());
                                } else {
                                    // With no account_nicknames array at all, a one-element array
                                    // holding the name is created and attached.
                                    if (accountNicknames == null) {
                                        JsonArray array = new JsonArray();
                                        array.add(user.getCn());
                                        bodyObj.add("account_nicknames", array);
                                    } else {
                                        // Overwrites only slot 0, matching the single account
                                        // looked up; re-adding the array under its own key keeps
                                        // the body pointing at it.
                                        accountNicknames.set(0, new JsonPrimitive(user.getCn()));
                                        bodyObj.add("account_nicknames", accountNicknames);
                                    }
                                }

                            }

                            // A failed lookup is only logged; the body keeps its empty nickname
                            // and getNotice later falls back to the cache or the raw id.
                            @Override
                            public void onFailed(Throwable throwable) {
                                MLog.e(throwable);
                            }
                        });
            }
        } else if ((message.getMessageType() == MessageType.MESSAGE_NOTIFICATION_GROUP) && (message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_INFO_CHANGED ||
                message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_VIDEO_CONFERENCE ||
                message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_FILE_REMOVED ||
                message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_ACCEPT_INVITE ||
                message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE)) {
            // A file-removed notice is announced on the default EventBus with the raw body before
            // any name lookup, so subscribers hear of it even if that lookup later fails.
            if (message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_FILE_REMOVED) {
                EventBus.getDefault().post(new ShareFileDeleteEvent(message.getBody()));
            }
            // For these sub-types the actor is the message sender; when getFName is empty it is
            // filled with the directory name, blocking like the branch above.
            if (TextUtils.isEmpty(message.getFName())) {
                Organization.getInstance(context).getUser(OrgRequestHeaderBuilder.min(), message.getFId(), message.getfApp())
                        .blockingSubscribe(new OrgObserver<OrganizationUser>(context) {
                            @Override
                            public void onSuccess(OrganizationUser organizationUser) throws Exception {
                                message.setFName(organizationUser.getCn());
                            }

                            @Override
                            public void onFailed(Throwable throwable) {
                                MLog.e(throwable);
                            }
                        });
            }
        } else if (message.getMessageType() == MessageType.MESSAGE_NOTIFICATION_GROUP && message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_FORBID_WORD) {
            // Speaking-privilege notices are parsed into SetGroupTalkPrivilege; the allow and
            // forbid lists pair each user id with an app key at the same index.
            SetGroupTalkPrivilegeReq.SetGroupTalkPrivilege privilege = new Gson().fromJson(message.getBody(), SetGroupTalkPrivilegeReq.SetGroupTalkPrivilege.class);
            String[] allow_list = privilege.getAllow_list();
            String[] forbid_list = privilege.getForbid_list();

            String[] allow_appkeys = privilege.getAllow_appkeys();
            String[] forbid_appkeys = privilege.getForbid_appkeys();
            // Fetches the operator into the local user cache when absent, so getDisplayName can
            // later find the name there.
            if (OrgDaoFactory.getUserDao(context).getUserFromCache(message.getFId(), message.getfApp()) == null) {
                getRemoteUser(message.getFId(), message.getfApp());
            }

            // A list is walked only when its app-key array is present too; when both lists
            // qualify, the allow list wins.
            if ((allow_list != null && allow_appkeys != null) || (forbid_list != null && forbid_appkeys != null)) {
                String[] fIds = allow_list == null ? forbid_list : allow_list;
                String[] fApps = allow_appkeys == null ? forbid_appkeys : allow_appkeys;
                // Indexes fApps with the same i as fIds, so each app-key array must be at least as
                // long as its id array or this loop throws ArrayIndexOutOfBoundsException.
                for (int i = 0; i < fIds.length; i++) {
                    if (OrgDaoFactory.getUserDao(context).getUserFromCache(fIds[i], fApps[i]) == null) {
                        getRemoteUser(fIds[i], fApps[i]);
                    }
                }
            }
        }
    }

    /**
     * Blocking fetch of one user by id and app key that stores a non-null result in the user DAO
     * cache and logs it as JSON; a failure is only logged. It uses the application context because
     * the callers here hold none.
     */
    private static void getRemoteUser(final String fId, final String fApp) {
        Organization.getInstance(CommonApplication.getAppContext())
                .getUser(OrgRequestHeaderBuilder.min(), fId, fApp)
                .blockingSubscribe(new Consumer<OrganizationUser>() {
                    @Override
                    public void accept(OrganizationUser organizationUser) throws Exception {
                        // Only a non-null user is cached, so a failed lookup leaves the cache as
                        // it was and later reads still miss.
                        if (organizationUser != null) {
                            OrgDaoFactory.getUserDao(CommonApplication.getAppContext()).cacheUser(organizationUser);
                            MLog.d(new Gson().toJson(organizationUser));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
        OrgDaoFactory.getUserDao(CommonApplication.getAppContext()).getUserFromCache(fId, fApp);

    }

    /**
     * Parses the body with org.json, returning null both when the body is null and when it is not
     * valid JSON, so callers must null-check before reading fields.
     */
    private static JSONObject getBodyObject(IMMessage message) {
        try {
            if (message.getBody() != null) {
                return new JSONObject(message.getBody());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the one-line text shown for a group notification, chosen by sub-type. Fields are read
     * mostly with org.json opt* calls, which give "" or 0 for missing keys, and people are named
     * through getDisplayName or the user cache, so calling prepareForNotice first improves the
     * names shown.
     */
    public static String getNotice(Context context, IMMessage message) {
        MessageType.SubType messageSubType = message.getMessageSubType();
        // Default result: any sub-type not handled below, or a handled case whose body fails to
        // parse, returns this unknown-type text.
        String notice = context.getString(R.string.mc_chat_unknown_type);
        JSONObject jsonObject;
        switch (messageSubType) {
            case MESSAGE_NOTIFICATION_GROUP_NEW:
                notice = StringUtils.getStringByName(context, "new_group_added");
                break;
            case MESSAGE_NOTIFICATION_GROUP_CREATE:
                notice = context.getString(R.string.message_you_have_create_group_chat);
                break;
            case MESSAGE_NOTIFICATION_GROUP_DISMISSED:
                jsonObject = getBodyObject(message);
                if (jsonObject != null) {
                    String teamName = jsonObject.optString("teamname");
                    notice = String.format(StringUtils.getStringByName(context, "group_dismiss"), teamName);
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_MEMBER_ADDED:
                // Reads the plural arrays fAppArr, fromArr and nick_in_teamArr through Gson; a
                // null body makes fromJson return null and the next line throws.
                JsonObject addBodyObj = new Gson().fromJson(message.getBody(), JsonObject.class);
                JsonArray appKeys = addBodyObj.getAsJsonArray("fAppArr");
                JsonArray froms = addBodyObj.getAsJsonArray("fromArr");
                JsonArray nicknames = addBodyObj.getAsJsonArray("nick_in_teamArr");
                // Names are built only when ids and nicknames are both non-empty and of equal
                // length; appKeys is read with the same index, so it must be at least that long.
                if (froms != null && nicknames != null && nicknames.size() > 0 && froms.size() > 0 && froms.size() == nicknames.size()) {
                    StringBuilder stringBuilder = new StringBuilder();
                    // Builds one name per member, each followed by "、". For example, ids [a, b]
                    // with nicknames ["", "Li"] and a as the current user give "you、Li、".
                    for (int i = 0; i < froms.size(); i++) {
                        String from = froms.get(i).getAsString();
                        String nickName = nicknames.get(i).getAsString();
                        String appKey = appKeys.get(i).getAsString();
                        // An empty nickname falls back to the cached user's getName; unlike
                        // getDisplayName, no remote search happens here, so an uncached user shows
                        // as the raw id.
                        if (TextUtils.isEmpty(nickName)) {
                            OrganizationUser userFromCache = OrgDaoFactory.getUserDao(context).getUserFromCache(from, appKey);
                            if (userFromCache != null) {
                                nickName = userFromCache.getName();
                            }
                        }

                        // Here the current user is matched against MIMClient.getUsername(),
                        // whereas the other cases compare with MucSdk.uid().
                        if (TextUtils.equals(from, MIMClient.getUsername())) {
                            stringBuilder.append(StringUtils.getStringByName(context, "you"));
                            stringBuilder.append("、");
                        } else {
                            if (TextUtils.isEmpty(nickName)) {
                                stringBuilder.append(from);
                                stringBuilder.append("、");
                            } else {
                                stringBuilder.append(nickName);
                                stringBuilder.append("、");
                            }
                        }
                    }

                    // 超过30人
                    if (froms.size() > 30) {
                        // More than 30 added members selects a different template; in both
                        // templates substring drops the final "、", turning "you、Li、" into
                        // "you、Li".
                        notice = String.format(
                                StringUtils.getStringByName(context,
                                        "p_session_group_member_addeds"),
                                stringBuilder.substring(0, stringBuilder.length() - 1));
                    } else {
                        notice = String.format(StringUtils.getStringByName(context, "group_member_added"),
                                stringBuilder.substring(0, stringBuilder.length() - 1));
                    }
                } else {
                    // With missing or mismatched arrays the added template still renders, with an
                    // empty name list.
                    notice = String.format(StringUtils.getStringByName(context, "group_member_added"), "");
                }
                break;
            // The body is only checked for valid JSON here; the text itself comes from the message
            // sender fields.
            case MESSAGE_NOTIFICATION_GROUP_INFO_CHANGED:
                jsonObject = getBodyObject(message);
                if (jsonObject != null) {
                    notice = formatGroupInfoChangedText(context, message);
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_MEMBER_REMOVED:
            // Removal and leaving share one path: reason 1 selects the removed template and any
            // other value, including a missing one (0), selects the left template.
            case MESSAGE_NOTIFICATION_GROUP_P2P_LEAVED:
                JSONObject bodyObj = getBodyObject(message);
                if (bodyObj != null) {
                    String appKey = bodyObj.optString("fApp");
                    String from = bodyObj.optString("from");
                    String nickName = bodyObj.optString("nick_in_team");
                    if (TextUtils.isEmpty(nickName)) {
                        OrganizationUser userFromCache = OrgDaoFactory.getUserDao(context).getUserFromCache(from, appKey);
                        if (userFromCache != null) {
                            nickName = userFromCache.getName();
                        }
                    }

                    // optString returns "" for a missing from, so the equals call below cannot be
                    // made on null.
                    int reason = bodyObj.optInt("reason");
                    // 其他成员
                    if (!from.equals(MucSdk.uid())) {
                        if (reason == 1) {
                            notice = String.format(
                                    StringUtils.getStringByName(context,
                                            "group_member_removed"),
                                    getDisplayName(context, from, appKey, nickName));
                        } else {
                            notice = String.format(
                                    StringUtils.getStringByName(context,
                                            "group_p2p_leaved"),
                                    getDisplayName(context, from, appKey, nickName));
                        }
                    } else { // 自己，使用“你”
                        if (reason == 1) {
                            notice = String.format(
                                    StringUtils.getStringByName(context,
                                            "group_member_removed"),
                                    StringUtils.getStringByName(context, "you"));
                        } else {
                            notice = String.format(
                                    StringUtils.getStringByName(context, "group_p2p_leaved"),
                                    StringUtils.getStringByName(context, "you"));
                        }
                    }

                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_P2P_JOINED:
                bodyObj = getBodyObject(message);
                if (bodyObj != null) {
                    String owner = bodyObj.optString("owner");
                    // The creator check compares owner with the application's last uid; anyone
                    // else is treated as invited, and a missing owner ("") also counts as invited.
                    if (owner != null && owner.equals(CommonApplication.getAppContext().getLastUid())) {
                        // 创建者的通知
                        notice = context.getString(R.string.message_you_have_create_group);
                    } else {
                        // 被邀请加入群的通知
                        notice = context.getString(R.string.message_you_have_join_in_group);
                    }
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_MANAGER_ADDED:
                bodyObj = getBodyObject(message);
                if (bodyObj != null) {
                    // Only the first account is named. accounts is not null-checked, so a body
                    // without it throws at optString below.
                    JSONArray accounts = bodyObj.optJSONArray("accounts");
                    JSONArray account_appkeys = bodyObj.optJSONArray("account_appkeys");
                    JSONArray account_nicknames = bodyObj.optJSONArray("account_nicknames");
                    String appKey = account_appkeys == null ? null : account_appkeys.optString(0);
                    // optString(0) gives "" when the array is empty; the nickname falls back to
                    // the user cache, while getDisplayName below also treats the current user as
                    // "you".
                    String from = accounts.optString(0);
                    String nickName = account_nicknames == null ? null : account_nicknames.optString(0);
                    if (TextUtils.isEmpty(nickName)) {
                        OrganizationUser userFromCache = OrgDaoFactory.getUserDao(context).getUserFromCache(from, appKey);
                        if (userFromCache != null) {
                            nickName = userFromCache.getName();
                        }
                    }

                    if (TextUtils.equals(from, MucSdk.uid())) {
                        nickName = StringUtils.getStringByName(context, "you");
                    }
                    notice = String.format(StringUtils.getStringByName(context, "group_manager_added"), getDisplayName(context, from, appKey, nickName));
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_CREATOR_CHANGED:
                bodyObj = getBodyObject(message);
                if (bodyObj != null) {
                    // The template takes the old creator (from) and the new one (to); from is
                    // passed through filterImConsole first, and the body nickname is applied only
                    // to the new creator.
                    String fApp = bodyObj.optString("fApp");
                    String from = AndroidManager.get().filterImConsole(bodyObj.optString("from"));
                    String to = bodyObj.optString("to");
                    String nickName = bodyObj.optString("nick_in_team");
                    notice = formatGroupChangedText(context, fApp, from, to, nickName);
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_MANAGER_REMOVED:
                bodyObj = getBodyObject(message);
                if (bodyObj != null) {
                    JSONArray accounts = bodyObj.optJSONArray("accounts");
                    JSONArray account_appkeys = bodyObj.optJSONArray("account_appkeys");
                    JSONArray account_nicknames = bodyObj.optJSONArray("account_nicknames");
                    // Like the added case, only the first account is named and accounts is not
                    // null-checked; without a body nickname, getDisplayName supplies the cache or
                    // remote name.
                    String from = accounts.optString(0);
                    String nickName = account_nicknames == null ? null : account_nicknames.optString(0);
                    String appKey = account_appkeys == null ? null : account_appkeys.optString(0);
                    if (TextUtils.equals(from, MucSdk.uid())) {
                        nickName = StringUtils.getStringByName(context, "you");
                    }
                    notice = String.format(StringUtils.getStringByName(context, "group_manager_removed"), getDisplayName(context, from, appKey, nickName));
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_REJECT_INVITE:
                bodyObj = getBodyObject(message);
                if (bodyObj != null) {

                    notice = StringUtils.getStringByName(context, "group_manager_refuse_apply");
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_BULLETIN_ADDED:
                bodyObj = getBodyObject(message);
                if (bodyObj != null) {
                    // The notice is built only if the message yields a bulletin element; otherwise
                    // the unknown-type default remains.
                    IMMessage.ElementGroupBulletin bulletin = message.getElementGroupBulletin();
                    if (bulletin != null) {
                        notice = StringUtils.getStringByName(context, "mc_chat_bulletin_from_console") + ":" + context.getString(R.string.message_session_type_bulletin) + bulletin.content;
                    }
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_FILE_ADDED:
                bodyObj = getBodyObject(message);
                if (bodyObj != null) {
                    // The uploader is shown by sender name, or by sender id when the name is
                    // empty; team_sharefile is not null-checked before its file_name is read.
                    String fName = TextUtils.isEmpty(message.getFName()) ? message.getFId() : message.getFName();
                    JSONObject shareFileObj = bodyObj.optJSONObject("team_sharefile");
                    notice = String.format(StringUtils.getStringByName(context, "group_file_post"), fName, shareFileObj.optString("file_name"));
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_BULLETIN_REMOVED:
                notice = StringUtils.getStringByName(context, "group_announce_delete");
                break;
            case MESSAGE_NOTIFICATION_GROUP_FILE_REMOVED:
                // Deletion by the current user gets its own text; any other sender is named by
                // getFName, falling back to the sender id.
                String fName = TextUtils.isEmpty(message.getFName()) ? message.getFId() : message.getFName();
                if (TextUtils.equals(message.getFId(), MucSdk.uid())) {
                    notice = StringUtils.getStringByName(context, "mc_group_file_delete_yourself");
                } else {
                    notice = String.format(StringUtils.getStringByName(context, "group_file_delete"), fName);
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_AV_CHAT:
                // The try covers a null body as well: getBodyObject returns null, the call on it
                // throws, the exception is caught, and the unknown-type default is returned.
                try {
                    bodyObj = getBodyObject(message);
                    String operation = bodyObj.optString("operation");
                    // 1 视频，2 语音
                    int roomType = bodyObj.optInt("roomType", 1);
                    // A roomType of 2 selects the audio text; 1 (the default when missing) and
                    // every other value select video. An operation other than the four handled
                    // leaves the default text.
                    if (TextUtils.equals(operation, "CREATE")) {
                        notice = formatAVChatCreate(context, roomType, message);
                    } else if (TextUtils.equals(operation, "END")) {
                        if (roomType == 2) {
                            notice = String.format(StringUtils.getStringByName(context, "av_chat_group_end_audio_tip"), getDisplayName(context, message.getFId(), message.getfApp(), null));
                        } else {
                            notice = String.format(StringUtils.getStringByName(context, "av_chat_group_end_video_tip"), getDisplayName(context, message.getFId(), message.getfApp(), null));
                        }
                    } else if (TextUtils.equals(operation, "INVITE") || TextUtils.equals(operation, "REDIAL")) { // 邀请或重拨
                        notice = formatAVChatInvite(context, roomType, message);
                    } else if (TextUtils.equals(operation, "KICK_OUT")) { // 踢人
                        if (roomType == 2) {
                            notice = String.format(StringUtils.getStringByName(context, "av_chat_group_kick_out_audio_tip"), getDisplayName(context, message.getFId(), message.getfApp(), null));
                        } else {
                            notice = String.format(StringUtils.getStringByName(context, "av_chat_group_kick_out_video_tip"), getDisplayName(context, message.getFId(), message.getfApp(), null));
                        }
                    }
                } catch (Exception e) {
                    // Any failure in this case is only printed, and the notice built so far,
                    // usually the default, is returned.
                    e.printStackTrace();
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_CREATE_PRIVATE:
                // The body itself is used as the display text, unparsed.
                notice = message.getBody();
                break;
            case MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE:
                bodyObj = getBodyObject(message);
                if (bodyObj != null) {
                    String from = bodyObj.optString("from");
                    String nickName = bodyObj.optString("nick_in_team");
                    String teamId = bodyObj.optString("team_id");
                    String teamName = bodyObj.optString("teamname");
                    TeamInfo info = null;
                    // A missing team name in the body is looked up in the local team store; if
                    // that throws or finds nothing, teamName stays "" from optString.
                    if (TextUtils.isEmpty(teamName)) {
                        try {
                            info = GroupManager.get().getTeam(teamId, DataFetchType.LOCAL);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (info != null) {
                            teamName = info.getName();
                        }
                    }
                    // Example: nickname empty, from "u1", team "Ops" gives "u1" + the apply-join
                    // resource + "Ops".
                    String applyTip = TextUtils.isEmpty(nickName) ? from : nickName;
                    applyTip += context.getString(R.string.group_apply_join) + teamName;
                    notice = applyTip;
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_NEW_MEMBER_HISTORY_MSGS:
                notice = StringUtils.getStringByName(context, "p_session_new_member_history_msgs");
                break;
            case MESSAGE_NOTIFICATION_GROUP_FORBID_WORD:
                // Parsed again with Gson, as in prepareForNotice; global_forbid is checked first,
                // where 0 means muting is off and 1 means it is on, then the allow list, then the
                // forbid list.
                SetGroupTalkPrivilegeReq.SetGroupTalkPrivilege privilege = new Gson().fromJson(message.getBody(), SetGroupTalkPrivilegeReq.SetGroupTalkPrivilege.class);
                if (privilege.getGlobal_forbid() != null && privilege.getGlobal_forbid() == 0) {
                    String from;
                    from = TextUtils.equals(privilege.getFrom(), MucSdk.uid()) ? StringUtils.getStringByName(context, "you") : getDisplayName(context, message.getFId(), message.getfApp(), null);
                    notice = String.format(StringUtils.getStringByName(context, "p_session_group_global_forbid_close"), from);
                } else if (privilege.getGlobal_forbid() != null && privilege.getGlobal_forbid() == 1) {
                    String from;
                    from = TextUtils.equals(privilege.getFrom(), MucSdk.uid()) ? StringUtils.getStringByName(context, "you") : getDisplayName(context, message.getFId(), message.getfApp(), null);
                    notice = String.format(StringUtils.getStringByName(context, "p_session_group_global_forbid_open"), from);
                } else if (privilege.getAllow_list() != null && privilege.getAllow_list().length > 0) {
                    StringBuilder allow_list = new StringBuilder();
                    // At most the first three members are named. For five members the limit is 3,
                    // so "、" goes after indexes 0 and 1 only, giving "A、B、C".
                    for (int i = 0; i < (privilege.getAllow_list().length > 3 ? 3 : privilege.getAllow_list().length); i++) {
                        allow_list.append(getDisplayName(context, privilege.getAllow_list()[i], privilege.getAllow_appkeys()[i], null));
                        if (i != (privilege.getAllow_list().length > 3 ? 3 : privilege.getAllow_list().length) - 1) {
                            allow_list.append("、");
                        }
                    }
                    // The operator is resolved from the privilege's own from and app_key, not from
                    // the message sender used in the global cases.
                    String talk = getDisplayName(context, privilege.getFrom(), privilege.getApp_key(), null);
                    notice = String.format(StringUtils.getStringByName(context, "p_session_group_allow_list_tip"), allow_list.toString(), talk);
                } else if (privilege.getForbid_list() != null && privilege.getForbid_list().length > 0) {
                    StringBuilder forbid_list = new StringBuilder();
                    for (int i = 0; i < (privilege.getForbid_list().length > 3 ? 3 : privilege.getForbid_list().length); i++) {
                        forbid_list.append(getDisplayName(context, privilege.getForbid_list()[i], privilege.getForbid_appkeys()[i], null));
                        if (i != (privilege.getForbid_list().length > 3 ? 3 : privilege.getForbid_list().length) - 1) {
                            forbid_list.append("、");
                        }
                    }
                    String talk = getDisplayName(context, privilege.getFrom(), privilege.getApp_key(), null);
                    notice = String.format(StringUtils.getStringByName(context, "p_session_group_forbid_list_tip"), forbid_list.toString(), talk);
                } else {
                    // Hard-coded text for a privilege notice with neither a global flag nor a
                    // non-empty list.
                    notice = "未知禁言消息";
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_APPLY_TALK:
                // The requester is shown by raw sender id, not resolved to a name.
                notice = String.format(StringUtils.getStringByName(context, "p_session_group_apply_talk_tip"), message.getFId());
                break;

            // Unlisted sub-types keep the unknown-type default.
            default:
                break;
        }

        return notice;
    }

    /**
     * Invitation text for a group call: roomType 2 uses the audio template, anything else the
     * video one, naming the message sender.
     */
    @McAspect
    private static String formatAVChatInvite(Context context, int roomType, IMMessage message) {
        if (roomType == 2) {
            return String.format(StringUtils.getStringByName(context, "av_chat_group_invite_audio_tip"), getDisplayName(context, message.getFId(), message.getfApp(), null));
        } else {
            return String.format(StringUtils.getStringByName(context, "av_chat_group_invite_video_tip"), getDisplayName(context, message.getFId(), message.getfApp(), null));
        }
    }

    /**
     * Same audio/video choice as formatAVChatInvite, with the call-started templates.
     */
    @McAspect
    private static String formatAVChatCreate(Context context, int roomType, IMMessage message) {
        if (roomType == 2) {
            return String.format(StringUtils.getStringByName(context, "av_chat_group_create_audio_tip"), getDisplayName(context, message.getFId(), message.getfApp(), null));
        } else {
            return String.format(StringUtils.getStringByName(context, "av_chat_group_create_video_tip"), getDisplayName(context, message.getFId(), message.getfApp(), null));
        }
    }


    /**
     * The current sender becomes "you"; otherwise getFName is passed as the preferred name, so the
     * cache or a remote search is used only when it is empty.
     */
    @McAspect
    private static String formatGroupInfoChangedText(Context context, IMMessage message) {
        if (TextUtils.equals(message.getFId(), MucSdk.uid())) {
            return String.format(
                    StringUtils.getStringByName(context, "group_info_change"),
                    StringUtils.getStringByName(context, "you"));
        } else {
            return String.format(
                    StringUtils.getStringByName(context, "group_info_change"),
                    getDisplayName(context, message.getFId(), message.getfApp(), message.getFName()));
        }
    }

    /**
     * Fills the creator-change template with the old creator first and the new one second; both
     * are resolved with the same app key, and only the new creator uses the body nickname.
     */
    @McAspect
    private static String formatGroupChangedText(Context context, String fApp, String from, String to, String nickName) {
        return String.format(
                StringUtils.getStringByName(context, "group_creater_change"),
                getDisplayName(context, from, fApp, null),
                getDisplayName(context, to, fApp, nickName));
    }

    /**
     * 生成随机群头像
     */
    public static String randomHeadPic() {
        // Math.random() is in [0, 1), so the index is 0..5; for example 0.99 × 6 = 5.94 truncates
        // to 5, giving "group_head_06". A name is returned, not a resource id.
        int rand = (int) (Math.random() * HEADS.length);
        return HEADS[rand];
    }

    /**
     * 获取显示名：本人显示“你”，否则依次取传入名称、缓存用户名、远程查询结果，最后退回到 id
     */
    public static String getDisplayName(Context context, String fId, String fApp, String name) {
        // Comparison is by uid alone, so the same uid under a different app key still shows as
        // "you".
        if (TextUtils.equals(MucSdk.uid(), fId)) {
            return StringUtils.getStringByName(context, "you");
        } else {
            // A caller-supplied non-empty name wins without any lookup.
            if (!TextUtils.isEmpty(name)) return name;

            OrganizationUser user = OrgDaoFactory.getUserDao(context).getUserFromCache(fId, fApp);
            // A cache hit counts only when its getCn is non-empty; otherwise the search below runs
            // even for a cached user.
            if (user != null && !TextUtils.isEmpty(user.getCn())) {
                return user.getCn();
            } else {
                // The search result is cached and its getCn returned even if empty; the raw id is
                // returned only when the search gives null.
                user = OrgDaoFactory.getUserDao(context).searchUserByUid(fId, fApp, OrgRequestHeaderBuilder.min());
                if (user != null) {
                    OrgDaoFactory.getUserDao(context).cacheUser(user);
                    return user.getCn();
                } else {
                    return fId;
                }
            }
        }
    }

}
