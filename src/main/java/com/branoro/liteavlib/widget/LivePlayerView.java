/*
 * A RelativeLayout that shows a pulled live stream, an on-demand video or a TRTC room, with a
 * scrolling danmaku layer and a window or full-screen controller drawn on top. Callers pick one of
 * three entry points. initWatch pulls a live stream with TXLivePlayer and prepares viewer TRTC
 * params, initAnchorMode enters a TRTC room as anchor with mix transcoding, and initVodWatch plays
 * a file through TXVodPlayer. Both controllers report taps through the single mControllerCallback,
 * which drives the players and swaps layouts. Player and room events come back through onPlayEvent
 * and the TRTC listener into updatePlayState and mixStream, which keep both controllers and the
 * anchor's mix config in step.
 */
package com.branoro.liteavlib.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drarezo.util.SizeUtils;
import com.branoro.liteavlib.LiteAV;
import com.branoro.liteavlib.R;
import com.branoro.liteavlib.debug.GenerateTestUserSig;
import com.branoro.liteavlib.room.trtc.TRTCCloudManager;
import com.branoro.liteavlib.utils.LiveTimeUtil;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * @description 视频播放封装类
 * 1. 视频显示控制 全屏/切换/小窗等
 * 2. 添加弹幕
 */
public class LivePlayerView extends RelativeLayout implements ITXLivePlayListener, TRTCCloudManager.IView, ITXVodPlayListener {
    /**
     * Captured from getLayoutParams() in initView's posted runnable while in window mode, and
     * restored when leaving full screen.
     */
    private ViewGroup.LayoutParams mLayoutParamWindowMode;
    private AudioManager mAudioManager;
    // 直播播放地址
    private String mCurrentUrl;
    // 点播全屏状态下布局
    private RelativeLayout.LayoutParams mVodControllerFullScreenParams;
    // 点播window模式下布局
    private RelativeLayout.LayoutParams mVodControllerWindowParams;
    /**
     * Built by reflection in initView as the same LayoutParams subclass the parent assigned, sized
     * MATCH_PARENT both ways; while it is null, onSwitchPlayMode stops before swapping
     * controllers.
     */
    private ViewGroup.LayoutParams mLayoutParamFullScreenMode;
    // 弹幕容器
    private DanmakuView mDanmakuView;
    /**
     * Built in initDanmaku, which runs from initView; addDanmu takes its factory from here to
     * create each item.
     */
    private DanmakuContext mDanmakuContext;
    // 视频拉流
    private TXLivePlayer mLivePlayer;
    //直播连麦音视频view
    private TXCloudVideoView mTRTCVideoView;
    /**
     * Overlay placed at the bottom at a quarter of this view's size when both anchor streams,
     * screen share and camera, are shown at once.
     */
    private TXCloudVideoView mTRTCVideoSmallView;
    /**
     * Shows the local camera preview while in TRTC live mode.
     */
    private TXCloudVideoView mTRTCLocalVideoView;
    // 视频播放view
    private TXCloudVideoView mCloudVideoView;
    // 播放器全屏控制
    private LPControllerFullScreen mFullScreenController;
    // 播放器小窗控制
    private LPControllerWindow mWindowController;
    // 点播拉流
    private TXVodPlayer mVodPlayer;
    // 当前用户id
    private String mUserID;
    // 当前房间id
    private String mRoomId;
    // 主播id
    private String mAnchorID;
    /**
     * The anchor publishes under this id unchanged; viewers append "_client_" and their user id in
     * initTRTC.
     */
    private String mStreamId;
    private int mCodeRate;
    // 直播拉流配置文件
    private TXLivePlayConfig mLivePlayConfig;
    /**
     * Created with the on-demand player in initVodPlayer; caches up to 5 items under the app's
     * external files dir when that dir exists.
     */
    private TXVodPlayConfig mVodPlayConfig;
    // 当前视频播放地址是否是多清晰度/多码率
    private boolean mIsMultiBitrateStream;
    /**
     * Host callbacks; onClickBack and onClickConnect call it without a null check, so it must be
     * set before the controllers are used.
     */
    private OnLivePlayerViewCallback mPlayerViewCallback;
    /**
     * Serves only as the source of child views; each child is detached from it in initView and
     * re-added directly to this view.
     */
    private ViewGroup mRootView;
    private View mNoLiveBg;
    /**
     * Danmaku texts keyed by playback second, supplied by initDanMu; updateVideoProgress looks up
     * the current second and comonDanmu posts the entries.
     */
    private Map<Integer, ArrayList<String>> mDanMap;
    private Context mContext;
    /**
     * Shared TRTC instance fetched in initTRTC; it stays null until initWatch or initAnchorMode
     * has run.
     */
    private TRTCCloud mTRTCCloud;
    /**
     * Rebuilt on each initTRTC call; initAnchorMode and enterTRTCRoom pass it to enterRoom.
     */
    private TRTCCloudDef.TRTCParams mTRTCParams;
    /**
     * Filled and pushed only in anchor mode; its mixUsers is pointed at mMixUsers before every
     * push.
     */
    private TRTCCloudDef.TRTCTranscodingConfig mTransConfig = new TRTCCloudDef.TRTCTranscodingConfig();
    /**
     * Users in the anchor's mix; after every add or remove, each user's list index becomes its
     * zOrder.
     */
    private ArrayList<TRTCCloudDef.TRTCMixUser> mMixUsers = new ArrayList<>();
    /**
     * Play mode code: 1 portrait window, 2 landscape full screen, 4 and 5 the reverse
     * orientations; it is updated at the end of onSwitchPlayMode.
     */
    private int mCurrentPlayMode = 1;
    /**
     * Play state code as used by updatePlayState: 1 playing, 2 paused, 3 loading, 4 ended, 5
     * stream disconnected.
     */
    private int mCurrentPlayState = 1;
    /**
     * Current mute flag; onToggleMute flips it only when the toggle comes from the user (from ==
     * true).
     */
    private boolean isMute = false;
    /**
     * Play type 1 sends controller actions to mVodPlayer, and 2 sends them to mLivePlayer or the
     * TRTC room.
     */
    private int mCurrentPlayType = 2; //默认直播，点播自己设置
    /**
     * Live mode 1 pulls the stream with TXLivePlayer and 2 shows the TRTC room; setLiveMode
     * switches between them.
     */
    private int mCurrentLiveMode = 1;
    /**
     * Set by updateConnectStatus; onClickConnect asks to connect at 1 and leaves the room at 2 or
     * 3.
     */
    private int mCurrentConnectStatus = 1;
    private boolean isAnchorMode; // 标记是否是主播
    /**
     * Once liveFinished sets this, live play-state changes are still stored but no longer reach
     * the controllers.
     */
    private boolean isFinish = false; // 直播结束
    /**
     * Last second value seen by updateVideoProgress; 0 means no progress yet, and stopPlay resets
     * it to 0 when on-demand play ends.
     */
    private int playSecond = 0;
    /**
     * Counts the anchor video streams (screen share or camera) now shown; the second one to arrive
     * opens the small overlay.
     */
    private int windowCount = 0;
    /**
     * Set by the host; on API levels up to LOLLIPOP, full screen uses windowHeight as the width
     * and windowWith + 1 as the height.
     */
    public int windowHeight;
    public int windowWith;
    /**
     * Last anchor frame size seen by onRenderVideoFrame; a change resizes the mix output and
     * pushes the mix config again.
     */
    private int anchorFrameWidth;
    private int anchorFrameHeight;

    /**
     * All three constructors delegate to initView, so a view built in code or inflated from XML
     * gets the same children.
     */
    public LivePlayerView(Context context) {
        super(context);
        initView(context);
    }

    public LivePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LivePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Proxy handed to the danmaku context together with BackgroundCacheStuffer; both hooks leave
     * the danmaku and its cache unchanged.
     */
    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {
        @Override
        public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {
            if (danmaku.text instanceof Spanned) { // 根据你的条件检查是否需要需要更新缓存
            }
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
        }
    };

    /**
     * Inflates the layout, moves its children into this view in draw order (video views, TRTC
     * views, placeholder, danmaku, then controller), wires both controllers to mControllerCallback
     * and prepares the danmaku layer. The posted runnable waits until the view is attached, by
     * which time the parent has assigned layout params; in the constructor getLayoutParams() is
     * not yet set.
     */
    private void initView(Context context) {
        mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        mContext = context;
        // Inflated with a null parent, so the root's own layout attributes are not applied; only
        // its children are used.
        mRootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_live_player, null);
        mCloudVideoView = mRootView.findViewById(R.id.lv_cloud_video_view);
        mTRTCVideoView = mRootView.findViewById(R.id.lv_trtc_video_view);
        mTRTCVideoSmallView = mRootView.findViewById(R.id.lv_trtc_small_video_view);
        mTRTCLocalVideoView = mRootView.findViewById(R.id.lv_trtc_local_video_view);
        mNoLiveBg = mRootView.findViewById(R.id.lv_controller_no_living_bg);
        mFullScreenController = mRootView.findViewById(R.id.lv_full_screen_controller);
        mWindowController = mRootView.findViewById(R.id.lv_window_controller);
        mDanmakuView = mRootView.findViewById(R.id.lv_player_danmu);
        mVodControllerWindowParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mVodControllerFullScreenParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        removeAllViews();
        // Each child must leave the inflated root before addView below, because a view that
        // already has a parent cannot be added again.
        mRootView.removeView(mCloudVideoView);
        mRootView.removeView(mFullScreenController);
        mRootView.removeView(mWindowController);
        mRootView.removeView(mTRTCVideoView);
        mRootView.removeView(mTRTCVideoSmallView);
        mRootView.removeView(mTRTCLocalVideoView);
        mRootView.removeView(mNoLiveBg);
        mRootView.removeView(mDanmakuView);
        // Later additions draw above earlier ones, so the video sits at the bottom and the
        // controller ends on top.
        addView(mCloudVideoView);
        addView(mTRTCVideoView);
        addView(mTRTCVideoSmallView);
        addView(mTRTCLocalVideoView);
        addView(mNoLiveBg);
        // isAnchorMode is still false while the constructor runs, so the danmaku view is always
        // added here.
        if (!isAnchorMode) {
            addView(mDanmakuView);
        }
        mWindowController.setCallback(mControllerCallback);
        mFullScreenController.setCallback(mControllerCallback);
        // mCurrentPlayMode is 1 at construction, so only the window controller is added now;
        // onSwitchPlayMode swaps controllers later.
        if (mCurrentPlayMode == 2) { // 设置全屏
            addView(mFullScreenController);
            mFullScreenController.hide();
        } else if (mCurrentPlayMode == 1) { // 默认为小屏
            addView(mWindowController);
            mWindowController.hide();
        }
        initDanmaku();
        post(new Runnable() {
            @Override
            public void run() {
                // Only window-mode params are saved, so returning from full screen restores the
                // size the parent first gave.
                if (mCurrentPlayMode == 1) {
                    mLayoutParamWindowMode = getLayoutParams();
                }
                try {
                    // Reflection keeps the full-screen params the same class as the parent's
                    // params; if it throws, the field stays null and full-screen switches stop
                    // early.
                    Constructor constructor = getLayoutParams().getClass().getDeclaredConstructor(int.class, int.class);
                    mLayoutParamFullScreenMode = (ViewGroup.LayoutParams) constructor.newInstance(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Configures a stroked, right-to-left danmaku context with at most 7 scrolling lines, overlap
     * prevention for scrolling and top items, 1.2x speed and 1.5x text. It prepares the view with
     * an empty parser, so items arrive only through addDanmu. Drawing starts once prepared()
     * fires, but the view stays hidden until onDanmuToggle shows it.
     */
    private void initDanmaku() {
        // 是否显示多少行弹幕
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 7); // 滚动弹幕最大显示7行
        //设置防弹幕重叠，null为允许重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);
        mDanmakuContext = DanmakuContext.create();
        // Text scale 1.5 and margin 20 are the window-mode values; onSwitchPlayMode sets 2.0 and
        // 40 in full screen and restores these on return.
        mDanmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f)
                .setScaleTextSize(1.5f)
                .setCacheStuffer(new BackgroundCacheStuffer(), mCacheStufferAdapter)  // 图文混排使用SpannedCacheStuffer
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair)
                .setDanmakuMargin(20);// 设置弹幕间的距离
        if (mDanmakuView != null) {
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void prepared() {
                    mDanmakuView.start();
                }

                @Override
                public void updateTimer(DanmakuTimer timer) {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                }

                @Override
                public void drawingFinished() {

                }
            });
            // The parser returns an empty Danmakus list, so nothing is preloaded.
            mDanmakuView.prepare(new BaseDanmakuParser() {

                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            }, mDanmakuContext);
            mDanmakuView.enableDanmakuDrawingCache(true);
            // Hidden until the user turns danmaku on through the controller.
            mDanmakuView.hide();
        }
    }

    /**
     * Creates the live player once; later calls return early, which is why onRefresh and
     * onSwitchResolution null the field first to force a new player. It uses a retry count of 10
     * and a retry interval of 30, takes render mode and hardware decoding from
     * LivePlayerGlobalConfig, and sends events to onPlayEvent(int, Bundle).
     */
    private void initLivePlayer(Context context) {
        if (mLivePlayer != null) {
            return;
        }
        mLivePlayer = new TXLivePlayer(context);
        LivePlayerGlobalConfig config = LivePlayerGlobalConfig.getInstance();
        mLivePlayConfig = new TXLivePlayConfig();
        mLivePlayConfig.setConnectRetryCount(10);
        mLivePlayConfig.setConnectRetryInterval(30);
        mLivePlayer.setConfig(mLivePlayConfig);
        mLivePlayer.setRenderMode(config.renderMode);
        mLivePlayer.setRenderRotation(0);
        mLivePlayer.setPlayListener(this);
        mLivePlayer.enableHardwareDecode(config.enableHWAcceleration);
    }

    public void setPlayerViewCallback(OnLivePlayerViewCallback callback) {
        mPlayerViewCallback = callback;
    }

    /**
     * Each text setter updates both controllers, so whichever one is attached shows the current
     * value.
     */
    public void setTitle(String title) {
        mWindowController.setTitle(title);
        mFullScreenController.setTitle(title);
    }

    /**
     * Likes go through formatNum, so 12345 is shown as 1.2w.
     */
    public void setLikes(long likes) {
        mWindowController.setLikes(formatNum(likes));
        mFullScreenController.setLikes(formatNum(likes));
    }

    public void setRecTag() {
        mWindowController.setRecTag();
        mFullScreenController.setRecTag();
    }

    /**
     * Maps play mode to the requested orientation: 1 portrait, 2 landscape, 4 reverse portrait, 5
     * reverse landscape; other values leave the orientation unchanged. mContext must be an
     * Activity, or the cast throws.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void rotateScreenOrientation(int playMode) {
        switch (playMode) {
            case 1:
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 2:
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 4:
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case 5:
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            default:
                break;
        }
    }

    /**
     * Starts live viewing: it stores the ids, creates the pull player if needed, chooses RTMP or
     * FLV from the URL and starts pulling into mCloudVideoView. It then prepares viewer TRTC
     * params so that setLiveMode(2) can enter the room later. roomId must parse as an int, because
     * initTRTC calls Integer.parseInt on it.
     */
    public void initWatch(String url, String userID, String roomId, String mAnchorID, String mStreamId, int mCodeRate) {
        mWindowController.start();
        mFullScreenController.start();
        mCurrentUrl = url;
        mCurrentPlayType = 2;
        mFullScreenController.playType(mCurrentPlayType);
        mWindowController.playType(mCurrentPlayType);
        mUserID = userID;
        mRoomId = roomId;
        this.mAnchorID = mAnchorID;
        this.mStreamId = mStreamId;
        this.mCodeRate = mCodeRate;
        initLivePlayer(getContext());
        mLivePlayer.setPlayerView(mCloudVideoView);
        int type  = getPlayType(mCurrentUrl);
        mLivePlayer.startPlay(mCurrentUrl,type);
        // initTRTC runs last because it reads mUserID, mRoomId and mStreamId, which are set above.
        initTRTC();
    }

    /**
     * Anchor path: no pull player is created. TRTC is set up with mix transcoding, the local
     * preview replaces mCloudVideoView, and the room is entered at once. isAnchorMode must be set
     * before initTRTC, which branches on it to fill the mix config and register the frame
     * listener.
     */
    public void initAnchorMode(String userID, String roomId, String mAnchorID, String mStreamId, int mCodeRate) {
        isAnchorMode = true;
        this.mAnchorID = mAnchorID;
        this.mStreamId = mStreamId;
        this.mUserID = userID;
        this.mRoomId = roomId;
        this.mCodeRate = mCodeRate;
        mWindowController.start();
        mFullScreenController.start();
        mWindowController.anchorMode();
        mFullScreenController.anchorMode();
        initTRTC();
        mCloudVideoView.setVisibility(GONE);
        mTRTCLocalVideoView.setVisibility(VISIBLE);
        // Live mode 2 makes pause, resume and mute act on TRTC instead of mLivePlayer.
        mCurrentLiveMode = 2;
        mTRTCCloud.startLocalAudio();
        mTRTCCloud.startLocalPreview(false, mTRTCLocalVideoView);
        mTRTCCloud.enterRoom(mTRTCParams, TRTCCloudDef.TRTC_APP_SCENE_LIVE);
    }

    /**
     * Plays an on-demand URL: play type 1 is set first so controller actions go to mVodPlayer, and
     * the player is created once and started with autoplay.
     */
    public void initVodWatch(String url) {
        mCurrentPlayType = 1;
        mWindowController.start();
        mFullScreenController.start();
        initVodPlayer(getContext());
        mCurrentUrl = url;
        mVodPlayer.setPlayerView(mCloudVideoView);
        playVodURL(mCurrentUrl);
        mFullScreenController.playType(mCurrentPlayType);
        mWindowController.playType(mCurrentPlayType);
    }

    /**
     * A null or empty URL returns without playing. A URL containing .m3u8 marks the stream as
     * multi-bitrate.
     */
    private void playVodURL(String url) {
        if (url == null || "".equals(url)) {
            return;
        }
        if (url.contains(".m3u8")) {
            mIsMultiBitrateStream = true;
        }
        if (mVodPlayer != null) {
            // With autoplay on, startPlay begins as soon as the player is ready, and
            // PLAY_EVT_VOD_PLAY_PREPARED then sets state 1.
            mVodPlayer.setAutoPlay(true);
            mVodPlayer.startPlay(url);
        }
    }

    /**
     * Creates the on-demand player once; later calls keep the existing instance and config. The
     * cache goes to txcache under getExternalFilesDir and is skipped when that dir is null. Up to
     * 5 items are cached, retries match the live player, and hardware decoding is off.
     */
    private void initVodPlayer(Context context) {
        if (mVodPlayer != null) {
            return;
        }
        mVodPlayer = new TXVodPlayer(context);
        mVodPlayConfig = new TXVodPlayConfig();
        File sdcardDir = context.getExternalFilesDir(null);
        if (sdcardDir != null) {
            mVodPlayConfig.setCacheFolderPath(sdcardDir.getPath() + "/txcache");
        }
        mVodPlayConfig.setMaxCacheItems(5);
        mVodPlayConfig.setConnectRetryCount(10);
        mVodPlayConfig.setConnectRetryInterval(30);
        mVodPlayer.setConfig(mVodPlayConfig);
        mVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        mVodPlayer.setVodListener(this);
        mVodPlayer.enableHardwareDecode(false);
    }

    /**
     * Builds room params from mUserID and mRoomId with a userSig from GenerateTestUserSig, and
     * fetches the shared TRTCCloud. As anchor it publishes under mStreamId, fills a 1920x1080,
     * 2000 bitrate, 30 fps mix config listing itself as the first mix user, and registers a frame
     * listener. As viewer the stream id becomes mStreamId + "_client_" + mUserID, so s1 and u9
     * give "s1_client_u9". Room events are forwarded to onEnterRoom, onUserEnter, onUserExit and
     * onUserVideoAvailable.
     */
    private void initTRTC() {
        mTRTCParams = new TRTCCloudDef.TRTCParams();
        mTRTCParams.sdkAppId = LiteAV.SDK_APP_ID; //应用id
        mTRTCParams.userId = mUserID; //用户id
        // Throws NumberFormatException if mRoomId is not a decimal int.
        mTRTCParams.roomId = Integer.parseInt(mRoomId); //房间号
        mTRTCParams.userSig = GenerateTestUserSig.genTestUserSig(mUserID); //用户暗号
        if (isAnchorMode) { //主播
            mTRTCParams.streamId = mStreamId;
            mTransConfig.bizId = getContext().getResources().getInteger(R.integer.lv_bizid);
            mTransConfig.appId = LiteAV.SDK_APP_ID;

            mTransConfig.audioBitrate = 64;
            mTransConfig.audioChannels = 2;
            mTransConfig.audioSampleRate = 48000;

            mTransConfig.videoWidth = 1920;
            mTransConfig.videoHeight = 1080;
            mTransConfig.videoBitrate = 2000;
            mTransConfig.videoFramerate = 30;
            mTransConfig.videoGOP = 3;
            TRTCCloudDef.TRTCMixUser mixUser = new TRTCCloudDef.TRTCMixUser();
            // Every mix user gets width and height 0, here and in mixStream.
            mixUser.height = 0;
            mixUser.width = 0;
            mixUser.roomId = mRoomId;
            mixUser.userId = mUserID;
            // Each anchor-mode call of initTRTC appends another entry for this user to the shared
            // list.
            mMixUsers.add(mixUser);
        } else {
            mTRTCParams.streamId = mStreamId + "_client_" + mUserID;
        }
        mTRTCParams.role = 20;

        mTRTCCloud = TRTCCloud.sharedInstance(mContext.getApplicationContext());
        //设置视频预览画面的填充模式，默认的模式是 TRTCVideoFillMode_Fill （铺满屏幕模式）
        mTRTCCloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);

        if (isAnchorMode) {
            // The listener is keyed on mUserID without its first seven characters, and
            // onRenderVideoFrame compares against the same substring, so mUserID needs at least
            // seven characters.
            mTRTCCloud.setRemoteVideoRenderListener(mUserID.substring(7),
                    TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_I420, TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_BYTE_ARRAY, new TRTCCloudListener.TRTCVideoRenderListener() {
                        @Override
                        public void onRenderVideoFrame(String s, int i, TRTCCloudDef.TRTCVideoFrame trtcVideoFrame) {

                            LivePlayerView.this.onRenderVideoFrame(s, trtcVideoFrame);
                        }
                    });

        }

        // Each callback forwards to a public method of this view, so the room logic can be
        // followed below.
        mTRTCCloud.setListener(new TRTCCloudListener() {
            @Override
            public void onEnterRoom(long result) {
                // 用户进入房间回调
                LivePlayerView.this.onEnterRoom();
            }

            @Override
            public void onRemoteUserEnterRoom(String s) {
                // 用户新主播
                LivePlayerView.this.onUserEnter(s);
            }

            @Override
            public void onRemoteUserLeaveRoom(String s, int i) {
                // 用户离开
                LivePlayerView.this.onUserExit(s, i);
            }

            @Override
            public void onUserVideoAvailable(String s, boolean b) {
                LivePlayerView.this.onUserVideoAvailable(s, b);
            }
        });
    }


    /**
     * Switches between pulling the stream (1) and the TRTC room (2); a repeated mode returns
     * early. Leaving mode 1 pauses the pull player and enters the room with local audio and
     * preview. Any other current mode exits the room, resumes pulling and hides the TRTC views.
     * initWatch must have run first, because both mLivePlayer and mTRTCCloud are used.
     */
    public void setLiveMode(int mode) {
        if (mCurrentLiveMode == mode) {
            return;
        }
        if (mCurrentLiveMode == 1) { // 正常模式
            mLivePlayer.pause();
            mCloudVideoView.setVisibility(GONE);
            mTRTCLocalVideoView.setVisibility(VISIBLE);
            enterTRTCRoom();
        } else {
            mTRTCCloud.exitRoom();
            mLivePlayer.resume();
            mCloudVideoView.setVisibility(VISIBLE);
            mTRTCLocalVideoView.setVisibility(GONE);
            mTRTCVideoSmallView.setVisibility(GONE);
        }
        mWindowController.liveMode(mode);
        mFullScreenController.liveMode(mode);
        mCurrentLiveMode = mode;
    }

    /**
     * Local audio and preview start before enterRoom, the same order as initAnchorMode, using the
     * params from initTRTC.
     */
    private void enterTRTCRoom() {
        mTRTCCloud.startLocalAudio();
        mTRTCCloud.startLocalPreview(false, mTRTCLocalVideoView);
        mTRTCCloud.enterRoom(mTRTCParams, TRTCCloudDef.TRTC_APP_SCENE_LIVE);
    }

    /**
     * Single handler for both controllers; switchPlayMode also calls into it, so host and
     * controller switches share one path.
     */
    private IControllerCallback mControllerCallback = new IControllerCallback() {
        @Override
        public void onBackPressed(int playMode) {

        }

        // A mode equal to the current one returns early. Modes 2 and 5 set the window's
        // full-screen flag, swap in the full-screen controller, give this view MATCH_PARENT
        // params, raise danmaku to scale 2.0 and margin 40, rotate, and tell the host. Modes 1 and
        // 4 undo each step using the saved window params. Any other mode changes only the window
        // flag and mCurrentPlayMode.
        @Override
        public void onSwitchPlayMode(final int mode, int playSpeed) {
            if (mCurrentPlayMode == mode) {
                return;
            }
            if (mode == 2 || mode == 5) {
                fullScreen(true);
                if (mDanmakuView != null) {
                    // The controllers' danmaku button follows whether the danmaku view is
                    // currently on screen.
                    mWindowController.setDanmuBackGround(mDanmakuView.isShown());
                    mFullScreenController.setDanmuBackGround(mDanmakuView.isShown());
                }
            } else {
                fullScreen(false);
                if (mDanmakuView != null) {
                    mWindowController.setDanmuBackGround(mDanmakuView.isShown());
                    mFullScreenController.setDanmuBackGround(mDanmakuView.isShown());
                }
            }

            if (mode == 2 || mode == 5) {
                if (mLayoutParamFullScreenMode == null)
                    return;
                // Both controllers are removed first, so the swap works whichever one is attached.
                removeView(mWindowController);
                removeView(mFullScreenController);
                addView(mFullScreenController, mVodControllerFullScreenParams);

                // Above LOLLIPOP the reflected MATCH_PARENT params are used; otherwise
                // LinearLayout params are built from windowHeight and windowWith.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    setLayoutParams(mLayoutParamFullScreenMode);
                } else {
                    setLayoutParams(new LinearLayout.LayoutParams(windowHeight, windowWith + 1));
                }
                if (mDanmakuView != null) {
                    mDanmakuView.getConfig().setScaleTextSize(2.0f);
                    mDanmakuView.getConfig().setDanmakuMargin(40);
                }
                rotateScreenOrientation(mode);
                if (mPlayerViewCallback != null) {
                    mPlayerViewCallback.onStartFullScreenPlay(playSpeed);
                }
            } else if (mode == 1 || mode == 4) {
                // Without saved window params the switch stops here, leaving mCurrentPlayMode as
                // it was.
                if (mLayoutParamWindowMode == null)
                    return;
                removeView(mFullScreenController);
                removeView(mWindowController);
                addView(mWindowController, mVodControllerWindowParams);
                setLayoutParams(mLayoutParamWindowMode);
                if (mDanmakuView != null) {
                    mDanmakuView.getConfig().setScaleTextSize(1.5f);
                    mDanmakuView.getConfig().setDanmakuMargin(20);
                }
                rotateScreenOrientation(mode);
                if (mPlayerViewCallback != null) {
                    mPlayerViewCallback.onStopFullScreenPlay(playSpeed);
                }
            }
            mCurrentPlayMode = mode;
        }

        // On-demand playback always pauses. Live playback pauses only when pulling (live mode 1);
        // in TRTC mode nothing pauses and the state stays unchanged.
        @Override
        public void onPause() {
            if (mCurrentPlayType == 1) {
                mVodPlayer.pause();
                updatePlayState(2);
            } else {
                if (mCurrentLiveMode == 1) {
                    mLivePlayer.pause();
                    updatePlayState(2);
                }
            }

        }

        @Override
        public void onResume() {
            if (mCurrentPlayState == 4) { // 如果已经播放完毕，需要再次恢复重新播放
                // From state 4, only on-demand replays; for live, the state is simply set to 1
                // below without restarting.
                if (mCurrentPlayType != 2) {
                    playVodURL(mCurrentUrl);
                }
            } else if (mCurrentPlayState == 2) { //暂停才需要resume
                if (mCurrentPlayType == 1) {
                    if (mVodPlayer != null) {
                        mVodPlayer.resume();
                    }
                } else {
                    if (mLivePlayer != null) {
                        mLivePlayer.resume();
                    }
                }
            }
            // The state becomes 1 in every branch, including those that resume nothing.
            updatePlayState(1);
        }

        @Override
        public void onSeekTo(int time) {
            // Seeking applies only to on-demand play; live ignores it. This int overload and the
            // float one below both pass their value straight to seek.
            if (mCurrentPlayType == 1) {
                if (mVodPlayer != null) {
                    mVodPlayer.seek(time);
                }
            }
        }

        @Override
        public void onSnapshot() {

        }

        @Override
        public void onSeekTo(float position) {
            if (mCurrentPlayType == 1) {
                if (mVodPlayer != null) {
                    mVodPlayer.seek(position);
                }
            }
        }

        @Override
        public void onDanmuToggle(boolean isOn) {
            if (isOn) {
                mDanmakuView.show();
            } else {
                mDanmakuView.hide();
            }
        }

        // from is true for a user toggle and false for a re-apply. A toggle sends the opposite of
        // isMute and then flips it; a re-apply sends isMute unchanged, as onRefresh does after
        // rebuilding a player. The target is the on-demand player, the pull player in live mode 1,
        // or all remote TRTC audio otherwise.
        @Override
        public void onToggleMute(boolean from) {
            if (mCurrentPlayType == 1) {
                mVodPlayer.setMute(from ? !isMute : isMute);
            } else {
                if (mCurrentLiveMode == 1) {
                    mLivePlayer.setMute(from ? !isMute : isMute);
                } else {
                    mTRTCCloud.muteAllRemoteAudio(from ? !isMute : isMute);
                }
            }
            if (from) {
                isMute = !isMute;
            }
            mWindowController.setMute(isMute);
            mFullScreenController.setMute(isMute);
        }

        // For live, the old player is stopped and dropped so initLivePlayer builds a fresh one,
        // then pulling restarts from mCurrentUrl; for on-demand, the URL is replayed on the
        // existing player. Mute is re-applied afterwards so the restarted player matches isMute.
        @Override
        public void onRefresh() {
            if (mLivePlayer != null && mCurrentPlayType == 2) {
                mLivePlayer.stopPlay(true);
                mLivePlayer = null;
                initLivePlayer(getContext());
                int type = getPlayType(mCurrentUrl);
                mLivePlayer.setPlayerView(mCloudVideoView);
                mLivePlayer.startPlay(mCurrentUrl, type);
            }
            if (mVodPlayer != null && mCurrentPlayType == 1) {
                playVodURL(mCurrentUrl);
            }
            onToggleMute(false);
        }

        @Override
        public void onQualityChange(TCVideoQuality item) {

        }

        // Replaces mCurrentUrl with the chosen address and restarts play exactly as onRefresh
        // does, so later refreshes also use the new address.
        @Override
        public void onSwitchResolution(String hD) {
            mCurrentUrl = hD;
            if (mLivePlayer != null && mCurrentPlayType == 2) {
                mLivePlayer.stopPlay(true);
                mLivePlayer = null;
                initLivePlayer(getContext());
                int type = getPlayType(mCurrentUrl);
                mLivePlayer.setPlayerView(mCloudVideoView);
                mLivePlayer.startPlay(mCurrentUrl, type);
            }
            if (mVodPlayer != null && mCurrentPlayType == 1) {
                playVodURL(mCurrentUrl);
            }
            onToggleMute(false);
        }

        @Override
        public void onSpeedChange(float speedLevel) {

        }

        // In state 4 (ended) or 5 (disconnected) a tap restarts through onRefresh. Otherwise it
        // flips between pause and resume and sends the player's resulting isPlaying() to both
        // controllers. For on-demand play, danmaku pause and resume with the video; for live, they
        // keep scrolling.
        @Override
        public void onTogglePlay() {
            if (mCurrentPlayType == 1) {

                if (mCurrentPlayState == 4 || mCurrentPlayState == 5) {
                    onRefresh();
                } else {
                    if (mVodPlayer.isPlaying()) {
                        mVodPlayer.pause();
                        if (mDanmakuView != null) {
                            mDanmakuView.pause();
                        }
                    } else {
                        mVodPlayer.resume();
                        if (mDanmakuView != null) {
                            mDanmakuView.resume();
                        }
                    }
                    mWindowController.setIsPlaying(mVodPlayer.isPlaying());
                    mFullScreenController.setIsPlaying(mVodPlayer.isPlaying());
                }
            } else {
                if (mCurrentPlayState == 4 || mCurrentPlayState == 5) { // 已结束或出错时重新拉流
                    onRefresh();
                } else {
                    if (mLivePlayer.isPlaying()) {
                        mLivePlayer.pause();
                    } else {
                        mLivePlayer.resume();
                    }
                    mWindowController.setIsPlaying(mLivePlayer.isPlaying());
                    mFullScreenController.setIsPlaying(mLivePlayer.isPlaying());
                }
            }
        }

        @Override
        public void onResumeLive() {

        }

        @Override
        public void onHWAccelerationToggle(boolean hwAccelerationIsOn) {

        }

        @Override
        public void onMirrorToggle(boolean isMirror) {

        }

        @Override
        public void onClickBack() { // 返回
            mPlayerViewCallback.onClickSmallReturnBtn();
        }

        @Override
        public void onFloatPositionChange(int xpos, int ypos) {
        }

        // At status 1 the host is asked to connect (2). At 2 or 3 this view first returns to
        // stream pulling through setLiveMode(1) and then tells the host (1). Other statuses do
        // nothing.
        @Override
        public void onClickConnect() {
            // 点击连麦
            if (mCurrentConnectStatus == 1) {
                mPlayerViewCallback.onClickConnect(2);
            } else if (mCurrentConnectStatus == 2 || mCurrentConnectStatus == 3) {
                setLiveMode(1);
                mPlayerViewCallback.onClickConnect(1);
            }
        }

        @Override
        public void toggleNoLiveBg(boolean live) {
            mNoLiveBg.setVisibility(live ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onChangeDisplay(int type) {
            // 改变显示样式
            mWindowController.setDisPlay(type);
            mFullScreenController.setDisPlay(type);
        }
    };

    protected int getPlayType(String url) {
        int type = TXLivePlayer.PLAY_TYPE_LIVE_RTMP;
        if (url.startsWith("rtmp://")) {
            type = TXLivePlayer.PLAY_TYPE_LIVE_RTMP;
        } else if ((url.startsWith("http://") || url.startsWith("https://"))
                && url.contains(".flv")) {
            type = TXLivePlayer.PLAY_TYPE_LIVE_FLV;
        }
        return type;
    }


    /**
     * Adds or clears FLAG_FULLSCREEN on the Activity window; does nothing when the context is not
     * an Activity.
     */
    private void fullScreen(boolean fullscreen) {
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (fullscreen) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Leaves the room, stops both players, then releases the danmaku view and sets it to null;
     * liveFinished also calls this.
     */
    public void destroy() {
        if (mTRTCCloud != null) {
            mTRTCCloud.exitRoom();
        }
        if (mLivePlayer != null) {
            mLivePlayer.stopPlay(true);
        }
        if (mVodPlayer != null) {
            mVodPlayer.stopPlay(true);
        }
        if (mDanmakuView != null) {
            mDanmakuView.release();
            mDanmakuView = null;
        }
    }

    /**
     * Stores the state and forwards it to both controllers, through the on-demand method for play
     * type 1 and the live method otherwise; after liveFinished, live states are stored but not
     * shown.
     */
    private void updatePlayState(int state) {
        mCurrentPlayState = state;
        if (mCurrentPlayType == 1) {
            mWindowController.updateVodPlayState(state);
            mFullScreenController.updateVodPlayState(state);
        } else {
            if (!isFinish) {
                mWindowController.updatePlayState(state);
                mFullScreenController.updatePlayState(state);
            }
        }
    }

    /**
     * Stops only the player that matches mCurrentPlayType. For live, the listener is removed first
     * so no further events arrive, and the video view is detached. For on-demand, playSecond
     * resets so danmaku timing restarts, and both controllers show the end-of-video text.
     */
    private void stopPlay() {
        if (mLivePlayer != null && mCurrentPlayType == 2) {
            mLivePlayer.setPlayListener(null);
            mLivePlayer.stopPlay(false);
            mCloudVideoView.removeVideoView();
        }
        if (mVodPlayer != null && mCurrentPlayType == 1) {
            mVodPlayer.stopPlay(true);
            playSecond = 0;
            mWindowController.VideoFinish(getResources().getString(R.string.lv_video_end_tips));
            mFullScreenController.VideoFinish(getResources().getString(R.string.lv_video_end_tips));
        }
    }

    /**
     * Host lifecycle pause: pauses the pull player only in live mode 1, the on-demand player only
     * for play type 1, and the danmaku view only once prepared. The TRTC room keeps running.
     */
    public void pause() {
        if (mLivePlayer != null && mCurrentPlayType == 2 && mCurrentLiveMode == 1)
            mLivePlayer.pause();
        if (mTRTCCloud != null && mCurrentPlayType == 2) {
            if (mCurrentLiveMode != 1) {
            }
        }
        if (mVodPlayer != null && mCurrentPlayType == 1)
            mVodPlayer.pause();
        if (mDanmakuView != null && mDanmakuView.isPrepared())
            mDanmakuView.pause();

    }

    /**
     * Mirrors pause; the danmaku view resumes only if it is prepared and currently paused.
     */
    public void resume() {
        if (mLivePlayer != null && mCurrentPlayType == 2 && mCurrentLiveMode == 1) { // 正常直播
            mLivePlayer.resume();
        }
        if (mVodPlayer != null && mCurrentPlayType == 1)
            mVodPlayer.resume();
        if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
            mDanmakuView.resume();
        }
    }

    /**
     * Maps on-demand player events to play states: prepared and begin give 1, loading gives 3, end
     * gives 4 and stops play. Progress events update the controllers and drive timed danmaku. Any
     * negative event code takes the same path as the end event.
     */
    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
        if (event == TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED) {
            // 准备就绪
            updatePlayState(1);
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            // Both values are read from the bundle as milliseconds and passed on as longs.
            updateVideoProgress(param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS), param.getInt(TXLiveConstants.EVT_PLAY_DURATION_MS));
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
            updatePlayState(1);
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
            // 播放完毕
            updatePlayState(4);
            // State 4 is stored before stopPlay, so onTogglePlay and onResume see the video as
            // ended and restart it.
            stopPlay();
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_LOADING) {
            // 缓冲中
            updatePlayState(3);
        } else if (event < 0) {
            // 播放失败: stopped as at the end, so play starts the video again
            updatePlayState(4);
            stopPlay();
        }
    }

    /**
     * 添加弹幕
     *
     * @param text
     * @param self
     * @param isLive
     */
    public void addDanmu(String text, boolean self, boolean isLive) {
        // Creates a right-to-left item from the context's factory and returns quietly if the
        // factory gives null or the danmaku view was released. Each item is timed up to 1500 after
        // the view's current time, so a current time of 10000 plus a random 730 gives 10730, which
        // spreads bursts of messages apart.
        BaseDanmaku danmu = mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmu == null || mDanmakuView == null) {
            return;
        }
        danmu.text = text;
        // BackgroundCacheStuffer.measure overwrites this with 10 before drawing.
        danmu.padding = 5;
        danmu.priority = (byte) (self ? 1 : 0);  // 一定会显示, 一般用于本机发送的弹幕
        danmu.isLive = isLive;
        danmu.setTime(mDanmakuView.getCurrentTime() + (int) (Math.random() * 1500));
        // 8 dp before the context's scale is applied: 1.5 in window mode and 2.0 in full screen.
        danmu.textSize = SizeUtils.dp2px(mContext, 8);
        danmu.textColor = Color.WHITE;
        mDanmakuView.addDanmaku(danmu);
    }


    /**
     * Draws each danmaku over a translucent black box inset 2 px inside its painted bounds, with
     * stroke drawing turned off. Padding is forced to 10 before measuring so the box leaves room
     * around the text.
     */
    private static class BackgroundCacheStuffer extends SpannedCacheStuffer {  // 继承SpannedCacheStuffer,来实现自定义样式
        /**
         * One Paint is reused for every background, and its color is set again on each draw.
         */
        final Paint paint = new Paint();

        @Override
        public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
            danmaku.padding = 10;
            super.measure(danmaku, paint, fromWorkerThread);
        }

        @Override
        public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
            paint.setColor(0x1A000000);
            canvas.drawRect(left + 2, top + 2, left + danmaku.paintWidth - 2, top + danmaku.paintHeight - 2, paint);
        }

        @Override
        public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {  // 禁用描边绘制
        }
    }

    /**
     * Full-screen enter and leave pass on the speed given to onSwitchPlayMode; onClickConnect
     * receives 2 to request connecting and 1 after leaving the room.
     */
    public interface OnLivePlayerViewCallback {

        void onStartFullScreenPlay(int playSpeed);

        void onStopFullScreenPlay(int playSpeed);

        void onStartFloatWindowPlay();

        /**
         * 点击悬浮窗关闭按钮
         */
        void onClickFloatCloseBtn();

        /**
         * 点击小屏播放界面的返回按钮
         */
        void onClickSmallReturnBtn();

        void onClickConnect(int state);
    }

    /**
     * Maps live pull events to play states: prepared and begin give 1; loading, reconnect warnings
     * and progress give 3. A network disconnect stops play and sets 5. The end event stops play,
     * sets 4 and shows the event message as a toast. Here play stops before the state changes, the
     * reverse of the on-demand handler.
     */
    @Override
    public void onPlayEvent(int i, Bundle bundle) {
        if (i == TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED) {
            updatePlayState(1);
        } else if (i == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
            updatePlayState(1);
        } else if (i == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) { // 断流
            stopPlay();
            updatePlayState(5);
        } else if (i == TXLiveConstants.PLAY_EVT_PLAY_END) {
            stopPlay();
            updatePlayState(4);
            Toast.makeText(mContext, bundle.getString(TXLiveConstants.EVT_MSG), Toast.LENGTH_SHORT).show();
        } else if (i == TXLiveConstants.PLAY_EVT_PLAY_LOADING || i == TXLiveConstants.PLAY_WARNING_RECONNECT) {
            // 缓冲中
            updatePlayState(3);
        } else if (i == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            updatePlayState(3);
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {

    }

    @Override
    public void onNetStatus(TXVodPlayer player, Bundle bundle) {

    }

    @Override
    public void onStartLinkMic() {

    }

    public void onEnterRoom() {

    }

    /**
     * Every remote user who enters is added to the anchor's mix; for viewers, mixStream does
     * nothing.
     */
    public void onUserEnter(String userId) {
        mixStream(userId);
    }

    /**
     * Posts every text stored for the current playSecond as a non-self live danmaku; it runs on an
     * RxJava io thread, and updateVideoProgress checks that the entry exists first.
     */
    private void comonDanmu() {
        for (String s : mDanMap.get(playSecond)) {
            addDanmu(s, false, true);
        }
    }

    /**
     * Linear search by user id that returns null when no entry matches; TextUtils.equals also
     * matches two null ids.
     */
    private TRTCCloudDef.TRTCMixUser getMixUser(String userId) {
        for (TRTCCloudDef.TRTCMixUser user : mMixUsers) {
            if (TextUtils.equals(userId,user.userId)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Anchor only: removes the first mix user with this id, renumbers zOrder by list position and
     * pushes the config. With users [anchor, a, b], removing a leaves anchor at 0 and b at 1. An
     * id that is not in the list still triggers a push.
     */
    public void onUserExit(String userId, int reason) {
        if (isAnchorMode) {
            TRTCCloudDef.TRTCMixUser removeUser = null;
            for (TRTCCloudDef.TRTCMixUser user : mMixUsers) {
                if (TextUtils.equals(userId,user.userId)) {
                    removeUser = user;
                    break;
                }
            }
            if (removeUser != null) {
                mMixUsers.remove(removeUser);
            }
            for (int i = 0; i < mMixUsers.size(); i++) {
                mMixUsers.get(i).zOrder = i;
            }
            mTransConfig.mixUsers = mMixUsers;
            mTRTCCloud.setMixTranscodingConfig(mTransConfig);
        }
    }

    /**
     * 主播需要混流
     *
     * @param userId
     */
    private void mixStream(String userId) {
        // Anchor only: reuses the mix entry for userId or creates one, appends new entries at the
        // end, renumbers zOrder by position and pushes the whole config. The controllers' danmaku
        // option is turned off when the user is mAnchorID and on for anyone else.
        if (isAnchorMode) {
            TRTCCloudDef.TRTCMixUser user = getMixUser(userId);
            if (user == null) {
                user = new TRTCCloudDef.TRTCMixUser();
            }
            user.roomId = mRoomId;
            user.userId = userId;
            if (TextUtils.equals(userId ,mAnchorID)) {
                mFullScreenController.setDanmu(false);
                mWindowController.setDanmu(false);
            }else{
                mFullScreenController.setDanmu(true);
                mWindowController.setDanmu(true);
            }
            user.height = 0;
            user.width = 0;
            // This second lookup keeps a user who is already mixed from being listed twice.
            if (getMixUser(userId) == null) {
                mMixUsers.add(user);
            }
            for (int i = 0; i < mMixUsers.size(); i++) {
                mMixUsers.get(i).zOrder = i;
            }
            mTransConfig.mixUsers = mMixUsers;
            mTRTCCloud.setMixTranscodingConfig(mTransConfig);
        }
    }


    /**
     * Runs for each anchor frame from the render listener, but acts only when the size changes.
     * This includes the first frame, since both fields start at 0. A switch from 1280x720 to
     * 720x1280 sets videoWidth 720 and videoHeight 1280 once and pushes the mix again, not on
     * every frame.
     */
    public void onRenderVideoFrame(String userId, TRTCCloudDef.TRTCVideoFrame trtcVideoFrame) {
        if (TextUtils.equals(userId, mUserID.substring(7))) { // 主播
            if (anchorFrameHeight != trtcVideoFrame.height || anchorFrameWidth != trtcVideoFrame.width) {
                anchorFrameWidth = trtcVideoFrame.width;
                anchorFrameHeight = trtcVideoFrame.height;
                mTransConfig.videoHeight = anchorFrameHeight;
                mTransConfig.videoWidth = anchorFrameWidth;
                mixStream(userId);
            }
        }
    }

    /**
     * Handles the anchor's two streams, named "share-" or "video-" plus mAnchorID. The first to
     * appear fills mTRTCVideoView; when the second appears, the share takes the main view and the
     * camera a quarter-size overlay at the bottom. When a stream goes away its view stops, and if
     * one stream remains, the overlay grows to full size when the share left or hides when the
     * camera left. Every call ends by updating the mix.
     */
    public void onUserVideoAvailable(String userId, boolean isVideoAvailable) {
        if (isVideoAvailable && !TextUtils.isEmpty(userId)) {
            if (TextUtils.equals(userId ,"share-" + mAnchorID)) { // 共享屏幕
                windowCount++;
                if (windowCount == 1) {
                    mTRTCCloud.setRemoteViewFillMode(userId,
                            TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);
                    mTRTCCloud.startRemoteView(userId, mTRTCVideoView);
                } else {
                    mTRTCCloud.setRemoteViewFillMode(userId,
                            TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);
                    mTRTCCloud.startRemoteView(userId, mTRTCVideoView);
                    LayoutParams layoutParams = new LayoutParams(getWidth() / 4, getHeight() / 4);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    mTRTCVideoSmallView.setVisibility(VISIBLE);
                    mTRTCVideoSmallView.setLayoutParams(layoutParams);
                    // substring(5) keeps "-" plus the anchor id, so "share-" + id becomes "video-"
                    // + id.
                    mTRTCCloud.setRemoteViewFillMode("video" + userId.substring(5),
                            TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);
                    mTRTCCloud.startRemoteView("video" + userId.substring(5),
                            mTRTCVideoSmallView);
                }
            } else if (TextUtils.equals(userId,"video-" + mAnchorID)) { // 主画面
                windowCount++;
                if (windowCount == 1) {
                    mTRTCCloud.setRemoteViewFillMode(userId,
                            TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);
                    mTRTCCloud.startRemoteView(userId, mTRTCVideoView);
                } else {
                    // Same derivation in reverse: "video-" + id becomes "share-" + id, so the
                    // share stays in the main view.
                    mTRTCCloud.setRemoteViewFillMode("share" + userId.substring(5),
                            TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);
                    mTRTCCloud.startRemoteView("share" + userId.substring(5),
                            mTRTCVideoView);
                    LayoutParams layoutParams = new LayoutParams(getWidth() / 4, getHeight() / 4);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    mTRTCVideoSmallView.setVisibility(VISIBLE);
                    mTRTCVideoSmallView.setLayoutParams(layoutParams);
                    mTRTCCloud.setRemoteViewFillMode(userId,
                            TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);
                    mTRTCCloud.startRemoteView(userId, mTRTCVideoSmallView);
                }
            }
            // For any available user, local audio starts while local video is muted and the
            // preview stops.
            mTRTCCloud.startLocalAudio();
            mTRTCCloud.muteLocalVideo(true);
            mTRTCCloud.stopLocalPreview();

        } else {
            mTRTCCloud.stopRemoteView(userId);
            // Only ids containing video or share change the count; other users just have their
            // view stopped.
            if (userId.contains("video") || userId.contains("share")) {
                windowCount--;
                if (windowCount > 0) {
                    if (userId.
                            contains("share")) { // 屏幕分享
                        LayoutParams layoutParams = new LayoutParams(getWidth(), getHeight());
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        mTRTCVideoSmallView.setLayoutParams(layoutParams);
                    } else {
                        mTRTCVideoSmallView.setVisibility(GONE);
                    }
                }
            }
        }
        mixStream(userId);
    }

    @Override
    public void onSnapshotLocalView(Bitmap bitmap) {

    }

    @Override
    public void onMuteLocalAudio(boolean isMute) {

    }

    @Override
    public void onMuteLocalVideo(boolean hasVideo) {

    }

    @Override
    public void onAudioVolumeEvaluationChange(boolean isAllRemoteMuted) {

    }

    /**
     * Turns off the danmaku option on both controllers, as mixStream does when the anchor's own id
     * enters.
     */
    public void EnableDanMuFalse() {
        mFullScreenController.setDanmu(false);
        mWindowController.setDanmu(false);
    }

    public int getCurrentConnectStatus() {
        return mCurrentConnectStatus;
    }

    public int getCurrentPlayMode() {
        return mCurrentPlayMode;
    }

    public void updateAudienceNum(long num) {
        mWindowController.updateAudienceNum(formatNum(num));
        mFullScreenController.updateAudienceNum(formatNum(num));
    }

    /**
     * Below 10000 returns the plain number. From 10000 it divides by 10000, rounds down to one
     * decimal and appends "w", dropping a trailing .0: 12345 gives 1.2w, 19999 gives 1.9w and
     * 20000 gives 2w.
     */
    public String formatNum(long num) {
        String result = "" + num;
        if (num >= 10000) {
            BigDecimal temp = new BigDecimal(num);
            BigDecimal unit = new BigDecimal(10000);
            double quotient = temp.divide(unit, 1, BigDecimal.ROUND_FLOOR).doubleValue();
            if (quotient % 1 == 0) {
                result = (int) quotient + "w";
            } else {
                result = quotient + "w";
            }
        }
        return result;
    }

    /**
     * The stored status decides what onClickConnect does next; both controllers are updated to
     * match.
     */
    public void updateConnectStatus(int status) {
        mCurrentConnectStatus = status;
        mWindowController.updateConnectStatus(status);
        mFullScreenController.updateConnectStatus(status);
    }

    /**
     * Lets the host switch modes through the same path as a controller tap, using the mode codes
     * of onSwitchPlayMode.
     */
    public void switchPlayMode(int playMode, int playSpeed) {
        mControllerCallback.onSwitchPlayMode(playMode, playSpeed);
    }

    /**
     * Forwards progress to both controllers, then posts timed danmaku when the second value from
     * LiveTimeUtil.formattedSecondTime changes. The first progress event only moves playSecond
     * from 0 to 1 and posts nothing. After that, a change from 41 to 42 stores 42 and, if mDanMap
     * has texts for 42, hands them to comonDanmu once.
     */
    private void updateVideoProgress(long currentTime, long totalTime) {
        mWindowController.updateVideoProgress(currentTime, totalTime);
        mFullScreenController.updateVideoProgress(currentTime, totalTime);
        if (playSecond != 0) {
            if (playSecond != LiveTimeUtil.formattedSecondTime(currentTime)) {
                playSecond = LiveTimeUtil.formattedSecondTime(currentTime);
                if (mDanMap != null && mDanMap.get(playSecond) != null) {
                    Observable.just(true)
                            .subscribeOn(Schedulers.io())
                            .doOnNext(b -> {
                                comonDanmu();
                            })
                            .subscribe();
                }
            }
        } else {
            playSecond++;
        }
    }

    public void liveNotStart() {
        mFullScreenController.liveNotStart();
        mWindowController.liveNotStart();
    }


    /**
     * The map is kept by reference and read on every progress tick, keyed by second.
     */
    public void initDanMu(Map<Integer, ArrayList<String>> map) {
        mDanMap = map;
    }

    public void forbidConnect(boolean forbidConnect) {
        mWindowController.forbidConnect(forbidConnect);
        mFullScreenController.forbidConnect(forbidConnect);
    }

    public void setRecordMap(Map<String, String> map, String currentVideo) {
        mFullScreenController.setRecordMap(map, currentVideo);
        mWindowController.setRecordMap(map, currentVideo);
    }

    /**
     * isFinish is set before the controllers are told and the players are destroyed, so later live
     * state events no longer overwrite the finished screen.
     */
    public void liveFinished(String text) {
        isFinish = true;
        mWindowController.liveFinished(text);
        mFullScreenController.liveFinished(text);
        destroy();
    }

    public DanmakuView getmDanmakuView() {
        return mDanmakuView;
    }

    /**
     * Releases only the danmaku view and leaves the players and room running; addDanmu, pause and
     * resume check for null and then skip danmaku work.
     */
    public void desotrymDanmakuView(){
        if (mDanmakuView != null) {
            mDanmakuView.release();
            mDanmakuView = null;
        }
    }

}
