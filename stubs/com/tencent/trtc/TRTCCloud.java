/* Stand-in for the Tencent real-time call service TRTC (SDK not served, service not reachable):
 * an in-process call service without media. It keeps the local user's room, audio, preview and
 * the views that show remote users, and the service side: who publishes a stream in which room.
 * A user entering a room hears, on the main thread, that it entered and of each stream published
 * there; streams published later reach it as they come. */
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TRTCCloud {

    private static TRTCCloud instance;
    /** The service side: room id to the users publishing a video stream there. */
    private static final Map<Integer, Set<String>> PUBLISHED = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private final Map<String, TRTCCloudListener.TRTCVideoRenderListener> renderListeners = new HashMap<>();
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams room;
    private TRTCCloudDef.TRTCTranscodingConfig mixConfig;
    private TXCloudVideoView localView;
    private boolean localAudio;
    private boolean localVideoMuted;
    private boolean remoteAudioMuted;
    private int localFillMode;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void setLocalViewFillMode(int mode) {
        localFillMode = mode;
    }

    /**
     * Empty in this stub, so the mode is dropped; the real SDK applies it to that user's view.
     */
    public void setRemoteViewFillMode(String userId, int mode) {
    }

    public int setRemoteVideoRenderListener(String userId, int pixelFormat, int bufferType,
                                            TRTCCloudListener.TRTCVideoRenderListener listener) {
        // The listener is kept but never called here, as no frames exist; the real SDK hands it
        // each decoded frame.
        renderListeners.put(userId, listener);
        return 0;
    }

    public void startLocalAudio() {
        localAudio = true;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        localView = view;
        if (view != null) {
            view.setSource("local");
        }
    }

    public void stopLocalPreview() {
        if (localView != null) {
            localView.setSource(null);
        }
        localView = null;
    }

    public void muteLocalVideo(boolean mute) {
        localVideoMuted = mute;
    }

    public void muteAllRemoteAudio(boolean mute) {
        remoteAudioMuted = mute;
    }

    /**
     * The scene, app id and signature are ignored and entering always succeeds here, unlike the
     * real SDK, which can fail with a negative result.
     */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        room = params;
        final int roomId = params.roomId;
        final List<String> present;
        synchronized (PUBLISHED) {
            present = new ArrayList<>(published(roomId));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null || room == null || room.roomId != roomId) {
                    return;
                }
                // A fixed 1 in this stub, not the real time taken to enter.
                listener.onEnterRoom(1);
                for (String userId : present) {
                    listener.onRemoteUserEnterRoom(userId);
                    listener.onUserVideoAvailable(userId, true);
                }
            }
        });
    }

    public void exitRoom() {
        room = null;
        localAudio = false;
        stopLocalPreview();
        for (TXCloudVideoView view : remoteViews.values()) {
            view.setSource(null);
        }
        remoteViews.clear();
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        remoteViews.put(userId, view);
        view.setSource(userId);
    }

    public void stopRemoteView(String userId) {
        TXCloudVideoView view = remoteViews.remove(userId);
        if (view != null) {
            view.setSource(null);
        }
    }

    public void setMixTranscodingConfig(TRTCCloudDef.TRTCTranscodingConfig config) {
        // Only stored in this stub; the real SDK has the cloud mix the streams by it.
        mixConfig = config;
    }

    /** The room entered, null when out of any room. */
    public TRTCCloudDef.TRTCParams getRoom() {
        return room;
    }

    public boolean isLocalAudioStarted() {
        return localAudio;
    }

    public TXCloudVideoView getLocalView() {
        return localView;
    }

    public TXCloudVideoView getRemoteView(String userId) {
        return remoteViews.get(userId);
    }

    public TRTCCloudDef.TRTCTranscodingConfig getMixConfig() {
        return mixConfig;
    }

    /** The service side: a remote user enters a room publishing video (true), or stops and leaves. */
    public static void publish(final int roomId, final String userId, final boolean video) {
        synchronized (PUBLISHED) {
            if (video) {
                published(roomId).add(userId);
            } else {
                published(roomId).remove(userId);
            }
        }
        final TRTCCloud local = instance;
        if (local == null) {
            return;
        }
        local.handler.post(new Runnable() {
            @Override
            public void run() {
                if (local.listener == null || local.room == null || local.room.roomId != roomId) {
                    return;
                }
                if (video) {
                    local.listener.onRemoteUserEnterRoom(userId);
                    local.listener.onUserVideoAvailable(userId, true);
                } else {
                    local.listener.onUserVideoAvailable(userId, false);
                    local.listener.onRemoteUserLeaveRoom(userId, 0);
                }
            }
        });
    }

    private static Set<String> published(int roomId) {
        Set<String> users = PUBLISHED.get(roomId);
        if (users == null) {
            users = new LinkedHashSet<>();
            PUBLISHED.put(roomId, users);
        }
        return users;
    }
}
