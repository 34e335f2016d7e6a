package com.drarezo.im.api.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.type.SidType;
import com.drarezo.im.core.ImSessionCore;
import com.drarezo.im.core.ImSidDelimiter;

/**
 * Reads session ids: their kind from the prefix, and the app key of the other side.
 */
public class SidManager {

    private SidManager() {
    }

    public static SidManager get() {
        return MIMClient.getManager(SidManager.class);
    }

    public SidType getType(String sid) {
        if (sid != null) {
            for (SidType type : SidType.values()) {
                if (type != SidType.UNKNOWN && sid.startsWith(type.getPrefix() + ImSidDelimiter.DELIMITER)) {
                    return type;
                }
            }
        }
        return SidType.UNKNOWN;
    }

    /**
     * The app key of the session's other side, which differs from the client's for a contact of
     * another domain; the client's own key when the session names none.
     */
    public String getCrossDomainAppkey(String sid) {
        IMSession session = ImSessionCore.Companion.getInstance().getSession(sid);
        if (session != null && session.getAppKey() != null) {
            return session.getAppKey();
        }
        return MIMClient.getAppKey();
    }
}
