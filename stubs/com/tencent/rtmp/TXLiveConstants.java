/* Stand-in for the Tencent LiteAV SDK (not served): the player event codes (errors negative),
 * their parameter keys and the render modes that the stand-in players use. */
package com.tencent.rtmp;

public final class TXLiveConstants {

    public static final int PLAY_EVT_PLAY_BEGIN = 1;
    public static final int PLAY_EVT_PLAY_PROGRESS = 2;
    public static final int PLAY_EVT_PLAY_END = 3;
    public static final int PLAY_EVT_PLAY_LOADING = 4;
    public static final int PLAY_EVT_VOD_PLAY_PREPARED = 5;
    public static final int PLAY_WARNING_RECONNECT = 6;
    public static final int PLAY_ERR_NET_DISCONNECT = -1;
    public static final int PLAY_ERR_BAD_URL = -2;

    public static final String EVT_MSG = "EVT_MSG";
    public static final String EVT_PLAY_PROGRESS_MS = "EVT_PLAY_PROGRESS_MS";
    public static final String EVT_PLAY_DURATION_MS = "EVT_PLAY_DURATION_MS";

    public static final int RENDER_MODE_FULL_FILL_SCREEN = 0;
    public static final int RENDER_MODE_ADJUST_RESOLUTION = 1;

    private TXLiveConstants() {
    }
}
