package com.drarezo.im.api.listener;

import com.drarezo.im.api.model.IMMessage;

import java.util.List;

/**
 * Incoming messages. Override the ones you need.
 */
public interface MessageListener {

    /** Messages received in one batch, after they were stored. */
    default void received(List<IMMessage> messages) {
    }

    /** An audio or video chat notice of a team, live messages only. */
    default void avNotice(IMMessage message) {
    }
}
