package com.drarezo.im.api.listener;

import com.drarezo.im.api.model.UserAccessInfo;

/**
 * Changes of the current user pushed by the IM server.
 */
public interface UserListener {

    void refreshAccess(UserAccessInfo info);
}
