package com.branoro.liteavlib.room.trtc;

import android.graphics.Bitmap;

/**
 * The live room's link-mic call: the view that shows the call hears of it through {@link IView}.
 */
public class TRTCCloudManager {

    /** What the view of a link-mic call is told. */
    public interface IView {
        void onStartLinkMic();

        void onSnapshotLocalView(Bitmap bitmap);

        void onMuteLocalAudio(boolean isMute);

        void onMuteLocalVideo(boolean isMute);

        void onAudioVolumeEvaluationChange(boolean enable);
    }
}
