/*
 * A single process-wide instance wraps TIMManager. login registers this object as the SDK
 * listener, so group messages and tips come back through onGroupMessage and onGroupTips. Message
 * texts are parsed from JSON into CustomMessage, tagged with their group and posted to the main
 * thread, where the one listener set last receives them. History replay goes through the same
 * path. The viewer's details are cached separately from login.
 */
package com.branoro.liteavlib.im;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessagePriority;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.List;

/**
 * The live room's IM: the cached viewer (id, name, department, channel, avatar), login to the IM
 * service, the room's group (join, quit, member count, history) and its messages, which reach the
 * one MessageListener as {@link CustomMessage}s on the main thread.
 */
public class IMManager implements TIMManager.Listener {

    /**
     * This is the most messages requested per history call.
     */
    private static final int HISTORY_COUNT = 20;
    private static final IMManager INSTANCE = new IMManager();

    public interface MessageListener {
        void onMessage(CustomMessage message);

        void onGroupTips(TIMGroupTipsElem elem);
    }

    private final Gson gson = new Gson();
    /**
     * Posting through this handler makes listener callbacks run on the UI thread, whichever thread
     * the SDK calls from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only one listener is held: setting a new one replaces the old, and null stops delivery.
     */
    private MessageListener messageListener;
    private String userID;
    private String nickname;
    private String dept;
    private String channel;
    private String avatar;

    public static IMManager getInstance() {
        return INSTANCE;
    }

    public void setMessageListener(MessageListener listener) {
        this.messageListener = listener;
    }

    /**
     * Only the id is checked; the name, department, channel and avatar may still be null.
     */
    public boolean hasUserCached() {
        return userID != null && !userID.isEmpty();
    }

    /**
     * This only stores the values and does not log in.
     */
    public void cacheUserInfo(String uid, String nickname, String dept, String channel, String avatar) {
        this.userID = uid;
        this.nickname = nickname;
        this.dept = dept;
        this.channel = channel;
        this.avatar = avatar;
    }

    public String getUserID() {
        return userID;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDept() {
        return dept;
    }

    public String getChannel() {
        return channel;
    }

    public String getAvatar() {
        return avatar;
    }

    public void login(String uid, TIMCallBack callBack) {
        // Passing this registers the instance as the SDK listener, which is how group messages
        // reach onGroupMessage.
        TIMManager.getInstance().login(uid, this, callBack);
    }

    public void logout(TIMCallBack callBack) {
        TIMManager.getInstance().logout(callBack);
    }

    public void joinGroup(String groupId, TIMCallBack callBack) {
        TIMManager.getInstance().joinGroup(groupId, callBack);
    }

    /** Leaves the group; a failure (not joined) is of no interest on the way out. */
    public void quitGroup(String groupId) {
        TIMManager.getInstance().quitGroup(groupId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    public void getGroupMemberNum(String groupId, TIMValueCallBack<Long> callBack) {
        TIMManager.getInstance().getGroupMemberNum(groupId, callBack);
    }

    /** Replays the group's last messages to the listener, oldest first. */
    public void getHistoryMessage(final String groupId) {
        // Each entry holds the sender at index 0 and the message text at index 1.
        TIMManager.getInstance().getGroupHistory(groupId, HISTORY_COUNT, new TIMValueCallBack<List<String[]>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<String[]> messages) {
                for (String[] message : messages) {
                    // History goes through the same parse-and-post path, so the listener cannot
                    // tell replayed messages from live ones.
                    onGroupMessage(groupId, message[0], message[1]);
                }
            }
        });
    }

    public void sendGroupMessage(String groupId, String json, TIMCallBack callBack) {
        sendGroupMessage(groupId, json, TIMMessagePriority.Normal, callBack);
    }

    public void sendGroupMessage(String groupId, String json, TIMMessagePriority priority, TIMCallBack callBack) {
        TIMManager.getInstance().sendGroupMessage(groupId, json, priority, callBack);
    }

    /** Texts that are not a room message are dropped. */
    @Override
    public void onGroupMessage(String groupId, String sender, String text) {
        final CustomMessage message;
        try {
            // Malformed JSON makes Gson throw, and that text is dropped here.
            message = gson.fromJson(text, CustomMessage.class);
        } catch (Exception e) {
            return;
        }
        // Gson returns null for empty text; text with no data object is not a room message.
        if (message == null || message.getData() == null) {
            return;
        }
        // The peer is set after parsing because the transient field is never read from the JSON.
        message.setPeer(groupId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, so a listener cleared in the
                // meantime receives nothing.
                if (messageListener != null) {
                    messageListener.onMessage(message);
                }
            }
        });
    }

    @Override
    public void onGroupTips(final TIMGroupTipsElem elem) {
        // Tips take the same main-thread route as messages, with the same check of the listener at
        // run time.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (messageListener != null) {
                    messageListener.onGroupTips(elem);
                }
            }
        });
    }
}
