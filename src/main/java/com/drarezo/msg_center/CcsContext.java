package com.drarezo.msg_center;

/**
 * State of the message centre that the web pages set: the user's role and whether the app has
 * just started (the unread count is then fetched again).
 */
public class CcsContext {
    private static int roleType;
    private static boolean firstStart = true;

    public static int getRoleType() {
        return roleType;
    }

    public static void setRoleType(int roleType) {
        CcsContext.roleType = roleType;
    }

    public static void setFirstStart(boolean firstStart) {
        CcsContext.firstStart = firstStart;
    }
}
