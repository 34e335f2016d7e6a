package com.drarezo.im.api.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.core.ImHttp;

/**
 * The current user's presence as the IM server knows it.
 */
public class UserManager {

    private UserManager() {
    }

    public static UserManager get() {
        return MIMClient.getManager(UserManager.class);
    }

    /** Whether the same user is also logged in on a PC; false when the server can't be reached. */
    public boolean isPcOnline() {
        String user = MIMClient.getUsername();
        return user != null && ImHttp.flag("users", user, "pc_online");
    }
}
