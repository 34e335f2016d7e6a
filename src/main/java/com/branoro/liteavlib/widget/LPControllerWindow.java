/*
 * Acts as the windowed player's control overlay. It inflates a fixed layout, routes every button
 * to its own onClick, and turns player events (live or VOD play state, progress, connect status,
 * live mode, anchor mode) into visibility and icon changes. User actions go out through the
 * IControllerCallback given to setCallback. A confirmed single tap toggles the top and bottom
 * bars, and a Runnable posted on the view's Handler hides them again after 7000 ms; dragging the
 * seek bar cancels that timer and freezes progress updates until release. A resolution picker is
 * built from the map passed to setRecordMap, and its inner adapter fills the mDisPlayBean list
 * that setDisPlay and item clicks also read. Most methods call mCallback without a null check, so
 * setCallback must run before play-state events or clicks arrive.
 */
package com.branoro.liteavlib.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branoro.liteavlib.LiteAV;
import com.branoro.liteavlib.R;
import com.branoro.liteavlib.rest.DisPlayBean;
import com.branoro.liteavlib.utils.LiveTimeUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 窗口模式下控制台
 */
public class LPControllerWindow extends RelativeLayout implements IController, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    // 是否显示
    private boolean isShowing = true;
    // 是否开播
    private boolean startLiving = false;
    // 手势
    private GestureDetector mGestureDetector;
    // 弹幕状态
    private boolean mDanmuOn;

    private View mFullBtn;
    private View mTopContainer;
    private View mBottomContainer;
    private View mLoadingView;
    private View mRefresh;
    private View mBack;
    private View mLiveLogo;
    private View mLiveRightTop;
    private View mVodProgressContainer;
    private View mVodRightTop;
    private View mBottomPlaceHolder;
    private View mTopRightContainer;

    private LinearLayout mRec;
    private ImageView mPlay;
    private ImageView mVoice;
    private ImageView mConnectIcon;
    private ImageView mDanmuBtn;
    private TextView mNoLiveText;
    private TextView mTitle;
    private TextView mAudienceNumText;
    private TextView mVodAudienceNumText;
    private TextView mLikes;
    private TextView mDisplayBt;

    private TextView mDurationText;
    private TextView mCurrentText;
    private TextView mCurrentAnchor;
    private SeekBar mSeekBarProgress;

    /**
     * Set by the first updateVideoProgress call, so the seek bar max and the hour-style anchor
     * text come only from the first duration reported.
     */
    private boolean mSeekbarInited;
    // 拖动进度条开始时间
    private long startTrackingTime;
    // 是否是主播模式
    private boolean anchorMode = false;
    // 禁止连麦
    private boolean mForbidConnect;

    // 控制回调
    private IControllerCallback mCallback;

    // 延时隐藏
    private Runnable mHideViewRun = new Runnable() {
        @Override
        public void run() {
          hide();
        }
    };
    /**
     * True from the start of a seek-bar drag until its release, so updateVideoProgress does not
     * move the thumb under the user's finger.
     */
    private boolean mIsChangingSeekBarProgress;
    /**
     * Clamped copies of the last reported position and duration, never negative, used for the time
     * labels and the progress ratio.
     */
    private long mDuration;
    private long mProgress;
    //分辨率选择recycle
    private RecyclerView mDisplayRecycle;
    /**
     * Stays null until setRecordMap builds it; setDisPlay does nothing while it is null.
     */
    private ResolutionsAdapter mResolutionsAdapter;
    //分辨率选择弹窗视图
    private RelativeLayout mSelectDisplayRl;

    /**
     * Every constructor ends in init, so the view is inflated and wired the same way whether it is
     * created in code or from XML.
     */
    public LPControllerWindow(Context context) {
        super(context);
        init(context);
    }

    public LPControllerWindow(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public LPControllerWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {

        // The child views must exist before any listener or later update touches them, so the
        // layout is inflated first.
        initView(context);
        //检测手势
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // 点击屏幕，切换view显示/隐藏
                toggle();
                return true;
            }

        });
        // With long press off, a held finger produces no long-press callback; only confirmed
        // single taps change the overlay.
        mGestureDetector.setIsLongpressEnabled(false);
    }

    /* 初始化view */
    private void initView(Context context) {
        // Passing this as the root attaches the layout's children directly under this
        // RelativeLayout, so the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.view_window_controller, this);

        mFullBtn = findViewById(R.id.lv_window_full);
        mTopContainer = findViewById(R.id.lv_full_top_container);
        mBottomContainer = findViewById(R.id.lv_full_bottom_container);
        mLoadingView = findViewById(R.id.lv_controller_loading);
        mNoLiveText = (TextView) findViewById(R.id.lv_controller_no_living_text);
        mTitle = (TextView) findViewById(R.id.lv_living_title);
        mBack = findViewById(R.id.lv_window_back);
        mLiveLogo = findViewById(R.id.lv_living_logo);
        mAudienceNumText = (TextView) findViewById(R.id.lv_player_audience_num);
        mPlay = (ImageView) findViewById(R.id.lv_controller_pause);
        mRefresh = findViewById(R.id.lv_controller_refresh);
        mVoice = (ImageView) findViewById(R.id.lv_controller_voice);
        mVodAudienceNumText = (TextView) findViewById(R.id.lv_vod_audience_num);
        mLiveRightTop = findViewById(R.id.lv_controller_live_container);
        mVodRightTop = findViewById(R.id.lv_controller_vod_container);
        mLikes = (TextView) findViewById(R.id.lv_controller_likes);
        mConnectIcon = (ImageView) findViewById(R.id.lv_controller_connect);
        mBottomPlaceHolder = findViewById(R.id.lv_bottom_place_holder);
        mVodProgressContainer = findViewById(R.id.lv_vod_progress_container);
        mDurationText = (TextView) findViewById(R.id.lv_video_duration);
        mCurrentText = (TextView) findViewById(R.id.lv_video_current);
        mCurrentAnchor = (TextView) findViewById(R.id.lv_video_current_anchor);
        mSeekBarProgress = (SeekBar) findViewById(R.id.lv_seek_bar);
        mTopRightContainer = findViewById(R.id.lv_top_right_container);
        mDanmuBtn = (ImageView) findViewById(R.id.lv_controller_danmu);
        mSelectDisplayRl = (RelativeLayout) findViewById(R.id.select_display_rl);
        mDisplayBt = (TextView) findViewById(R.id.display_bt);
        mDisplayRecycle = (RecyclerView) findViewById(R.id.display_recycle);
        mRec = (LinearLayout) findViewById(R.id.rec_ll);

        // The danmu button starts visible only when the global LiteAV.danmuEnable flag is set;
        // setDanmu checks the same flag later.
        toggleView(mDanmuBtn,LiteAV.danmuEnable);

        mFullBtn.setOnClickListener(this);

        mVoice.setOnClickListener(this);
        mRefresh.setOnClickListener(this);
        mPlay.setOnClickListener(this);
        mBack.setOnClickListener(this);
        // The two bars get click listeners although onClick has no branch for their ids; being
        // clickable, they consume taps, so a tap on a bar does not reach this view's onTouchEvent
        // and does not toggle the overlay.
        mTopContainer.setOnClickListener(this);
        mBottomContainer.setOnClickListener(this);
        mConnectIcon.setOnClickListener(this);
        mSeekBarProgress.setOnSeekBarChangeListener(this);
        mDanmuBtn.setOnClickListener(this);
        // The picker's backdrop closes the picker when tapped (see onClick).
        mSelectDisplayRl.setOnClickListener(this);
        mDisplayBt.setOnClickListener(this);
    }

    /* 设置回调 */
    public void setCallback(IControllerCallback callback) {
        mCallback = callback;
    }

    /**
     * Uses GONE, so hidden views give up their layout space, unlike toggleViewAndEnable, which
     * uses INVISIBLE.
     */
    private void toggleView(View view, boolean show) {
        view.setVisibility(show ? VISIBLE : GONE);
    }

    /* 加载状态 */
    private void onLoading(boolean loading) {
        // The play button stays disabled while loading, so a tap during buffering does not toggle
        // playback.
        mPlay.setEnabled(!loading);
    }

    @Override
    public void updatePlayState(int state) {
        // 初始状态都隐藏
        toggleView(mNoLiveText, false);
        toggleView(mLoadingView, false);
        // Every call first clears the no-live text and the spinner and re-enables play, so only
        // the branch for the new state adds back what it needs; a value outside 1 to 5 leaves this
        // cleared state.
        onLoading(false);
        // 根据状态进行设置
        if (state == 1) {
            // For state 1 the play button appears only outside anchor mode, and the connect icon
            // needs both flags false. For example, with mForbidConnect true the icon keeps
            // whatever visibility it had.
            mCallback.toggleNoLiveBg(false);
            // 主播模式下禁止使用
            if (!anchorMode) {
                toggleView(mPlay, true);
            }
            // 可连麦且非主播时显示
            if (!mForbidConnect && !anchorMode) {
                toggleView(mConnectIcon, true);
            }
            mPlay.setBackgroundResource(R.drawable.lv_icon_pause);
        } else if (state == 3) {
            // 缓冲时
            toggleView(mLoadingView, true);
            onLoading(true);
        } else if (state == 2) {
            mPlay.setBackgroundResource(R.drawable.lv_icon_play);
        } else if (state == 4) {
            mPlay.setBackgroundResource(R.drawable.lv_icon_play);
        } else if (state == 5) {
            mPlay.setBackgroundResource(R.drawable.lv_icon_play);
            // State 5 brings back the no-live background and removes the connect icon, but unlike
            // the VOD variant it does not show the no-live text.
            mCallback.toggleNoLiveBg(true);
            toggleView(mConnectIcon,false);
        }
    }

    /* UPDATE 点播播放状态 */
    @Override
    public void updateVodPlayState(int state) {
        // 隐藏连麦按钮
        toggleView(mConnectIcon, false);
        // 隐藏刷新按钮
        toggleView(mRefresh, false);
        // 初始状态都隐藏
        toggleView(mLoadingView, false);
        // VOD has no connect or refresh controls, so those two are hidden on every call, whatever
        // the state.
        onLoading(false);
        // 根据状态进行设置
        if (state == 1) {
            mCallback.toggleNoLiveBg(false);
            toggleView(mNoLiveText, false);
            toggleView(mPlay, true);
            // State 1 swaps the bottom placeholder for the progress container, so the seek bar
            // appears once VOD playback starts.
            toggleView(mBottomPlaceHolder, false);
            toggleView(mVodProgressContainer, true);

            mPlay.setBackgroundResource(R.drawable.lv_icon_pause);
        } else if (state == 3) {
            // 缓冲时
            toggleView(mLoadingView, true);
            onLoading(true);
        } else if (state == 2) {
            mPlay.setBackgroundResource(R.drawable.lv_icon_play);
        } else if (state == 4) {
            mPlay.setBackgroundResource(R.drawable.lv_icon_play);
        } else if (state == 5) {
            // 播放结束
            toggleView(mNoLiveText, true);
            mCallback.toggleNoLiveBg(true);
            mPlay.setBackgroundResource(R.drawable.lv_icon_play);
        }
    }

    @Override
    public void hide() {
        // Hiding also closes the resolution picker so it is not left open over hidden bars; show
        // does not reopen it.
        mSelectDisplayRl.setVisibility(GONE);
        mTopContainer.setVisibility(GONE);
        mBottomContainer.setVisibility(GONE);
        isShowing = false;
    }

    @Override
    public void show() {
        mTopContainer.setVisibility(VISIBLE);
        mBottomContainer.setVisibility(VISIBLE);
        isShowing = true;
    }

    /* 播放器模式 */
    @Override
    public void playType(int type) {
        // Type 1 shows the VOD top-right block and hides refresh; any other value shows the live
        // block. Both branches keep the progress bar hidden until start or VOD state 1 reveals it.
        if (type == 1) {
            toggleView(mVodRightTop, true);
            toggleView(mLiveRightTop, false);

            toggleView(mBottomPlaceHolder, true);
            toggleView(mVodProgressContainer, false);
            toggleView(mRefresh, false);

        } else {
            toggleView(mVodRightTop, false);
            toggleView(mLiveRightTop, true);
            toggleView(mBottomPlaceHolder, true);
            toggleView(mVodProgressContainer, false);
        }
    }

    /* UPDATE 是否是直播流 */
    @Override
    public void liveMode(int mode) {
        if (mode == 1) {
            mPlay.setVisibility(VISIBLE);
            mRefresh.setVisibility(VISIBLE);
            // The resolution button appears only if setRecordMap has already stored a non-empty
            // map.
            if (mRecordMap != null && mRecordMap.size() > 0) {
                mDisplayBt.setVisibility(VISIBLE);
            }
        } else {
            mPlay.setVisibility(GONE);
            mRefresh.setVisibility(GONE);
        }
    }

    @Override
    public void setMute(boolean isMute) {
        mVoice.setBackgroundResource(isMute ? R.drawable.lv_icon_mute_voice : R.drawable.lv_icon_voice);
    }

    @Override
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    @Override
    public void setIsPlaying(boolean playing) {
        mPlay.setBackgroundResource(playing ? R.drawable.lv_icon_pause : R.drawable.lv_icon_play);
    }

    @Override
    public void updateAudienceNum(String num) {
        mAudienceNumText.setText(num);
        mVodAudienceNumText.setText(num);
    }

    @Override
    public void setLikes(String num) {
        mLikes.setText(num);
    }

    public void setRecTag() {
        mRec.setVisibility(VISIBLE);
    }

    @Override
    public void updateConnectStatus(int status) {
        // Status 1 shows the resolution button and status 3 hides it. The icon is re-enabled on
        // every call, which undoes the disable done when connect was tapped.
        if (status == 1) {
            mConnectIcon.setBackgroundResource(R.drawable.lv_icon_connect_common);
            mDisplayBt.setVisibility(VISIBLE);
        } else if (status == 2) {
            mConnectIcon.setBackgroundResource(R.drawable.lv_icon_connect_requesting);
        } else if (status == 3) {
            mConnectIcon.setBackgroundResource(R.drawable.lv_icon_connect_talk);
            mDisplayBt.setVisibility(GONE);
        }
        mConnectIcon.setEnabled(true);
    }

    @Override
    public void updateVideoProgress(long curr, long duration) {
        if (!mSeekbarInited) {
            // The max is the duration cast to int, so the thumb position uses the same units as
            // curr.
            mSeekBarProgress.setMax((int) duration);
            // 一小时及以上的视频显示小时位
            if (duration >= 3600000L) {
                mCurrentAnchor.setText("00:00:00");
            }
            mSeekbarInited = true;
        }
        mProgress = curr > 0 ? curr:0;
        mDuration = duration > 0 ? duration :0;
        mCurrentText.setText(LiveTimeUtil.formattedTime(mProgress));

        // The ratio starts at 1 so a zero duration still passes the range check. For example, curr
        // 30000 and duration 120000 give 0.25 and move the thumb, while curr 130000 gives 1.08 and
        // leaves the thumb and the duration label unchanged; the current-time label is updated in
        // every case.
        float progress = 1;
        if (mDuration  > 0){
            progress = (float) mProgress / mDuration;
        }
        if (mProgress == 0){
            progress = 0;
        }
        if (progress >= 0 && progress <= 1) {
            if (!mIsChangingSeekBarProgress) {
                mSeekBarProgress.setProgress((int) curr);
            }
            mDurationText.setText(LiveTimeUtil.formattedTime(mDuration));
        }
    }

    /* UPDATE 主播模式 */
    @Override
    public void anchorMode() {
        anchorMode = true;
        // The controls become INVISIBLE and disabled, and the anchorMode flag keeps
        // updatePlayState and forbidConnect from showing play or connect again.
        toggleViewAndEnable(false, mPlay, mRefresh, mVodProgressContainer, mConnectIcon, mVoice);
        mTopRightContainer.setVisibility(GONE);
    }

    /**
     * INVISIBLE keeps each view's layout space, so the surrounding controls do not shift when
     * these disappear.
     */
    private void toggleViewAndEnable(boolean show, View... views) {
        for (View v : views) {
            v.setVisibility(show ? VISIBLE : INVISIBLE);
            v.setEnabled(show);
        }
    }

    /* UPDATE 正式开始观看/开始看点播了 */
    @Override
    public void start() {
        // Reveals the playback controls, the progress bar and the top-right area, and drops the
        // bottom placeholder. The danmu button still follows LiteAV.danmuEnable.
        startLiving = true;

        mTopRightContainer.setVisibility(VISIBLE);
        toggleView(mPlay, true);
        toggleView(mRefresh, true);
        toggleView(mVodProgressContainer, true);
        toggleView(mVoice, true);
        toggleView(mBottomPlaceHolder, false);
        setDanmu(true);
        // The resolution button is shown only when a non-empty map was stored earlier through
        // setRecordMap.
        if (mRecordMap != null && mRecordMap.size() > 0) {
            mDisplayBt.setVisibility(VISIBLE);
        }
    }

    @Override
    public void liveNotStart() {
        // Shows the not-started text over the no-live background and hides the playback controls,
        // leaving the top-right live block, danmu and connect as they are.
        mNoLiveText.setText(R.string.lv_live_not_start);
        toggleView(mLoadingView, false);
        toggleView(mNoLiveText, true);
        mCallback.toggleNoLiveBg(true);
        // 隐藏播放控制
        toggleView(mPlay, false);
        toggleView(mRefresh, false);
        toggleView(mVodProgressContainer, false);
        toggleView(mVoice, false);
        toggleView(mBottomPlaceHolder, true);
    }

    @Override
    public void liveFinished(String text) {
        // Like liveNotStart but with caller-supplied text, and it also removes the live top-right
        // block, danmu, connect and the resolution button.
        mNoLiveText.setText(text);
        toggleView(mLoadingView, false);
        toggleView(mNoLiveText, true);
        mCallback.toggleNoLiveBg(true);
        // 隐藏播放控制
        toggleView(mPlay, false);
        toggleView(mRefresh, false);
        toggleView(mVodProgressContainer, false);
        toggleView(mVoice, false);
        toggleView(mBottomPlaceHolder, true);
        toggleView(mLiveRightTop, false);
        toggleView(mDanmuBtn, false);
        toggleView(mConnectIcon, false);
        mDisplayBt.setVisibility(GONE);
    }

    @Override
    public void VideoFinish(String text) {
        // Only shows the text and the background; the playback controls keep their current state.
        mNoLiveText.setText(text);
        toggleView(mNoLiveText, true);
        mCallback.toggleNoLiveBg(true);
    }

    @Override
    public void setDanmu(boolean setDanmu) {
        /* 显示弹幕按钮 */
        if (LiteAV.danmuEnable){
            toggleView(mDanmuBtn,setDanmu);
        }

    }

    @Override
    public void setDanmuBackGround(boolean open) {
        // Sets the state that toggleDanmu flips next. Unlike toggleDanmu, it does not notify the
        // callback.
        mDanmuOn = open;
        if (mDanmuOn){
            mDanmuBtn.setBackgroundResource(R.drawable.lv_icon_danmuku_on);
        } else {
            mDanmuBtn.setBackgroundResource(R.drawable.lv_icon_danmuku_off);
        }

    }

    @Override
    public void forbidConnect(boolean forbidConnect) {
        if (!anchorMode) {
            mConnectIcon.setVisibility(forbidConnect ? GONE : VISIBLE);
        }
        // The flag is stored even in anchor mode, so a later updatePlayState state 1 still
        // respects it.
        mForbidConnect = forbidConnect;
    }

    /* PRIVATE 切换 view 显示/隐藏 */
    private void toggle() {
        // Showing removes any pending hide before posting a new one, so repeated taps restart the
        // 7000 ms countdown instead of stacking hides.
        if (isShowing) {
            hide();
        } else {
            show();
            getHandler().removeCallbacks(mHideViewRun);
            getHandler().postDelayed(mHideViewRun, 7000);
        }
    }
    /**
     * display indexes mDisPlayBean, which is sorted numerically. For example, keys 720, 360 and
     * 1080 become 360, 720, 1080, so display 2 selects 1080 and the button reads 1080P. The call
     * is ignored before setRecordMap builds the adapter, and display must be within the list.
     */
    public void setDisPlay(int display) {
        if (mResolutionsAdapter != null){
            for (int i = 0;i < mDisPlayBean.size();i++){
                mDisPlayBean.get(i).setSelect(false);
            }
            mDisPlayBean.get(display).setSelect(true);
            mResolutionsAdapter.notifyDataSetChanged();
            mDisplayBt.setText(mDisPlayBean.get(display).getResolutionNames()+"P");
        }
    }
    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped child; the two bar ids have no branch, so those taps
        // do nothing.
        int id = v.getId();
        if (id == R.id.lv_window_full) {
            // 切换为全屏
            mCallback.onSwitchPlayMode(2, 2);
        } else if (id == R.id.lv_controller_refresh) {
            mCallback.onRefresh();
        } else if (id == R.id.lv_controller_voice) {
            mCallback.onToggleMute(true);
        } else if (id == R.id.lv_controller_pause) {
            mCallback.onTogglePlay();
        } else if (id == R.id.lv_window_back) {
            // 返回
            this.mCallback.onClickBack();
        } else if (id == R.id.lv_controller_connect) {
            // Connecting first asks for RECORD_AUDIO at runtime through RxPermissions, which needs
            // the context to be an Activity. A denial does nothing and errors are dropped; on a
            // grant the icon stays disabled until updateConnectStatus re-enables it.
            RxPermissions rxPermissions = new RxPermissions((Activity) getContext());
            rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    // 允许连麦
                    if (granted) {
                        // 防止快速点击
                        mConnectIcon.setEnabled(false);
                        // 连麦
                        mCallback.onClickConnect();
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {

                }
            });
        } else if (id == R.id.lv_controller_danmu) {
            toggleDanmu();
        } else if (id == R.id.display_bt) {
            // Opens the resolution picker overlay; tapping its backdrop, the next branch, closes
            // it.
            mSelectDisplayRl.setVisibility(VISIBLE);
        } else if (id == R.id.select_display_rl) {
            mSelectDisplayRl.setVisibility(GONE);
        }
    }
    private void toggleDanmu() {
        // Flips the local state, updates the icon, and notifies the callback only if one is set.
        mDanmuOn = !mDanmuOn;
        if (mDanmuOn){
            mDanmuBtn.setBackgroundResource(R.drawable.lv_icon_danmuku_on);
        } else {
            mDanmuBtn.setBackgroundResource(R.drawable.lv_icon_danmuku_off);
        }
        if (mCallback != null){
            mCallback.onDanmuToggle(mDanmuOn);
        }
    }

    /* 手势开始 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true so this view keeps getting the rest of each gesture, which the
        // detector needs before it can confirm a single tap.
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /* seekBar */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The pending hide is cancelled so the bars stay up during the drag; the start time is
        // used on release to tell a tap from a drag.
        getHandler().removeCallbacks(mHideViewRun);
        mIsChangingSeekBarProgress = true;
        startTrackingTime = System.currentTimeMillis();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // 防止在Toggle中点击即滑动，导致播放有问题，延迟7秒去隐藏Controller，防止播放失败
        // 如果点击即滑动，activity 也会调用Toggle 函数，为了避免双重隐藏，加入此方法
        if (System.currentTimeMillis() - startTrackingTime < 10) {
            getHandler().postDelayed(mHideViewRun, 7000);
            mIsChangingSeekBarProgress = false;
            return;
        }
        int progress = seekBar.getProgress();
        int max = seekBar.getMax();
        if (progress >= 0 && progress <= max) {
            if (mCallback != null) {
                // Progress is divided by 1000 and floored to three decimals. For example, 95432
                // becomes 95.432; with millisecond progress this is seconds. The player is then
                // resumed.
                BigDecimal position = new BigDecimal(progress);
                BigDecimal end = new BigDecimal(1000);
                float p = position.divide(end, 3, BigDecimal.ROUND_FLOOR).floatValue();
                mCallback.onSeekTo(p);
                mCallback.onResume();
            }
        }
        // After a real drag the hide countdown restarts and updateVideoProgress may move the thumb
        // again.
        getHandler().postDelayed(mHideViewRun, 7000);
        mIsChangingSeekBarProgress = false;
    }
    /**
     * Maps each code-rate key to its URL; it is stored only by setRecordMap and read by
     * switchResolution and the visibility checks.
     */
    private Map<String, String> mRecordMap;
    /**
     * Key of the resolution now playing; it must be set before the adapter is built so the
     * matching entry starts selected.
     */
    private String mCurrentCodeRateStr;
    /**
     * Sorted entries filled by the adapter constructor and shared with setDisPlay; the positions
     * match resolutionNames.
     */
    private List<DisPlayBean> mDisPlayBean;

    /**
     * set Definition
     *
     * @param recordMap Definition map , K = codeRate , v = url
     * @param url       current code rate
     */
    public void setRecordMap(Map<String, String> recordMap, String url) {
        // The map is taken only when it is non-empty and the connect icon is GONE; otherwise
        // nothing is stored and the picker is never built. The second argument is used as the
        // button label and the current key, which is why it is stored before the adapter is
        // constructed.
        if (recordMap.size() > 0) {
            if (mConnectIcon.getVisibility() == GONE) {
                mDisplayBt.setVisibility(VISIBLE);
                mDisplayBt.setText(url + "P");
                mCurrentCodeRateStr = url;
                mResolutionsAdapter = new ResolutionsAdapter(recordMap);
                mDisplayRecycle.setAdapter(mResolutionsAdapter);
                mDisplayRecycle.setLayoutManager(new LinearLayoutManager(getContext()));
                mRecordMap = recordMap;
            }
        }
    }

    private void switchResolution(String codeRate) {
        // Choosing the key already playing returns early with no callback; otherwise the URL for
        // the key is sent to onSwitchResolution.
        if (TextUtils.equals(codeRate, mCurrentCodeRateStr)) {
            return;
        }
        String url = mRecordMap.get(codeRate);
        mDisplayBt.setText(codeRate + "P");
        mCurrentCodeRateStr = codeRate;
        mCallback.onSwitchResolution(url);
    }

    class ResolutionsAdapter extends RecyclerView.Adapter<ResolutionHolder> {

        private String[] resolutionNames;

        /**
         * Keys are sorted by Integer.parseInt, so every key must be a decimal integer or
         * construction throws NumberFormatException. Each call replaces the outer mDisPlayBean
         * list.
         */
        public ResolutionsAdapter(@android.support.annotation.NonNull Map<String, String> recordMap) {
            mDisPlayBean = new ArrayList<>();
            resolutionNames = recordMap.keySet().toArray(new String[]{});
            Arrays.sort(resolutionNames, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return Integer.parseInt(o1) - Integer.parseInt(o2);
                }
            });
            for (String resolutionName : resolutionNames) {
                DisPlayBean bean = new DisPlayBean();
                bean.setResolutionNames(resolutionName);
                if (resolutionName.equals(mCurrentCodeRateStr)) {
                    bean.setSelect(true);
                }
                mDisPlayBean.add(bean);
            }
        }

        @android.support.annotation.NonNull
        @Override
        public ResolutionHolder onCreateViewHolder(@android.support.annotation.NonNull ViewGroup parent, int viewType) {
            return new ResolutionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_resolutions_pop_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@android.support.annotation.NonNull ResolutionHolder holder, final int position) {
            ((TextView) holder.itemView).setText(mDisPlayBean.get(position).getResolutionNames() + "P");
            if (mDisPlayBean.get(position).isSelect()) {
                ((TextView) holder.itemView).setTextColor(getResources().getColor(R.color.lv_select_display));
            } else {
                ((TextView) holder.itemView).setTextColor(getResources().getColor(R.color.white80));
            }
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker closes, then the resolution is switched, then onChangeDisplay
                    // gets the position even when the same resolution was chosen. The highlight
                    // changes only when setDisPlay is called.
                    mSelectDisplayRl.setVisibility(GONE);
                    switchResolution(resolutionNames[position]);
                    mCallback.onChangeDisplay(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from the shared bean list, which has one entry per map key.
            return mDisPlayBean.size();
        }
    }

    /**
     * Holds only the item view; onBindViewHolder sets the text, color and click handling.
     */
    class ResolutionHolder extends RecyclerView.ViewHolder {

        public ResolutionHolder(@android.support.annotation.NonNull View itemView) {
            super(itemView);
        }
    }

}
