/* Stand-in for the Tencent live player (LiteAV SDK, not served): a player device without video.
 * It keeps the play state and tells its listener, on the main thread, what a live pull reports:
 * loading then begin after a start, an error for an address it cannot pull. */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {

    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener listener;
    private TXLivePlayConfig config;
    private TXCloudVideoView view;
    private String url;
    private int renderMode;
    private int renderRotation;
    private boolean hardwareDecode;
    private boolean playing;
    private boolean mute;

    public TXLivePlayer(Context context) {
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public boolean enableHardwareDecode(boolean enable) {
        hardwareDecode = enable;
        return true;
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    /** Returns 0 when the pull starts, -1 for an address that is no RTMP or HTTP stream. */
    public int startPlay(String url, int type) {
        if (url == null || !(url.startsWith("rtmp://") || url.startsWith("http://") || url.startsWith("https://"))) {
            report(TXLiveConstants.PLAY_ERR_BAD_URL, "bad url");
            return -1;
        }
        this.url = url;
        playing = true;
        if (view != null) {
            view.setSource(url);
        }
        report(TXLiveConstants.PLAY_EVT_PLAY_LOADING, "loading");
        report(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, "begin");
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        handler.removeCallbacksAndMessages(null);
        playing = false;
        url = null;
        if (clearLastFrame && view != null) {
            view.setSource(null);
        }
        return 0;
    }

    public void pause() {
        playing = false;
    }

    public void resume() {
        playing = url != null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isMute() {
        return mute;
    }

    /** The stream being pulled, null when stopped. */
    public String getUrl() {
        return url;
    }

    private void report(final int event, String message) {
        final Bundle param = new Bundle();
        param.putString(TXLiveConstants.EVT_MSG, message);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPlayEvent(event, param);
                }
            }
        });
    }
}
