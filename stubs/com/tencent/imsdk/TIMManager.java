/* Stand-in for the Tencent IM service (SDK not served, service not reachable): a local, in-process
 * IM service. It keeps the login state and each group's members and messages; a text sent to a
 * group reaches the listeners of that group's other members in this process, and joins and quits
 * reach them as group tips. */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TIMManager {

    /** Receiver of one logged-in user's group traffic. */
    public interface Listener {
        void onGroupMessage(String groupId, String sender, String text);

        void onGroupTips(TIMGroupTipsElem elem);
    }

    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_NOT_IN_GROUP = 10007;

    private static final TIMManager INSTANCE = new TIMManager();

    private final Map<String, Listener> listeners = new HashMap<>();
    private final Map<String, Set<String>> members = new HashMap<>();
    private final Map<String, List<String[]>> history = new HashMap<>();
    private String loginUser;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public synchronized void login(String user, Listener listener, TIMCallBack callBack) {
        if (user == null || user.isEmpty()) {
            callBack.onError(ERR_NOT_LOGGED_IN, "empty user");
            return;
        }
        loginUser = user;
        listeners.put(user, listener);
        callBack.onSuccess();
    }

    public synchronized void logout(TIMCallBack callBack) {
        if (loginUser != null) {
            listeners.remove(loginUser);
            loginUser = null;
        }
        callBack.onSuccess();
    }

    public synchronized String getLoginUser() {
        return loginUser;
    }

    public synchronized void joinGroup(String groupId, TIMCallBack callBack) {
        if (loginUser == null) {
            callBack.onError(ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        groupMembers(groupId).add(loginUser);
        tips(groupId);
        callBack.onSuccess();
    }

    public synchronized void quitGroup(String groupId, TIMCallBack callBack) {
        if (loginUser == null || !groupMembers(groupId).remove(loginUser)) {
            callBack.onError(ERR_NOT_IN_GROUP, "not in group");
            return;
        }
        tips(groupId);
        callBack.onSuccess();
    }

    public synchronized void getGroupMemberNum(String groupId, TIMValueCallBack<Long> callBack) {
        callBack.onSuccess((long) groupMembers(groupId).size());
    }

    public synchronized void sendGroupMessage(String groupId, String text, TIMMessagePriority priority, TIMCallBack callBack) {
        if (loginUser == null) {
            callBack.onError(ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (!groupMembers(groupId).contains(loginUser)) {
            callBack.onError(ERR_NOT_IN_GROUP, "not in group");
            return;
        }
        deliver(groupId, loginUser, text);
        callBack.onSuccess();
    }

    /** A message of any sender into the group, as the service relays it. */
    public synchronized void deliver(String groupId, String sender, String text) {
        List<String[]> messages = history.get(groupId);
        if (messages == null) {
            messages = new ArrayList<>();
            history.put(groupId, messages);
        }
        messages.add(new String[]{sender, text});
        for (String member : new ArrayList<>(groupMembers(groupId))) {
            Listener listener = listeners.get(member);
            if (listener != null && !member.equals(sender)) {
                listener.onGroupMessage(groupId, sender, text);
            }
        }
    }

    /** The group's last messages, oldest first, as {sender, text}. */
    public synchronized void getGroupHistory(String groupId, int count, TIMValueCallBack<List<String[]>> callBack) {
        List<String[]> messages = history.get(groupId);
        if (messages == null) {
            callBack.onSuccess(new ArrayList<String[]>());
            return;
        }
        callBack.onSuccess(new ArrayList<>(messages.subList(Math.max(0, messages.size() - count), messages.size())));
    }

    private Set<String> groupMembers(String groupId) {
        Set<String> set = members.get(groupId);
        if (set == null) {
            set = new LinkedHashSet<>();
            members.put(groupId, set);
        }
        return set;
    }

    private void tips(String groupId) {
        for (String member : groupMembers(groupId)) {
            Listener listener = listeners.get(member);
            if (listener != null) {
                listener.onGroupTips(new TIMGroupTipsElem(groupId));
            }
        }
    }
}
