package com.branoro.liteavlib.widget;

import com.tencent.rtmp.TXLiveConstants;

/**
 * Player settings shared by every live player: render mode and hardware decoding.
 */
public class LivePlayerGlobalConfig {

    private static final LivePlayerGlobalConfig INSTANCE = new LivePlayerGlobalConfig();

    public int renderMode = TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION;
    public boolean enableHWAcceleration = true;

    public static LivePlayerGlobalConfig getInstance() {
        return INSTANCE;
    }
}
