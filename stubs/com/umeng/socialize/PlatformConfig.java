/* Stand-in for the Umeng share SDK (not served): the per-target configuration (nothing in the
 * app configures one, so a target has only its name). */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public final class PlatformConfig {
    private PlatformConfig() {
    }

    public static Platform getPlatform(SHARE_MEDIA media) {
        return new Platform(media);
    }

    public static class Platform {
        public final SHARE_MEDIA media;
        /** The target app's registered app id; null while nothing configures it. */
        public String appId;

        Platform(SHARE_MEDIA media) {
            this.media = media;
        }
    }
}
