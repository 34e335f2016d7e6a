/* Stand-in for Alibaba's security guard SDK (not served): no security body (device token) can be
 * made here, so every request fails with SecException. */
package com.alibaba.wireless.security.open;

import android.content.Context;

import java.util.HashMap;

public class SecurityGuardManager {
    /** The security body component: signs a device token. */
    public static class SecurityBodyComp {
        public String getSecurityBodyDataEx(String time, String appKey, String authCode, HashMap<String, String> extend,
                                            int flag, int env) throws SecException {
            throw new SecException("no security guard on this device");
        }
    }

    private static final SecurityGuardManager INSTANCE = new SecurityGuardManager();
    private final SecurityBodyComp body = new SecurityBodyComp();

    public static SecurityGuardManager getInstance(Context context) {
        return INSTANCE;
    }

    public SecurityBodyComp getSecurityBodyComp() {
        return body;
    }
}
