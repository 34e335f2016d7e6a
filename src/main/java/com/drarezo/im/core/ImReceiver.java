/*
 * Receives each batch of pushed messages. Each message is first stored, or for group notices
 * handed to ImGroupNotice. The session list and its loaders are updated only after the whole batch
 * is stored. Then MessageListeners get the kept messages on the main thread, and the team notice
 * callback runs last.
 */
package com.drarezo.im.core;

import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.listener.UserListener;
import com.drarezo.im.api.manager.LogManager;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.UserAccessInfo;
import com.drarezo.im.api.type.MessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the IM server's pushes enter the client. Group notices go through {@link ImGroupNotice};
 * other messages are stored. The kept messages then update the sessions and reach the
 * MessageListeners, and the team notices their interceptPostNotice.
 */
public final class ImReceiver {

    /**
     * Eagerly built singleton; ImHttp.receive reaches it through get().
     */
    private static final ImReceiver INSTANCE = new ImReceiver();

    private final ImGroupNotice groupNotice = new ImGroupNotice();

    private ImReceiver() {
    }

    public static ImReceiver get() {
        return INSTANCE;
    }

    /**
     * Synchronized so that two batches never interleave their stores and session updates.
     */
    public synchronized void onMessages(List<IMMessage> messages) {
        List<IMMessage> queue = new ArrayList<>();
        for (IMMessage message : messages) {
            if (message.getMessageType() == MessageType.MESSAGE_NOTIFICATION_GROUP) {
                // handle gets the shared queue and decides itself whether the notice is added to
                // it.
                groupNotice.handle(message, queue);
            } else {
                // A message that fails to store is logged and left out of the queue, so it updates
                // no session and reaches no listener.
                try {
                    MessageManager.get().createOrUpdate(message);
                    queue.add(message);
                } catch (Exception e) {
                    LogManager.get().e(e);
                }
            }
        }
        for (IMMessage message : queue) {
            ImSessionCore.Companion.getInstance().update(message);
        }
        // Called once per batch, so loaders refresh once for any number of messages.
        ImSessionCore.Companion.getInstance().notifyLoaders();
        // Every MessageListener gets the same queue list, including an empty one when nothing was
        // kept.
        ImListeners.builder().flowable(MessageListener.class).ui().subscribe(listener -> listener.received(queue));
        groupNotice.executeTeamNoticeCallback();
    }

    public void onAccessChanged(UserAccessInfo info) {
        ImListeners.builder().flowable(UserListener.class).ui().subscribe(listener -> listener.refreshAccess(info));
    }
}
