/* Stand-in for the Tencent on-demand player (LiteAV SDK, not served): a player device without
 * video. Its media has no length of its own, so it plays a silent timeline of DURATION_MS. It keeps
 * the play state and position and tells its listener, on the main thread, what a player reports:
 * prepared and begin after a start, the progress every second while playing, the end. */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {

    /** Length of the stand-in's timeline. */
    public static long DURATION_MS = 60 * 60 * 1000L;
    private static final long TICK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            position = Math.min(position + TICK_MS, DURATION_MS);
            progress();
            if (position >= DURATION_MS) {
                playing = false;
                report(TXLiveConstants.PLAY_EVT_PLAY_END, null);
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };
    private ITXVodPlayListener listener;
    private TXVodPlayConfig config;
    private TXCloudVideoView view;
    private String url;
    private int renderMode;
    private boolean hardwareDecode;
    private boolean autoPlay = true;
    private boolean playing;
    private boolean mute;
    private long position;

    public TXVodPlayer(Context context) {
    }

    /**
     * The config is only stored in this stub, so its cache and reconnect settings change nothing,
     * unlike the real player, which applies them.
     */
    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    /**
     * Only stored here; the real player applies the mode to the rendered picture.
     */
    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    /**
     * Always true in this stub; the real player returns false when the device cannot decode in
     * hardware.
     */
    public boolean enableHardwareDecode(boolean enable) {
        hardwareDecode = enable;
        return true;
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public int startPlay(String url) {
        stopTicks();
        if (url == null || url.isEmpty()) {
            report(TXLiveConstants.PLAY_ERR_BAD_URL, null);
            return -1;
        }
        this.url = url;
        position = 0;
        if (view != null) {
            view.setSource(url);
        }
        report(TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED, null);
        if (autoPlay) {
            playing = true;
            report(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, null);
            handler.postDelayed(tick, TICK_MS);
        }
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        stopTicks();
        playing = false;
        url = null;
        if (clearLastFrame && view != null) {
            view.setSource(null);
        }
        return 0;
    }

    public void pause() {
        stopTicks();
        playing = false;
    }

    public void resume() {
        if (url != null && !playing && position < DURATION_MS) {
            playing = true;
            handler.postDelayed(tick, TICK_MS);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seek(int seconds) {
        seek((float) seconds);
    }

    public void seek(float seconds) {
        if (url == null) {
            return;
        }
        position = Math.max(0, Math.min((long) (seconds * 1000), DURATION_MS));
        progress();
    }

    /**
     * Only recorded in this stub, while the real player silences its sound.
     */
    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isMute() {
        return mute;
    }

    public String getUrl() {
        return url;
    }

    /** Playback position in milliseconds. */
    public long getCurrentPosition() {
        return position;
    }

    private void stopTicks() {
        handler.removeCallbacks(tick);
    }

    private void progress() {
        Bundle param = new Bundle();
        param.putInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS, (int) position);
        param.putInt(TXLiveConstants.EVT_PLAY_DURATION_MS, (int) DURATION_MS);
        dispatch(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, param);
    }

    private void report(int event, String message) {
        Bundle param = new Bundle();
        param.putString(TXLiveConstants.EVT_MSG, message);
        dispatch(event, param);
    }

    private void dispatch(final int event, final Bundle param) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPlayEvent(TXVodPlayer.this, event, param);
                }
            }
        });
    }
}
