/*
 * Full-screen overlay of player controls that turns playback, connection, progress and resolution
 * updates into view visibility, icon and text changes, and forwards taps to an
 * IControllerCallback. A single tap on the overlay toggles the top and bottom bars, and showing
 * them schedules an automatic hide after 7000 ms through mHideViewRun. Seek-bar dragging sets
 * mIsChangingSeekBarProgress so that progress updates do not move the thumb, and on release it
 * reports a seek value through the callback. setRecordMap builds a numerically sorted resolution
 * list shared through mDisPlayBean, which setDisPlay and the adapter read. setCallback must be
 * called before any status method that reaches mCallback.
 */
package com.branoro.liteavlib.widget;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class LPControllerFullScreen extends RelativeLayout implements IController, View.OnClickListener,SeekBar.OnSeekBarChangeListener {

    private View mTopContainer;
    private View mBottomContainer;
    private View mFullBtn;
    private View mLoadingView;
    private View mRefresh;
    private TextView mTitle;
    private TextView mNoLiveText;
    private View mBack;
    private ImageView mVoice;
    private ImageView mConnectIcon;
    private View mBottomPlaceHolder;
    private View mVodProgressContainer;
    private SeekBar mSeekBarProgress;
    private TextView mDurationText;
    private TextView mCurrentText;
    private TextView mCurrentAnchor;
    private TextView mAudienceNumText;
    private TextView mLikes;
    private TextView mVodAudienceNumText;
    private ImageView mPlay;
    private LinearLayout mRec;
    private View mTopRightContainer;
    private RelativeLayout mSelectDisplayRl;
    private View mLiveRightTop;
    private View mVodRightTop;
    private View mLiveLogo;
    private TextView mDisplayBt;
    private ResolutionsAdapter mResolutionsAdapter;
    private RecyclerView mDisplayRecycle;
    private ImageView mDanmuBtn;

    /**
     * Starts true, so the first single tap hides the bars rather than showing them.
     */
    private boolean isShowing = true;

    /**
     * Remembered even in anchor mode, so updatePlayState status 1 can keep the connect icon hidden
     * after forbidConnect(true).
     */
    private boolean mForbidConnect;

    private IControllerCallback mCallback;
    /**
     * Assigned only by setRecordMap when it builds the adapter; liveMode and start show the
     * resolution button only when this map is non-null and non-empty.
     */
    private Map<String,String> mRecordMap;


    /**
     * Set on the first updateVideoProgress call, so the seek bar's max always comes from the first
     * reported duration.
     */
    private boolean mSeekbarInited;
    private long mDuration;
    private long mProgress;
    private long startTrackingTime;

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, updateVideoProgress
     * leaves the thumb where the user drags it.
     */
    private boolean mIsChangingSeekBarProgress;
    /**
     * Replaced on each ResolutionsAdapter construction; holds one entry per resolution key in
     * ascending numeric order, the same order as the adapter's rows.
     */
    private List<DisPlayBean> mDisPlayBean;
    /**
     * Must be set before the adapter is built, because the constructor compares each key with it
     * to mark the selected row.
     */
    private String mCurrentCodeRateStr;
    private GestureDetector mGestureDetector;
    /**
     * Changed by setDanmuBackGround without notifying the callback, and by toggleDanmu with
     * notification.
     */
    private boolean mDanmuOn;

    /**
     * Each constructor runs the same init, so inflation and listener wiring do not depend on which
     * one the framework uses.
     */
    public LPControllerFullScreen(Context context) {
        super(context);
        init(context);
    }

    public LPControllerFullScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LPControllerFullScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Posted with a 7000 ms delay by toggle and onStopTrackingTouch, and removed by toggle and
     * onStartTrackingTouch, so at most one pending hide is normally queued.
     */
    private Runnable mHideViewRun = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };


    private void init(Context context) {
        initView(context);

        // onSingleTapConfirmed fires only once the detector has ruled out a double tap, so
        // toggling waits for that confirmation.
        mGestureDetector = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        toggle();
                        return true;
                    }
                }
        );
        // Without long-press detection a held finger is still reported as a tap sequence rather
        // than being consumed as a long press.
        mGestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * Inflates the layout into this view, looks up every child by id and routes all clicks to
     * onClick and seek events to this class.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_full_screen_controller, this);

        mFullBtn = findViewById(R.id.lv_window_full);
        mTopContainer = findViewById(R.id.lv_full_top_container);
        mBottomContainer = findViewById(R.id.lv_full_bottom_container);
        mLoadingView = findViewById(R.id.lv_controller_loading);
        mNoLiveText = findViewById(R.id.lv_controller_no_living_text);
        mTitle = findViewById(R.id.lv_living_title);
        mBack = findViewById(R.id.lv_window_back);
        mLiveLogo = findViewById(R.id.lv_living_logo);
        mAudienceNumText = findViewById(R.id.lv_player_audience_num);
        mPlay = findViewById(R.id.lv_controller_pause);
        mRefresh = findViewById(R.id.lv_controller_refresh);
        mVoice = findViewById(R.id.lv_controller_voice);
        mVodAudienceNumText = findViewById(R.id.lv_vod_audience_num);
        mLiveRightTop = findViewById(R.id.lv_controller_live_container);
        mVodRightTop = findViewById(R.id.lv_controller_vod_container);
        mLikes = findViewById(R.id.lv_controller_likes);
        mConnectIcon = findViewById(R.id.lv_controller_connect);
        mBottomPlaceHolder = findViewById(R.id.lv_bottom_place_holder);
        mVodProgressContainer = findViewById(R.id.lv_vod_progress_container);
        mDurationText = findViewById(R.id.lv_video_duration);
        mCurrentText = findViewById(R.id.lv_video_current);
        mCurrentAnchor = findViewById(R.id.lv_video_current_anchor);
        mSeekBarProgress = findViewById(R.id.lv_seek_bar);
        mTopRightContainer = findViewById(R.id.lv_top_right_container);
        mSelectDisplayRl = findViewById(R.id.select_display_rl);
        mDisplayBt = findViewById(R.id.display_bt);
        mDisplayRecycle = findViewById(R.id.display_recycle);
        mRec = findViewById(R.id.rec_ll);
        mDanmuBtn = findViewById(R.id.lv_controller_danmu);
        // The danmu button is removed from layout when LiteAV.danmuEnable is false; setDanmu
        // checks the same flag, so later calls cannot show it.
        toggleView(mDanmuBtn,LiteAV.danmuEnable);

        mFullBtn.setOnClickListener(this);
        mVoice.setOnClickListener(this);
        mRefresh.setOnClickListener(this);
        mPlay.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mTopContainer.setOnClickListener(this);
        mBottomContainer.setOnClickListener(this);
        mConnectIcon.setOnClickListener(this);
        mSeekBarProgress.setOnSeekBarChangeListener(this);
        mSelectDisplayRl.setOnClickListener(this);
        mDisplayBt.setOnClickListener(this);
        mDanmuBtn.setOnClickListener(this);
    }

    private void toggleView(View view, boolean visable) {
        view.setVisibility(visable ? View.VISIBLE : View.GONE);
    }

    /**
     * While loading, the play/pause button stays visible but ignores taps.
     */
    private void onLoading(boolean isLoading) {
        mPlay.setEnabled(!isLoading);
    }


    /**
     * Resets the loading indicator, no-live text and play-button enabling first, so each call
     * starts from the same base before the status case applies; unknown statuses leave only that
     * reset.
     */
    @Override
    public void updatePlayState(int status) {
        toggleView(mNoLiveText, false);
        toggleView(mLoadingView, false);
        onLoading(false);
        switch(status) {
            case 1:
                mCallback.toggleNoLiveBg(false);
                // In anchor mode the play and connect icons stay hidden; the connect icon is also
                // held back while mForbidConnect is set.
                if(!anchorMode) toggleView(mPlay, true);
                if(!mForbidConnect && !anchorMode) toggleView(mConnectIcon, true);
                mPlay.setBackgroundResource(R.drawable.lv_icon_pause);
                break;
            case 3:
                // Status 3 is the only case that shows the loading view and disables the play
                // button.
                toggleView(mLoadingView, true);
                onLoading(true);
                break;
            case 2:
                mPlay.setBackgroundResource(R.drawable.lv_icon_play);
                break;
            case 4:
                mPlay.setBackgroundResource(R.drawable.lv_icon_play);
                break;
            case 5:
                mPlay.setBackgroundResource(R.drawable.lv_icon_play);
                mCallback.toggleNoLiveBg(true);
                toggleView(mConnectIcon,false);
                break;
        }
    }

    /**
     * Always hides the connect and refresh icons, so they never appear during on-demand playback
     * whatever the status.
     */
    @Override
    public void updateVodPlayState(int status) {
        toggleView(mConnectIcon,false);
        toggleView(mRefresh,false);
        toggleView(mLoadingView, false);
        onLoading(false);
        switch(status) {
            case 1:
                mCallback.toggleNoLiveBg(false);
                toggleView(mNoLiveText, false);
                toggleView(mPlay, true);
                // Status 1 swaps the bottom placeholder for the progress container, the reverse of
                // what playType does.
                toggleView(mBottomPlaceHolder,false);
                toggleView(mVodProgressContainer, true);
                mPlay.setBackgroundResource(R.drawable.lv_icon_pause);
                break;
            case 3:
                toggleView(mLoadingView, true);
                onLoading(true);
                break;
            case 2:
                mPlay.setBackgroundResource(R.drawable.lv_icon_play);
                break;
            case 4:
                mPlay.setBackgroundResource(R.drawable.lv_icon_play);
                break;
            case 5:
                toggleView(mNoLiveText, true);
                mCallback.toggleNoLiveBg(true);
                mPlay.setBackgroundResource(R.drawable.lv_icon_play);
                break;

        }
    }

    /**
     * Also closes the resolution popup, so it never stays open over hidden bars.
     */
    @Override
    public void hide() {
        mSelectDisplayRl.setVisibility(GONE);
        mTopContainer.setVisibility(GONE);
        mBottomContainer.setVisibility(GONE);
        isShowing = false;
    }

    /**
     * Does not reopen the resolution popup and does not schedule auto-hide; toggle adds the
     * delayed hide.
     */
    @Override
    public void show() {
        mTopContainer.setVisibility(VISIBLE);
        mBottomContainer.setVisibility(VISIBLE);
        isShowing = true;
    }

    /**
     * Both branches show the bottom placeholder and hide the progress bar; type 1 shows the
     * on-demand top-right group and hides refresh, any other value shows the live group.
     */
    @Override
    public void playType(int type) {
        if(type == 1) {
            toggleView(mVodRightTop, true);
            toggleView(mLiveRightTop, false);
            toggleView(mBottomPlaceHolder,true);
            toggleView(mVodProgressContainer,false);
            toggleView(mRefresh,false);
        } else {
            toggleView(mVodRightTop, false);
            toggleView(mLiveRightTop, true);
            toggleView(mBottomPlaceHolder,true);
            toggleView(mVodProgressContainer,false);
        }
    }

    /**
     * Value 1 shows play and refresh, plus the resolution button when a record map exists; any
     * other value hides all three.
     */
    @Override
    public void liveMode(int liveMode) {
        if (liveMode == 1) {
            mPlay.setVisibility(View.VISIBLE);
            mRefresh.setVisibility(View.VISIBLE);
            if(mRecordMap != null && mRecordMap.size()>0){
                mDisplayBt.setVisibility(View.VISIBLE);
            }
        } else {
            mPlay.setVisibility(View.GONE);
            mRefresh.setVisibility(View.GONE);
            mDisplayBt.setVisibility(View.GONE);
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
        mRec.setVisibility(View.VISIBLE);
    }

    /**
     * Status 1 shows the resolution button and status 3 hides it; every call, including unknown
     * statuses, re-enables the connect icon that onClick disabled while a request was made.
     */
    @Override
    public void updateConnectStatus(int status) {
        if(status == 1) {
            mConnectIcon.setBackgroundResource(R.drawable.lv_icon_connect_common);
            mDisplayBt.setVisibility(View.VISIBLE);
        }
        else if(status == 2) {
            mConnectIcon.setBackgroundResource(R.drawable.lv_icon_connect_requesting);
        }
        else if(status == 3) {
            mConnectIcon.setBackgroundResource(R.drawable.lv_icon_connect_talk);
            mDisplayBt.setVisibility(View.GONE);
        }
        mConnectIcon.setEnabled(true);
    }

    /**
     * Clamps negative inputs to zero before formatting; the current-time text is updated even when
     * the range check below returns early.
     */
    @Override
    public void updateVideoProgress(long current, long duration) {
        if (!mSeekbarInited) {
            mSeekBarProgress.setMax((int) duration);

            // Durations of at least 3,600,000 ms get an hour-wide anchor text.
            if (duration >= 60 * 60 * 1000) {
                //超过60分钟的视频,显示小时
                mCurrentAnchor.setText("00:00:00");
            }
            mSeekbarInited = true;
        }
        mProgress = current < 0 ? 0 : current;
        mDuration = duration < 0 ? 0 : duration;

        mCurrentText.setText(LiveTimeUtil.formattedTime(mProgress));
        // Example: current 30000, duration 120000 gives 0.25, so the thumb moves to 30000 and the
        // duration text updates. With duration 0 and progress above zero, percent is 1 and still
        // passes.
        float percent = mDuration > 0 ? mProgress / (float) mDuration : 1;
        if (mProgress == 0) {
            percent = 0;
        }
        // Example: current 130000 with duration 120000 gives about 1.08, so neither the thumb nor
        // the duration text changes on this call.
        if (percent < 0 || percent > 1) {
            return;
        }

        // Uses the raw current value, not the clamped mProgress.
        if (!mIsChangingSeekBarProgress) {
            mSeekBarProgress.setProgress((int) current);
        }
        mDurationText.setText(LiveTimeUtil.formattedTime(mDuration));
    }


    /**
     * Set once by anchorMode() and never cleared in this class; updatePlayState and forbidConnect
     * consult it.
     */
    private boolean anchorMode = false;
    /**
     * Hides and disables the listed controls with INVISIBLE, so they keep their layout space, and
     * hides the top-right container.
     */
    @Override
    public void anchorMode() {
        anchorMode = true;
        toggleViewAndEnable(false,mPlay,mRefresh,mVodProgressContainer,mConnectIcon,mVoice);
        mTopRightContainer.setVisibility(GONE);

    }

    /**
     * Applies the same visibility and enabled state to every view passed, in order; an empty
     * argument list does nothing.
     */
    private void toggleViewAndEnable(boolean enable,View... views) {
        for(View view: views) {
            view.setVisibility(enable? VISIBLE: INVISIBLE);
            view.setEnabled(enable);
        }
    }

    private boolean startLiving = false;
    /**
     * Restores the controls that liveNotStart and liveFinished hide, except the play button, and
     * shows the danmu button when LiteAV.danmuEnable allows it.
     */
    @Override
    public void start() {
        startLiving = true;
        mTopRightContainer.setVisibility(View.VISIBLE);
        toggleView(mRefresh,true);
        toggleView(mVodProgressContainer,true);
        toggleView(mVoice,true);
        toggleView(mBottomPlaceHolder,false);
        setDanmu(true);
        if(mRecordMap != null && mRecordMap.size()>0){
            mDisplayBt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the not-started message and hides the playback controls, leaving the connect icon,
     * danmu button and live top-right group as they were.
     */
    @Override
    public void liveNotStart() {
        mNoLiveText.setText(R.string.lv_live_not_start);
        toggleView(mLoadingView, false);
        toggleView(mNoLiveText, true);
        mCallback.toggleNoLiveBg(true);
        toggleView(mPlay,false);
        toggleView(mRefresh,false);
        toggleView(mVodProgressContainer,false);
        toggleView(mVoice,false);
        toggleView(mBottomPlaceHolder,true);
    }

    /**
     * Same as liveNotStart with caller-supplied text, and additionally hides the live top-right
     * group, danmu, connect and resolution buttons.
     */
    @Override
    public void liveFinished(String text) {
        mNoLiveText.setText(text);
        toggleView(mLoadingView, false);
        toggleView(mNoLiveText, true);
        mCallback.toggleNoLiveBg(true);
        toggleView(mPlay,false);
        toggleView(mRefresh,false);
        toggleView(mVodProgressContainer,false);
        toggleView(mVoice,false);
        toggleView(mBottomPlaceHolder,true);
        toggleView(mLiveRightTop,false);
        toggleView(mDanmuBtn,false);
        toggleView(mConnectIcon,false);
        mDisplayBt.setVisibility(GONE);
    }

    /**
     * Only changes the message and background; controls keep their current visibility.
     */
    @Override
    public void VideoFinish(String text) {
        mNoLiveText.setText(text);
        toggleView(mNoLiveText, true);
        mCallback.toggleNoLiveBg(true);
    }

    /**
     * Has no effect when LiteAV.danmuEnable is false, so the button hidden in initView stays
     * hidden.
     */
    @Override
    public void setDanmu(boolean isShow) {
        if(LiteAV.danmuEnable){
            toggleView(mDanmuBtn,isShow);
        }
    }

    /**
     * Syncs the icon with an externally known state without calling onDanmuToggle, so it cannot
     * echo back to the callback.
     */
    @Override
    public void setDanmuBackGround(boolean danmuOn) {
        mDanmuOn = danmuOn;
        if (mDanmuOn) {
            mDanmuBtn.setBackgroundResource(R.drawable.lv_icon_danmuku_on);
        } else {
            mDanmuBtn.setBackgroundResource(R.drawable.lv_icon_danmuku_off);
        }
    }

    /**
     * Outside anchor mode the icon's visibility follows the flag at once; in anchor mode only the
     * flag is stored.
     */
    @Override
    public void forbidConnect(boolean forbid) {
        if(!anchorMode) mConnectIcon.setVisibility(forbid? GONE: VISIBLE);
        mForbidConnect = forbid;
    }

    /**
     * Invoked from a confirmed single tap; showing the bars restarts the 7000 ms auto-hide, hiding
     * them leaves any pending hide in place.
     */
    private void toggle() {
        if(isShowing) {
            hide();
        } else {
            show();
            // Removing first keeps repeated taps from stacking several delayed hides.
            getHandler().removeCallbacks(mHideViewRun);
            getHandler().postDelayed(mHideViewRun, 7000);
        }
    }


    /**
     * Most callback uses below dereference mCallback without a null check; only toggleDanmu and
     * onStopTrackingTouch check it.
     */
    public void setCallback(IControllerCallback callback) {
        mCallback = callback;
    }



    /**
     * Does nothing until setRecordMap has built an adapter; otherwise clears every selection flag,
     * marks only the entry at index and refreshes the list and button label. The index must lie
     * within mDisPlayBean.
     */
    public void setDisPlay(int index) {
        if(mResolutionsAdapter != null) {
            for (int i = 0; i < mDisPlayBean.size(); i++) {
                mDisPlayBean.get(i).setSelect(false);
            }
            mDisPlayBean.get(index).setSelect(true);

            mResolutionsAdapter.notifyDataSetChanged();
            mDisplayBt.setText(mDisPlayBean.get(index).getResolutionNames() + "P");
        }


    }


    /**
     * The fullscreen and back buttons both send onSwitchPlayMode(1, 3); taps on the bars hit this
     * method so they do not fall through to the overlay's tap toggle.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.lv_window_full) {
            mCallback.onSwitchPlayMode(1, 3);
        } else if(id == R.id.lv_full_top_container || id == R.id.lv_full_bottom_container) {
            // clicks on the bars are consumed without action
        } else if(id == R.id.lv_controller_refresh) {
            mCallback.onRefresh();
        } else if(id == R.id.lv_controller_voice) {
            mCallback.onToggleMute(true);
        } else if(id == R.id.lv_controller_pause) {
            mCallback.onTogglePlay();
        } else if(id == R.id.lv_window_back) {
            mCallback.onSwitchPlayMode(1, 3);
        } else if(id == R.id.lv_controller_connect) {
            // Requires the view's context to be an Activity, because of the cast.
            RxPermissions rxPermissions = new RxPermissions((Activity) getContext());
            rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    if(granted) {
                        // The icon stays disabled until updateConnectStatus re-enables it, which
                        // blocks repeated requests; a denied permission leaves it enabled and
                        // calls nothing.
                        mConnectIcon.setEnabled(false);
                        mCallback.onClickConnect();
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {

                }
            });
        }else if(id == R.id.display_bt){
            mSelectDisplayRl.setVisibility(VISIBLE);
        }else if(id == R.id.select_display_rl){
            mSelectDisplayRl.setVisibility(GONE);
        }else if(id == R.id.lv_controller_danmu){
            toggleDanmu();
        }
    }

    /**
     * Flips the local state and icon before notifying, so the icon changes even when no callback
     * is set.
     */
    private void toggleDanmu() {
        mDanmuOn = !mDanmuOn;
        if (mDanmuOn) {
            mDanmuBtn.setBackgroundResource(R.drawable.lv_icon_danmuku_on);
        } else {
            mDanmuBtn.setBackgroundResource(R.drawable.lv_icon_danmuku_off);
        }
        if(mCallback != null){
            mCallback.onDanmuToggle(mDanmuOn);
        }
    }

    /**
     * Feeds every event to the gesture detector, which turns a confirmed single tap into toggle().
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        // Consuming every event, including ACTION_DOWN, keeps the rest of each gesture arriving
        // here so the detector can see complete taps.
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Cancels auto-hide for the whole drag and records the start time used by the short-touch
     * check.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        getHandler().removeCallbacks(mHideViewRun);
        mIsChangingSeekBarProgress = true;
        startTrackingTime= System.currentTimeMillis();
    }

    /**
     * Reschedules the 7000 ms auto-hide and clears the drag flag on both paths.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // very short touches do not seek
        if((System.currentTimeMillis()-startTrackingTime)<10){
            getHandler().postDelayed(mHideViewRun, 7000);
            mIsChangingSeekBarProgress = false;
            return;
        }
        // Seeks only when the progress lies within 0..max and a callback is set; otherwise just
        // the hide and flag reset run.
        int progress = seekBar.getProgress();
        int max = seekBar.getMax();
        if (progress >= 0 && progress <= max && null != mCallback) {
            // Divides by a fixed 1000 with three decimals, rounding down: progress 12345 gives
            // 12.345, then onSeekTo is followed by onResume.
            BigDecimal progressBD = new BigDecimal(progress);
            BigDecimal maxBD = new BigDecimal(1000);
            BigDecimal divideBigDecimal = progressBD.divide(maxBD, 3, BigDecimal.ROUND_FLOOR);
            float seekValue = divideBigDecimal.floatValue();
            mCallback.onSeekTo(seekValue);
            mCallback.onResume();
        }
        getHandler().postDelayed(mHideViewRun, 7000);
        mIsChangingSeekBarProgress = false;
    }

    /**
     * Acts only when the map is non-empty and the connect icon is GONE; otherwise the button,
     * adapter and mRecordMap stay unchanged. A null map throws at size().
     */
    public void setRecordMap(Map<String ,String> map,String defalutCodeRate){
        if(map.size()>0 && mConnectIcon.getVisibility() == GONE){
            mDisplayBt.setVisibility(View.VISIBLE);
            mDisplayBt.setText(defalutCodeRate + "P");
            // Stored before the adapter is created, so the constructor can mark the default row as
            // selected.
            mCurrentCodeRateStr= defalutCodeRate;
            mResolutionsAdapter = new ResolutionsAdapter(map);
            mDisplayRecycle.setAdapter(mResolutionsAdapter);
            mDisplayRecycle.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecordMap = map;
        }
    }

    /**
     * Selecting the current rate does nothing; otherwise the label and stored rate change and the
     * mapped channel is passed on, which is null if the key is absent.
     */
    private void switchResolution(String codeRate) {
        if(TextUtils.equals(codeRate,mCurrentCodeRateStr)) return;
        String channel = mRecordMap.get(codeRate);
        mDisplayBt.setText(codeRate + "P");
        mCurrentCodeRateStr = codeRate;
        mCallback.onSwitchResolution(channel);
    }

    /**
     * Lists the resolution keys as rows labelled with a "P" suffix and highlights the selected
     * one.
     */
    class ResolutionsAdapter extends RecyclerView.Adapter<ResolutionHolder> {
        private String[] resolutionNames;
        public ResolutionsAdapter(@NonNull Map<String,String> resolutions) {
            // Rebuilds the outer class's list, so setDisPlay and getItemCount always read the
            // entries of the newest adapter.
            mDisPlayBean = new ArrayList<>();
            resolutionNames = resolutions.keySet().toArray(new String[]{});
            // Sorts keys numerically: {"720","360","1080"} becomes 360, 720, 1080. A key that is
            // not an integer makes parseInt throw and the constructor fails.
            Arrays.sort(resolutionNames, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return Integer.parseInt(o1) - Integer.parseInt(o2);
                }
            });
            for (String value : resolutionNames) {
                DisPlayBean disPlayBean = new DisPlayBean();
                disPlayBean.setResolutionNames(value);
                // Only a key equal to mCurrentCodeRateStr starts selected; if none matches, no row
                // is highlighted.
                if(value.equals(mCurrentCodeRateStr)){
                    disPlayBean.setSelect(true);
                }
                mDisPlayBean.add(disPlayBean);
            }
        }

        @NonNull
        @Override
        public ResolutionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ResolutionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_resolutions_pop_item, parent, false));
        }

        /**
         * The selected row gets the highlight colour and the others a dimmer one, so rebinding
         * after setDisPlay moves the highlight.
         */
        @Override
        public void onBindViewHolder(@NonNull ResolutionHolder holder, final int position) {
            ((TextView) holder.itemView).setText(mDisPlayBean.get(position).getResolutionNames() + "P");
            if(mDisPlayBean.get(position).isSelect()){
                ((TextView) holder.itemView).setTextColor(getResources().getColor(R.color.lv_select_display));
            }else {
                ((TextView) holder.itemView).setTextColor(getResources().getColor(R.color.white80));
            }
            // Hides the popup, switches by the key at this row's position and reports that
            // position; resolutionNames and mDisPlayBean share one order, so the index matches
            // both.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectDisplayRl.setVisibility(GONE);
                    // Does not change the selection flags itself; the highlight moves only when
                    // setDisPlay is called.
                    switchResolution(resolutionNames[position]);
                    mCallback.onChangeDisplay(position);
                }
            });

        }

        @Override
        public int getItemCount() {
            return mDisPlayBean.size();
        }
    }


    class ResolutionHolder extends RecyclerView.ViewHolder {
        public ResolutionHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
