/* Stand-in for the Alibaba SecurityGuard SDK (not served): a security service that is not rebuilt. Its
   security image and app key are not here, so it refuses every token request. Called members only. */
package com.alibaba.wireless.security.open;

import android.content.Context;

import java.util.HashMap;

public class SecurityGuardManager {

    /** The guard's code for a missing security image. */
    public static final int ERROR_NO_SECURITY_IMAGE = 103;

    private static SecurityGuardManager instance;
    private final SecurityBodyComp securityBodyComp = new SecurityBodyComp();

    private SecurityGuardManager() {
    }

    public static synchronized SecurityGuardManager getInstance(Context context) {
        if (instance == null) {
            instance = new SecurityGuardManager();
        }
        return instance;
    }

    public SecurityBodyComp getSecurityBodyComp() {
        return securityBodyComp;
    }

    /** The security-body component: device risk tokens. */
    public static class SecurityBodyComp {

        public String getSecurityBodyDataEx(String timestamp, String appKey, String authCode,
                                            HashMap<String, String> extendParas, int flag, int env) throws SecException {
            throw new SecException("no security image", ERROR_NO_SECURITY_IMAGE);
        }
    }
}
