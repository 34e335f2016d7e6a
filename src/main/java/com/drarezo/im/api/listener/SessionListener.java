package com.drarezo.im.api.listener;

import com.drarezo.im.api.model.IMSession;

import java.util.Collection;

/**
 * Loaders of the session list: told when sessions changed.
 */
public interface SessionListener {

    void refresh(Collection<IMSession> sessions);
}
