/* Stand-in for the Umeng share SDK (not served): which mini-program build a mini-program share
 * opens (0 release, 1 test, 2 preview). */
package com.umeng.socialize;

public final class Config {
    public static int miniType = 0;

    private Config() {
    }

    public static void setMiniTest() {
        miniType = 1;
    }

    public static void setMiniPreView() {
        miniType = 2;
    }
}
