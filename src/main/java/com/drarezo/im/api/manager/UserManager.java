package com.drarezo.im.api.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.server.ImServer;

/**
 * The current user's presence as the IM server knows it.
 */
public class UserManager {

    private UserManager() {
    }

    public static UserManager get() {
        return MIMClient.getManager(UserManager.class);
    }

    /** Whether the same user is also logged in on a PC. */
    public boolean isPcOnline() {
        String user = MIMClient.getUsername();
        return user != null && ImServer.get().isPcOnline(user);
    }
}
