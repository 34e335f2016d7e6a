package com.branoro.liteavlib.widget;

/**
 * What the player's overlays (window and full screen) ask the player for. The second argument of
 * {@link #onSwitchPlayMode} tells where the switch came from: 1 rotation, 2 full-screen button,
 * 3 exit or back.
 */
public interface IControllerCallback {

    void onBackPressed(int playMode);

    void onSwitchPlayMode(int mode, int from);

    void onPause();

    void onResume();

    void onSeekTo(int time);

    void onSeekTo(float position);

    void onSnapshot();

    void onDanmuToggle(boolean isOn);

    void onToggleMute(boolean from);

    void onRefresh();

    void onQualityChange(TCVideoQuality item);

    void onSwitchResolution(String url);

    void onSpeedChange(float speedLevel);

    void onTogglePlay();

    void onResumeLive();

    void onHWAccelerationToggle(boolean hwAccelerationIsOn);

    void onMirrorToggle(boolean isMirror);

    void onClickBack();

    void onFloatPositionChange(int xpos, int ypos);

    void onClickConnect();

    void toggleNoLiveBg(boolean live);

    void onChangeDisplay(int type);
}
