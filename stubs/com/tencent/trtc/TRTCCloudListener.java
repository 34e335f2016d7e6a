/* Stand-in for the Tencent real-time call SDK TRTC (not served): the call's event listener. */
package com.tencent.trtc;

public abstract class TRTCCloudListener {

    /** result > 0: milliseconds it took to enter; < 0: an error code. */
    public void onEnterRoom(long result) {
    }

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }

    /** Receiver of a remote user's decoded frames. */
    public interface TRTCVideoRenderListener {
        void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame);
    }
}
