/* Stand-in for the Umeng share SDK (not served): the handler of a share target; it reports the
 * outcome of a share to its listener. */
package com.umeng.socialize.handler;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMSSOHandler {
    protected UMShareListener pending;
    protected SHARE_MEDIA pendingMedia;

    /**
     * The share was handed to the target app; the listener hears the result now, or (WeChat)
     * when the app answers.
     */
    public void onHandedOff(SHARE_MEDIA media, UMShareListener listener) {
        if (listener != null) {
            listener.onResult(media);
        }
    }
}
