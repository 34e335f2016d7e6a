/*
 * Plays one live room (read by its id from the launching Intent), either as a live stream or as a
 * recorded replay, and puts a comment list, danmu overlay, like counter and co-hosting ("connect")
 * controls around the player. Startup is a chain of calls. initViews makes sure the IM manager has
 * cached user info, fetching it first if needed. getLiveData then loads the room data, and
 * startLiving branches on the room status string into a not-started flow, a live flow or a
 * finished flow. In live rooms, messages from the joined IM group arrive in onMessage and update
 * comments, danmu, likes, the mute state and the connect state. Replays page through every comment
 * and turn them into a map of danmu keyed by seconds. Most methods read the shared mRoomData,
 * isLiveMode and the page counters, so nothing that loads comments may run before the room data
 * has arrived.
 */
package com.branoro.liteavlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.drarezo.base.LifecycleActivity;
import com.drarezo.http.result.Result;
import com.drarezo.util.KeyboardUtils;
import com.drarezo.util.ToastUtils;
import com.branoro.commonui.CommonApplication;
import com.branoro.liteavlib.im.CommentAdapter;
import com.branoro.liteavlib.im.CustomMessage;
import com.branoro.liteavlib.im.IMManager;
import com.branoro.liteavlib.im.UserComment;
import com.branoro.liteavlib.rest.AddCommentRequest;
import com.branoro.liteavlib.rest.CommentData;
import com.branoro.liteavlib.rest.LiteLiveBean;
import com.branoro.liteavlib.rest.PraiseRequest;
import com.branoro.liteavlib.rest.RecordDeviceInfoRequest;
import com.branoro.liteavlib.rest.RecordRequest;
import com.branoro.liteavlib.rest.RecordUserRequest;
import com.branoro.liteavlib.rest.RoomData;
import com.branoro.liteavlib.rest.UserInfoData;
import com.branoro.liteavlib.rest.UserInfoRequest;
import com.branoro.liteavlib.widget.LivePlayerView;
import com.branoro.liteavlib.widget.praise.TCHeartLayout;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMMessagePriority;
import com.tencent.imsdk.TIMValueCallBack;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity acts as its own click listener, player-view callback and IM message listener. The
 * CheckResult lint check is suppressed because several subscribe calls drop the returned
 * Disposable; those streams either go through bindToLifecycle or are stored in fields and disposed
 * in onDestroy.
 */
@SuppressLint("CheckResult")
public class LiveAVActivity extends LifecycleActivity implements View.OnClickListener, LivePlayerView.OnLivePlayerViewCallback, IMManager.MessageListener {
    private static final String TAG = LiveAVActivity.class.getSimpleName();
    /**
     * Keys for the Intent extras read in onCreate. getLiveData later replaces nickname, user id,
     * channel, dept and avatar with the IM manager's cached values, so LIVE_ID is the only extra
     * that reaches the requests unchanged.
     */
    public static final String LIVE_ID = "liveId";
    public static final String NICKNAME = "nickname";
    public static final String USER_ID = "userID";
    public static final String DEPT = "dept";
    public static final String CHANNEL = "channel";
    public static final String AVATAR = "avatar";
    /**
     * Integer.MAX_VALUE asks the server for every replay comment in a single page; loadAllComments
     * asks for more pages only while the response reports a next page.
     */
    private static final int DANMU_PAGE_SIZE = Integer.MAX_VALUE;
    /**
     * Delay in milliseconds before danmuRetryRun asks again for a danmu page that failed to load.
     */
    private static final long DANMU_RETRY_DELAY = 3000;
    /**
     * Page size for the visible comment list; loadVodComments asks for page mCurrentPage + 1 of
     * this size.
     */
    private static final int COMMENT_PAGE_SIZE = 50;

    private LivePlayerView mPlayerView;
    private ViewSwitcher mViewSwitcher;
    private View mCommentTab;
    private View mTopLine;
    private View mDetailsTab;
    private View mCommentLoadFail;
    private RecyclerView mCommentList;
    private View mRootView;
    private TextView mDetailsText;
    private View mDetailsLine;
    private TextView mCommentText;
    private View mCommentLine;
    private View mListEmpty;
    private TextView mCommentEdit;
    private TextView mLikeNumText;
    private View mLikeLayout;
    private ImageView mLikeIcon;
    private TextView mLikeText;
    private TextView mDetailsDes;
    private TextView mDetailsTitle;
    private CommentAdapter mCommentAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private View mBottomLine;
    private View mBottomView;
    private View mCommentsSend;
    private String mLiveId;
    private View mCommentContainer;
    private TCHeartLayout mHeartLayout;
    /**
     * Like taps counted since the last praise() call; praise sends this amount and then resets it
     * to 0.
     */
    private long mClickLikeNum = 0;
    private String mGroupId;
    private String mRoomId;
    /**
     * Starts as true and becomes false only in the Finished branch of startLiving. It decides
     * comment ordering, automatic scrolling to the bottom, which scroll position loads the next
     * page, and whether onDestroy leaves the IM group.
     */
    private boolean isLiveMode = true;
    private String mUserID;
    private String mNickname;
    private String mDept;
    private String mChannel;
    private IMManager mIMManager;
    /**
     * Like count shown in the badge. It normally only grows, because setPraiseNum refuses lower
     * values.
     */
    private long mCurrentLikeNum = 0;

    private boolean isAnchor = false;//是否是主播

    private View mTabBar;
    private View mContentContainer;
    /**
     * Last page number reported by the server for the comment list; the next request asks for this
     * value plus one.
     */
    private int mCurrentPage = 0;
    /**
     * Collects every page of replay comments for the danmu. It is cleared when loading starts from
     * page 0 and again after HandleCommonTime has converted it.
     */
    List<CommentData.Comment> DanMuList = new ArrayList<CommentData.Comment>();
    /**
     * Taken from each successful page. Once it is false, loadVodComments returns at once, so no
     * further page is ever requested.
     */
    private boolean mHasNextPage = true;
    /**
     * Last danmu page loaded; 0 means the next load starts from scratch and clears DanMuList.
     */
    private int mDanCurrentPage = 0;
    /**
     * Maps whole seconds since the actual live start to at most 100 comment texts, built by
     * HandleCommonTime and passed to the player.
     */
    Map<Integer, ArrayList<String>> DanMuMap;

    private String mTitleStr;
    private String mDescriptionStr;
    private String mUrl;
    private String mAvatar;
    private View mDetailsTitleTips;
    private View mDetailsDesTips;
    /**
     * Set from the player's full-screen callbacks. A value of 2 or 3 makes setScreenOrientation
     * ignore sensor readings until one specific reading resets it to 1.
     */
    private int mOrientationFrom = 1;
    private RoomData mRoomData;
    private Disposable danmuDispose;
    private Disposable commentDispose;
    private Disposable getPraiseDispose;
    private Disposable praiseDispose;
    private OrientationEventListener mOrientationListener;
    private String MsgStartTime;
    private AudioManager mAudioManager;
    private int mOldVolume;
    private int mRootHeight;
    private int mRootWidth;
    private RelativeLayout mInputRl;
    private EditText mInputEt;
    private CheckBox mInputNoName;
    private TextView mSendTv;
    private View devModeView;
    private AlertDialog devDialog;
    private EditText msgText;
    private Gson gsonFormat;
    /**
     * True while the user has scrolled the live comment list away from its last item;
     * scrollToBottom does nothing while it is set.
     */
    private boolean listIsScroll;
    /**
     * Time of the previous tap on the title tips in the hidden five-tap sequence that opens the
     * dev dialog; 0 means no sequence is running.
     */
    private long mPreDevTime1;
    private long mPreDevTime2;
    /**
     * Taps still needed on each of the two tips views; both count down from 5 and the dialog opens
     * when both reach 0.
     */
    private int mDevCount1 = 5;
    private int mDevCount2 = 5;
    /**
     * Danmu page counter as it was before the latest success. The error handler restores it so
     * that the retry asks for the same page again.
     */
    private int mDanSuccessPage = 0;
    /**
     * Mode last handed to screenRun, so a repeated sensor window does not post again.
     */
    private int orientationMode = 1;
    /**
     * Created during field initialisation on the main thread, so every posted Runnable runs on the
     * UI thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Applies the pending orientationMode to the player only when the system auto-rotate setting
     * is on. It runs 200 ms after the last change, so quick back-and-forth readings collapse into
     * one switch.
     */
    private Runnable screenRun = new Runnable() {
        @Override
        public void run() {
            if (!isScreenOrientationLocked()) {
                mPlayerView.switchPlayMode(orientationMode, 1);
            }
        }
    };

    /**
     * Retries the danmu load with the page counter already restored by the error handler.
     */
    private Runnable danmuRetryRun = this::loadAllComments;

    /**
     * Adds one fixed-text danmu and posts itself again through testDanmu, so once started it
     * repeats every 500 ms until it is removed from mHandler.
     */
    private Runnable danmuRun = new Runnable() {
        @Override
        public void run() {
            mPlayerView.addDanmu("测试弹幕测试弹幕啊", false, true);
            testDanmu();
        }
    };

    /**
     * Sends the batched like taps. onClick posts it again on every tap, so it fires 5 s after the
     * last tap in a burst.
     */
    private Runnable mClickLikeRun = new Runnable() {
        @Override
        public void run() {
            praise();
        }
    };

    /**
     * Window flags turn the screen on and keep it on while the activity is visible. The
     * orientation listener and the IM listener are set up before the Intent is read, and initViews
     * starts all network loading.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live_av);
        // Sensor readings reach orientationChanged only while the process-wide
        // LiteAV.orientationEnable flag is on; the dev dialog switch toggles that flag at runtime.
        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (LiteAV.orientationEnable) {
                    orientationChanged(orientation);
                }

            }
        };
        // The listener is enabled only on devices that can report orientation; onPause disables it
        // and onResume enables it again under the same check.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }

        // Registers this activity with the shared IM manager singleton; onDestroy clears the
        // listener so that later messages do not reach a finished activity.
        mIMManager = IMManager.getInstance();
        mIMManager.setMessageListener(this);

        //获取Intent
        mNickname = getIntent().getStringExtra(NICKNAME);
        mUserID = getIntent().getStringExtra(USER_ID);
        // mChannel must be read from the Intent before initViews, because the user-info callbacks
        // cache it into the IM manager.
        mChannel = getIntent().getStringExtra(CHANNEL);
        mDept = getIntent().getStringExtra(DEPT);
        mLiveId = getIntent().getStringExtra(LIVE_ID);
        mAvatar = getIntent().getStringExtra(AVATAR);
        initViews();
    }

    /**
     * Maps sensor degrees to player modes using four 20-degree windows: around 0 gives 1, around
     * 90 gives 5, around 180 gives 4 and around 270 gives 2. -1 is
     * OrientationEventListener.ORIENTATION_UNKNOWN. Readings between the windows are ignored, so
     * the last mode holds. For example, 95 selects mode 5, while 120 changes nothing.
     */
    private void orientationChanged(int orientation) {
        if (orientation == -1) {
            return;
        }

        // 0 degrees sits where the scale wraps, so this window is written as two ranges: above 350
        // or below 10.
        if (orientation > 350 || orientation < 10) {
            //正常方向
            setScreenOrientation(1);
        } else if (orientation > 80 && orientation < 100) {
            //反向横屏
            setScreenOrientation(5);
        } else if (orientation > 170 && orientation < 190) {
            //180度反向
            setScreenOrientation(4);
        } else if (orientation > 260 && orientation < 280) {
            //正向横屏
            setScreenOrientation(2);
        } else {
            return;
        }
        // Logged only when one of the windows matched; unmatched readings returned above.
        Log.d(TAG, "onOrientationChanged: " + orientation);
    }

    /**
     * While mOrientationFrom is 2, every reading is swallowed until one maps to 2; while it is 3,
     * every reading is swallowed until one maps to 1. That reading only resets mOrientationFrom to
     * 1 and does not switch anything itself. After that, a new mode replaces orientationMode and
     * screenRun is posted again.
     */
    private void setScreenOrientation(int orientation) {
        if (mOrientationFrom == 2) {
            if (orientation == 2) {
                mOrientationFrom = 1;
            }
            return;
        }
        if (mOrientationFrom == 3) {
            if (orientation == 1) {
                mOrientationFrom = 1;
            }
            return;
        }
        // The same mode as the last request needs no new post; this also keeps a steady sensor
        // stream from pushing the 200 ms deadline back forever.
        if (orientationMode == orientation) {
            return;
        }
        orientationMode = orientation;
        // Removing the pending run first means only the newest mode within a 200 ms window reaches
        // the player.
        mHandler.removeCallbacks(screenRun);
        mHandler.postDelayed(screenRun, 200);
    }

    /**
     * Settings.System.ACCELEROMETER_ROTATION is 0 when auto-rotate is off, which counts as locked.
     * If the setting cannot be read, the initial true stays, so screenRun does not switch.
     */
    private boolean isScreenOrientationLocked() {
        boolean isLocked = true;

        try {

            isLocked = Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 0;

        } catch (Settings.SettingNotFoundException e) {

            e.printStackTrace();

        }

        return isLocked;

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Looks up every view and wires the listeners. It sizes the player after the first layout
        // pass and sets up the input overlay. Finally it starts loading, either through a
        // user-info fetch or straight through getLiveData.
        mPlayerView = findViewById(R.id.lv_live_player_view);
        mViewSwitcher = findViewById(R.id.lv_view_switcher);
        mViewSwitcher.setDisplayedChild(0);
        mCommentTab = findViewById(R.id.lv_comment_tab);
        mDetailsTab = findViewById(R.id.lv_live_details_tab);
        mCommentLoadFail = findViewById(R.id.lv_comment_load_fail);
        mCommentList = findViewById(R.id.lv_comment_list);
        mRootView = findViewById(R.id.lv_root);
        mContentContainer = findViewById(R.id.lv_content_container);
        mDetailsText = findViewById(R.id.lv_live_details_tab_text);
        mDetailsLine = findViewById(R.id.lv_live_details_tab_line);
        mCommentText = findViewById(R.id.lv_comment_tab_text);
        mCommentLine = findViewById(R.id.lv_comment_tab_line);

        mListEmpty = findViewById(R.id.lv_comment_list_empty);
        mCommentEdit = findViewById(R.id.lv_comment_edit);
        mLikeNumText = findViewById(R.id.lv_like_num_text);
        mLikeLayout = findViewById(R.id.lv_like_layout);

        mLikeIcon = findViewById(R.id.lv_icon_like);
        mLikeText = findViewById(R.id.lv_like_text);
        mDetailsDes = findViewById(R.id.lv_details_describe);
        mDetailsTitle = findViewById(R.id.lv_details_title);
        mBottomLine = findViewById(R.id.lv_bottom_line);
        mBottomView = findViewById(R.id.lv_bottom_view);
        mCommentsSend = findViewById(R.id.lv_comments_send);
        mCommentContainer = findViewById(R.id.lv_comment_container);
        mHeartLayout = findViewById(R.id.heart_layout);
        mTabBar = findViewById(R.id.lv_tab_bar);
        mTopLine = findViewById(R.id.lv_live_top_line);

        mDetailsTitleTips = findViewById(R.id.lv_details_title_tips);
        mDetailsDesTips = findViewById(R.id.lv_details_describe_tips);
        mInputRl = findViewById(R.id.input_rl);
        mInputNoName = findViewById(R.id.input_no_name);
        mSendTv = findViewById(R.id.send_tv);
        mInputEt = findViewById(R.id.input_et);
        // Inflates the dev dialog content and creates gsonFormat now. onMessage uses msgText and
        // gsonFormat in debug mode, and showDevModeDialog uses the view, so this has to run before
        // either of them.
        devModeView();
        mDetailsTitleTips.setOnClickListener(this);
        mDetailsDesTips.setOnClickListener(this);
        // Both send controls start disabled; the text watcher below enables mSendTv once the input
        // has text.
        mCommentsSend.setEnabled(false);
        mSendTv.setEnabled(false);
        mCommentsSend.setVisibility(View.GONE);
        initListView();
        mCommentTab.setOnClickListener(this);
        mDetailsTab.setOnClickListener(this);
        mPlayerView.setPlayerViewCallback(this);
        mLikeLayout.setOnClickListener(this);
        mCommentLoadFail.setOnClickListener(this);
        mCommentsSend.setOnClickListener(this);
        mCommentContainer.setOnClickListener(this);
        mCommentList.setOnClickListener(this);
        mDetailsTitle.setOnClickListener(this);
        mLikeLayout.setEnabled(true);
        // The retry view stays disabled until an IM login or group join fails; joinIMGroup's error
        // callbacks enable it.
        mCommentLoadFail.setEnabled(false);
        //拿到屏幕的宽高
        ViewTreeObserver vto1 = mRootView.getViewTreeObserver();
        // getRealMetrics measures the whole display including the system bars; the player gets
        // those sizes through its public fields.
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        mPlayerView.windowWith = dm.widthPixels;
        mPlayerView.windowHeight = dm.heightPixels;
        // Gives the player a 16:9 height from the root width, for example 1080 px wide times
        // 0.5625 gives 607.5, stored as 607 px. The listener removes itself, so the sizing runs
        // only after the first layout.
        vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRootHeight = mRootView.getMeasuredHeight();
                mRootWidth = mRootView.getMeasuredWidth();
                float mVideoPlayerHeight = mRootWidth * 0.5625f;
                mPlayerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mVideoPlayerHeight));
                RelativeLayout.LayoutParams tabBarLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // The comment field in the bottom bar only opens the input overlay with the real EditText
        // and shows the keyboard; the text itself is typed in mInputEt.
        mCommentEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mInputRl.setVisibility(View.VISIBLE);
                mInputEt.requestFocus();
                KeyboardUtils.showSoftInput(mInputEt);

            }
        });
        // A tap on the overlay background closes the overlay together with the keyboard.
        mInputRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInputRl.setVisibility(View.GONE);
                KeyboardUtils.hideSoftInput(mInputEt);

            }
        });
        // Sends through the REST comment endpoint (addComment), not as an IM message, then closes
        // the overlay. addComment clears the text first.
        mSendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addComment(mInputEt.getText().toString());
                mInputRl.setVisibility(View.GONE);
                KeyboardUtils.hideSoftInput(mInputEt);

            }
        });
        // skipInitialValue stops the watcher firing for the starting empty text. Empty input
        // disables send and sets one color; any text enables it, sets the other color, and makes
        // mCommentsSend visible. Nothing here hides mCommentsSend again.
        RxTextView.afterTextChangeEvents(mInputEt).skipInitialValue().subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
            @Override
            public void accept(TextViewAfterTextChangeEvent editableCharSequence) throws Exception {
                if (TextUtils.isEmpty(mInputEt.getText().toString())) {
                    mSendTv.setEnabled(false);
                    mSendTv.setTextColor(Color.parseColor("#999999"));

                } else {
                    mSendTv.setEnabled(true);
                    mSendTv.setTextColor(Color.parseColor("#FF301A"));
                    mCommentsSend.setVisibility(View.VISIBLE);
                }
            }
        });
        // When the IM manager has no cached user, the user info is fetched first. Both the error
        // path and the success path cache an identity that uses the last login uid as the user id,
        // then continue with getLiveData, so the room opens either way.
        if (!mIMManager.hasUserCached()) {
            UserInfoRequest request = new UserInfoRequest();
            UserInfoRequest.Header header = new UserInfoRequest.Header();
            header.setSourceSys("liveList");
            header.setUserId(CommonApplication.getApp().getLastUid());
            request.setHeader(header);
            LiteLiveBean.getInstance().getUserInfo(getApplicationContext(), request).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            mIMManager.cacheUserInfo(CommonApplication.getApp().getLastUid(), CommonApplication.getApp().getLastUid(), "", mChannel, "");
                            getLiveData();
                        }
                    })
                    .subscribe(new Consumer<UserInfoData>() {
                        @Override
                        public void accept(UserInfoData userInfoData) throws Exception {
                            // The nickname falls back to the uid when the response content is null
                            // or its name is empty, for example a blank SetsOfBooksName gives the
                            // uid.
                            String nickName = CommonApplication.getApp().getLastUid();
                            if (userInfoData.getContent() != null) {
                                if (!TextUtils.isEmpty(userInfoData.getContent().getSetsOfBooksName())) {
                                    nickName = userInfoData.getContent().getSetsOfBooksName();
                                }
                            }
                            mIMManager.cacheUserInfo(CommonApplication.getApp().getLastUid(), nickName, "", mChannel, "");
                            getLiveData();
                        }
                    }, throwable -> { });
        } else {
            getLiveData();
        }
    }

    private void testDanmu() {
        // Starts the repeating danmuRun loop after 500 ms.
        mHandler.postDelayed(danmuRun, 500);
    }

    /**
     * Takes the identity from the IM manager's cache, which overrides the Intent values. It sends
     * an ENTER visit record whose result is ignored, then loads the room. recordRequest is kept so
     * that onBackPressed can send the same object again as EXIT.
     */
    private void getLiveData() {
        mNickname = mIMManager.getNickname();
        mUserID = mIMManager.getUserID();
        mChannel = mIMManager.getChannel();
        mDept = mIMManager.getDept();
        mAvatar = mIMManager.getAvatar();
        recordRequest = new RecordRequest();
        RecordDeviceInfoRequest deviceInfoRequest = new RecordDeviceInfoRequest();
        RecordUserRequest userRequest = new RecordUserRequest();
        userRequest.setUid(mUserID);
        userRequest.setStaffNo(mUserID);
        userRequest.setDept(mDept);
        userRequest.setUserName(mNickname);
        deviceInfoRequest.setPlatform("APP");
        deviceInfoRequest.setChannel(mChannel);
        recordRequest.setDeviceInfo(deviceInfoRequest);
        recordRequest.setUser(userRequest);
        recordRequest.setType("ENTER");
        recordRequest.setTargetId(mLiveId);
        // bindToLifecycle stops delivery once the activity's lifecycle ends, so these callbacks do
        // not touch views after destruction.
        LiteLiveBean.getInstance().putRecord(getApplicationContext(), recordRequest).subscribeOn(Schedulers.io())
                .compose(this.<Result>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(result -> { }, throwable -> { });
        LiteLiveBean.getInstance().getLiveData(getApplicationContext(), mLiveId).subscribeOn(Schedulers.io())
                .compose(this.<Result<RoomData>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                }).subscribe(new Consumer<Result<RoomData>>() {
            @Override
            public void accept(Result<RoomData> roomDataResult) throws Exception {
                // Code 0 stores the room and starts the status flow. Any other code, or an error,
                // leaves mRoomData null and shows the not-started state; a non-zero code also
                // shows the server message as a toast.
                if (roomDataResult.getCode() == 0) {
                    mRoomData = roomDataResult.getData();
                    startLiving();
                } else {
                    mPlayerView.liveNotStart();
                    ToastUtils.showLong(LiveAVActivity.this, roomDataResult.getMsg());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mPlayerView.liveNotStart();
            }
        });
    }

    /**
     * Runs after the room has loaded and again when a subtype-30 message marks the room as
     * started. It fills the title and description, then branches on the exact status strings
     * NotStart, Started and Finished. Any other status fills only the header and the like count.
     */
    private void startLiving() {
        mTitleStr = mRoomData.getLiveName();
        mDescriptionStr = mRoomData.getDescription();

        mDetailsTitle.setText(mTitleStr);
        mDetailsDes.setText(mDescriptionStr);
        mPlayerView.setTitle(mTitleStr);
        mGroupId = mRoomData.getChatRoomId();
        // The numeric room id is turned into a string for the player's initWatch call.
        mRoomId = mRoomData.getId() + "";

        // The anonymous checkbox is hidden when the room does not allow anonymous comments;
        // addComment sends its checked state.
        if (!mRoomData.isAllowAnonymous()) {
            mInputNoName.setVisibility(View.GONE);
        }
        // Runs before the status branch, so the like count shows even for rooms that have not
        // started.
        getPraiseNum();
        if (TextUtils.equals(mRoomData.getStatus(), "NotStart")) {
            //未开始
            mPlayerView.liveNotStart();
            if (mRoomData.getSupportRecord()) {
                mPlayerView.setRecTag();
            }
            // A not-started room still logs in and joins the IM group, so that the subtype-30
            // start message can arrive and call startLiving again.
            joinIMGroup();
            loadVodComments();
        } else if (TextUtils.equals(mRoomData.getStatus(), "Started")) {
            //已开始
            joinIMGroup();
            if (mRoomData.getSupportRecord()) {
                mPlayerView.setRecTag();
            }
            loadVodComments();
            // Turns on the process-wide danmu flag, which the dev dialog's switch also controls.
            LiteAV.danmuEnable = true;
            if (mRoomData.getRecordMap() != null) {
                // The record map is keyed by the code rate as a string, for example a code rate of
                // 2 looks up key "2". A missing key leaves mUrl null.
                mUrl = mRoomData.getRecordMap().get(mRoomData.getCodeRate() + "");
            }
            if (LiteAV.resolutionEnable && mRoomData.getRecordMap() != null) {
                mPlayerView.setRecordMap(mRoomData.getRecordMap(), mRoomData.getCodeRate()+"");
            }
            // Without a record-map URL the bypass stream URL is used; if that is empty too, the
            // player shows not started instead of playing.
            if (TextUtils.isEmpty(mUrl)) {
                mUrl = mRoomData.getStreamBypassUrl();
            }
            isLiveMode = true;
            // Takes the server's count directly. startWatch then calls setPraiseNum, which refuses
            // a value lower than the current one.
            mCurrentLikeNum = mRoomData.getPraiseAmount();
            if (TextUtils.isEmpty(mUrl)) {
                mPlayerView.liveNotStart();
            } else {
                startWatch();
            }
        } else if (TextUtils.equals(mRoomData.getStatus(), "Finished")) {
            //已结束
            mUrl = mRoomData.getVideoUrl();
            mPlayerView.setLikes(mRoomData.getPraiseAmount());
            mPlayerView.updateAudienceNum(mRoomData.getActualAudienceAmount());
            isLiveMode = false;
            if (TextUtils.isEmpty(mUrl)) {
                mPlayerView.liveFinished(getResources().getString(R.string.lv_video_empty_tips));
                mBottomLine.setVisibility(View.GONE);
                mBottomView.setVisibility(View.GONE);
                loadVodComments();//点播只能查看不能发评论只加载评论不登录IM
            } else {
                startWatch();
            }
        }

    }

    private void getHistoryMsg() {
        mIMManager.getHistoryMessage(mGroupId);
    }

    /**
     * Registers the comment scroll listener, then starts playback. A replay plays the video, hides
     * the input bar and loads both the comment list and the full danmu set. A live room starts the
     * stream (unless isAnchor), refreshes likes and the mute state, and sets the connect control
     * from the room's call status.
     */
    private void startWatch() {
        listenListScroll();
        if (!isLiveMode) {
            mPlayerView.initVodWatch(mUrl);
            mBottomLine.setVisibility(View.GONE);
            mBottomView.setVisibility(View.GONE);
            loadVodComments();
            // Starts the danmu page chain; it needs mRoomData's actual start and end times.
            loadAllComments();
        } else {
            if (!isAnchor) {
                // isAnchor is never set to true in this class, so a live room always starts the
                // viewer stream.
                mPlayerView.initWatch(mUrl, mUserID, mRoomId, mRoomData.getPresenterUid(), mRoomData.getStreamId(), mRoomData.getCodeRate());
            }
            mLikeLayout.setEnabled(true);
            getPraiseNum();
            isForbidComments();
            // Connecting is forbidden whenever the room's callStatus is false.
            mPlayerView.forbidConnect(!mRoomData.isCallStatus());
        }

        mPlayerView.setTitle(mTitleStr);
        // Refreshes the badge; setPraiseNum shows the value only when it is non-zero and not below
        // the current count.
        setPraiseNum(mCurrentLikeNum);
    }

    //禁言控制
    private void isForbidComments() {
        if (mRoomData != null) {
            if (!TextUtils.equals(mRoomData.getStatus(), "Started")) {
                if (mRoomData.isCommentStatus()) {
                    mCommentEdit.setEnabled(false);
                    mCommentEdit.setHint(R.string.lv_live_not_start_comment_tips);
                } else {
                    mCommentEdit.setEnabled(true);
                    mCommentEdit.setHint(R.string.lv_comment_publish);
                }
            } else {
                if (mRoomData.isCommentStatus()) {
                    mCommentEdit.setEnabled(false);
                    mCommentEdit.setHint(R.string.lv_forbid_comment);
                } else {
                    mCommentEdit.setEnabled(true);
                    mCommentEdit.setHint(R.string.lv_comment_publish);
                }
            }
        } else {
            mCommentEdit.setEnabled(false);
            mCommentEdit.setHint(R.string.lv_live_not_start_comment_tips);
        }
    }

    /**
     * A non-zero server amount replaces the current count, even a larger local one. It is assigned
     * before setPraiseNum is called, so the lower-value check there does not block it. With a zero
     * server amount, local taps win if larger, for example current 0 and 3 taps gives 3.
     */
    private void getPraiseNum() {
        if (mRoomData == null) return;
        if (mRoomData.getPraiseAmount() != 0) {
            mCurrentLikeNum = mRoomData.getPraiseAmount();
        } else {
            if (mCurrentLikeNum < mClickLikeNum) {
                mCurrentLikeNum = mClickLikeNum;
            }
        }
        setPraiseNum(mCurrentLikeNum);
    }

    /**
     * Fetches replay comments in ascending order between the actual start and end times, asking
     * only for audited comments when the room requires audit. Each success that reports another
     * page calls this method again, which chains the pages. When the last page arrives, the
     * collected list is grouped into seconds.
     */
    private void loadAllComments() {//重播 加载所有数据，弹幕
        if (mDanCurrentPage == 0) {
            DanMuList.clear();
        }

        Map<String, Object> params = new HashMap<>();
        params.put("liveId", mLiveId);
        if (mRoomData.getNeedCommentAudit()) {
            params.put("auditStatus", "allow");//查询审核通过的消息
        }
        params.put("pageNum", mDanCurrentPage + 1);
        params.put("startTime", mRoomData.getActualStartTime());
        params.put("endTime", mRoomData.getActualEndTime());
        params.put("descend", false);
        params.put("pageSize", DANMU_PAGE_SIZE);
        // Any earlier danmu request still in flight is cancelled, so only one page request is
        // active at a time.
        if (danmuDispose != null && !danmuDispose.isDisposed()) {
            danmuDispose.dispose();
        }
        danmuDispose = LiteLiveBean.getInstance().getComments(getApplicationContext(), params)
                .subscribeOn(Schedulers.io())
                .compose(this.<Result<CommentData>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Result<CommentData>>() {
                    @Override
                    public void accept(Result<CommentData> result) throws Exception {
                        if (result.getCode() == 0) {
                            // Remembers the page counter before advancing, so that a failure on
                            // the next page can go back to it.
                            mDanSuccessPage = mDanCurrentPage;
                            CommentData data = result.getData();
                            // The server's pageNum becomes the counter, and the next call asks for
                            // that number plus one.
                            mDanCurrentPage = data.getPageNum();
                            DanMuList.addAll(data.getList());
                            if (data.isHasNextPage()) {
                                loadAllComments();
                            } else {
                                if (danmuDispose != null && !danmuDispose.isDisposed()) {
                                    danmuDispose.dispose();
                                }
                                // An empty result skips the conversion, so the player receives no
                                // danmu map.
                                if (DanMuList.size() > 0) {
                                    HandleCommonTime();
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error the counter goes back to the last success, and the same page is
                        // tried again 3 s later. This repeats until a success or until onDestroy
                        // removes danmuRetryRun.
                        mDanCurrentPage = mDanSuccessPage;
                        mHandler.postDelayed(danmuRetryRun, DANMU_RETRY_DELAY);
                    }
                });
    }

    /**
     * Runs on an io thread and groups DanMuList into DanMuMap by whole seconds since the actual
     * start. Each send time and the start time are parsed as yyyy-MM-dd HH:mm:ss. For example, a
     * start of 10:00:00 and a send time of 10:01:05 give a difference of 65000 ms, which is 0 h, 1
     * min and 5 s, so the key is 65. The finished map goes to the player and the list is cleared.
     */
    private void HandleCommonTime() {
        Observable.just(true).subscribeOn(Schedulers.io()).doOnNext((flag) -> {
            DanMuMap = new HashMap<>();
            for (int i = 0; i < DanMuList.size(); i++) {
                String time = DanMuList.get(i).getSendTime();
                String liveStartTime = mRoomData.getActualStartTime();

                // A new SimpleDateFormat is made for each comment; a string that fails to parse
                // skips only that comment.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    long sta = simpleDateFormat.parse(liveStartTime).getTime();
                    long diff = simpleDateFormat.parse(time).getTime() - sta;

                    //距直播开始的秒数
                    int hour = (int) ((diff % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60));
                    int minute = (int) ((diff % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) / (1000 * 60);
                    int second = (int) (((diff % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) % (1000 * 60)) / 1000;
                    // The parts are put back together as seconds, for example 1 h 2 min 3 s gives
                    // 3723.
                    int MsgTimeAll = second + minute * 60 + hour * 60 * 60;
                    try {
                        // Each second holds at most 100 texts; further comments for a full second
                        // match neither branch and are dropped.
                        if (DanMuMap.get(MsgTimeAll) != null && DanMuMap.get(MsgTimeAll).size() < 100) {
                            ArrayList<String> list = DanMuMap.get(MsgTimeAll);
                            list.add(DanMuList.get(i).getContent());
                            DanMuMap.put(MsgTimeAll, list);
                        } else if (DanMuMap.get(MsgTimeAll) == null) {
                            ArrayList<String> list = new ArrayList<>();
                            list.add(DanMuList.get(i).getContent());
                            DanMuMap.put(MsgTimeAll, list);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
            // The player gets the finished map, and DanMuList is cleared once its contents have
            // been grouped.
            mPlayerView.initDanMu(DanMuMap);
            DanMuList.clear();
        }).subscribe();
    }

    /**
     * Loads the next page of the visible comment list, COMMENT_PAGE_SIZE at a time. It asks only
     * for audited comments when the room requires audit. Replays ask for ascending order, while
     * live mode leaves the order to the server. Callers include startLiving, startWatch and the
     * scroll listener.
     */
    private void loadVodComments() {
        if (!mHasNextPage) return;
        Map<String, Object> pageMap = new HashMap<>(4);
        pageMap.put("liveId", mLiveId);
        if (mRoomData.getNeedCommentAudit()) {
            pageMap.put("auditStatus", "allow");//查询审核通过的消息
        }
        if (!isLiveMode) {
            pageMap.put("descend", false);//重播的评论
        }

        pageMap.put("pageNum", mCurrentPage + 1);
        pageMap.put("pageSize", COMMENT_PAGE_SIZE);
        // A newer request cancels the previous one, so two pages never arrive out of order.
        if (commentDispose != null && !commentDispose.isDisposed()) {
            commentDispose.dispose();
        }
        commentDispose = LiteLiveBean.getInstance().getComments(getApplicationContext(), pageMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Result<CommentData>>() {
                    @Override
                    public void accept(Result<CommentData> result) throws Exception {
                        if (result.getCode() == 0) {
                            CommentData data = result.getData();
                            mHasNextPage = data.isHasNextPage();
                            mCurrentPage = data.getPageNum();
                            List<CommentData.Comment> comments = result.getData().getList();
                            // In live mode the page is reversed before it is handed to the adapter
                            // together with the live flag.
                            if (isLiveMode) {
                                Collections.reverse(comments);
                            }
                            mCommentAdapter.addList(comments, isLiveMode);
                            if (mCommentAdapter.getItemCount() > 0) {
                                mCommentLoadFail.setVisibility(View.GONE);
                                mCommentList.setVisibility(View.VISIBLE);
                                mListEmpty.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failure shows the error view only when nothing has been loaded yet; a
                        // failed later page leaves the existing list visible.
                        if (mCommentAdapter.getItemCount() == 0) {
                            loadCommentFailed();
                        }
                    }
                });
    }

    /**
     * Posts a comment through the REST endpoint with the anonymous flag and the room's audit
     * requirement. Both text fields are cleared before the request, so the typed text is gone even
     * if sending fails. The comment is not added to the local list here; the callbacks only show a
     * toast.
     */
    private void addComment(final String content) {
        if (mRoomData == null) {
            ToastUtils.showShort(LiveAVActivity.this, R.string.lv_publish_comment_failed);
            return;
        }
        AddCommentRequest request = new AddCommentRequest();
        request.setSenderName(mNickname);
        request.setSenderId(mUserID);
        request.setAvatar(mAvatar);
        request.setLiveId(mLiveId);
        request.setAnonymous(mInputNoName.isChecked());
        request.setContent(content);
        request.setAudit(mRoomData.getNeedCommentAudit());
        mCommentEdit.setText(null);
        mInputEt.setText(null);
        Observable<Result> observable = LiteLiveBean.getInstance().addComment(getApplicationContext(), request);
        observable.subscribeOn(Schedulers.io()).compose(this.<Result>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<? super Result>) result -> {
            if (result.getCode() == 0) {
                ToastUtils.showShort(LiveAVActivity.this, "发送评论成功");
            } else {
                ToastUtils.showShort(LiveAVActivity.this, R.string.lv_publish_comment_failed);
            }
        }, e -> ToastUtils.showShort(LiveAVActivity.this, R.string.lv_publish_comment_failed));
    }

    /**
     * Sends a comment as an IM group message of type 1, subtype 1, the pair onMessage shows as a
     * user comment. Only after a successful send is it added to the list and shown as a danmu with
     * the second flag true; onMessage uses false for comments from others.
     */
    private void sendComment(final String comment) {
        CustomMessage message = new CustomMessage();
        message.setFromName(mNickname);
        message.setFromId(mUserID);
        message.setFromUserAvatar(mAvatar);
        message.setData(new CustomMessage.Data());
        message.getData().setType(1);
        message.getData().setSubType(1);
        message.getData().setBody(comment);
        mCommentEdit.setText(null);
        mInputEt.setText(null);
        mIMManager.sendGroupMessage(mGroupId, new Gson().toJson(message), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                ToastUtils.showShort(LiveAVActivity.this, R.string.lv_publish_comment_failed);
                Log.e(TAG, "sendComment--onError:" + code + "-" + desc);
            }

            @Override
            public void onSuccess() {
                final UserComment userComment = new UserComment();
                userComment.setName(mNickname);
                userComment.setContent(comment);
                mCommentAdapter.add(userComment);
                mPlayerView.addDanmu(userComment.getContent(), true, true);
                mListEmpty.setVisibility(View.GONE);
                mCommentList.setVisibility(View.VISIBLE);
                mCommentLoadFail.setVisibility(View.GONE);
                scrollToBottom();
            }
        });
    }

    /**
     * Tells the group this user has joined with a type 2, subtype 29 message and an empty body.
     * Failures are only logged.
     */
    private void sendJoinGroupNotice() {
        CustomMessage message = new CustomMessage();
        message.setFromName(mNickname);
        message.setFromId(mUserID);
        message.setFromUserAvatar(mAvatar);
        message.setData(new CustomMessage.Data());
        message.getData().setType(2);
        message.getData().setSubType(29);
        message.getData().setBody("");
        mIMManager.sendGroupMessage(mGroupId, new Gson().toJson(message), TIMMessagePriority.Normal, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "sendJoinGroupNotice--onError:" + code + "-" + desc);
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Item and layout animations are switched off. The data observer jumps to the bottom whenever
     * items are inserted in live mode; scrollToBottom still honors listIsScroll.
     */
    private void initListView() {
        mCommentAdapter = new CommentAdapter(getApplicationContext());

        mLinearLayoutManager = new SmoothScrollLayoutManager(this);

        mCommentList.setLayoutManager(mLinearLayoutManager);
        mCommentList.setAdapter(mCommentAdapter);

        mCommentList.setItemAnimator(null);
        mCommentList.setLayoutAnimation(null);

        mCommentAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                Log.d(TAG, "onItemRangeInserted: " + positionStart);
                if (isLiveMode) {
                    scrollToBottom();
                }
            }
        });
    }

    /**
     * Changes only the speed of smoothScrollToPosition: each pixel takes 1000 / densityDpi ms, for
     * example 480 dpi gives about 2.08 ms per pixel. scrollToBottom uses scrollToPosition, which
     * jumps and does not use this scroller.
     */
    public class SmoothScrollLayoutManager extends LinearLayoutManager {

        public SmoothScrollLayoutManager(Context ctx) {
            super(ctx);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            LinearSmoothScroller linearSmoothScroller =
                    new LinearSmoothScroller(recyclerView.getContext()) {

                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            return 1000f / (float) displayMetrics.densityDpi;
                        }

                    };
            linearSmoothScroller.setTargetPosition(position);
            startSmoothScroll(linearSmoothScroller);
        }
    }

    /**
     * Live mode: dragging marks the list as held by the user. On idle the mark is recomputed as
     * whether the last item is out of view, and reaching the first item loads another page. Replay
     * mode: becoming idle with the last item visible loads the next page.
     */
    private void listenListScroll() {
        mCommentList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                int lastPosition;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (isLiveMode) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        listIsScroll = true;
                    } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Scrolling back down to the last item clears the mark, so automatic
                        // scrolling to the bottom resumes.
                        listIsScroll = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() < mCommentAdapter.getItemCount() - 1;
                        int firstPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        if (firstPosition == 0) {
                            loadVodComments();
                        }
                    }
                } else {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // For the replay branch, lastPosition is -1 when the layout manager is
                        // neither grid nor linear.
                        if (layoutManager instanceof GridLayoutManager) {
                            lastPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                        } else if (layoutManager instanceof LinearLayoutManager) {
                            lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        } else {
                            lastPosition = -1;
                        }
                        if (lastPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                            //加载更多
                            loadVodComments();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Shows only the failure view. isForbidComments then sets the comment field from the room's
     * mute state.
     */
    private void loadCommentFailed() {
        mCommentLoadFail.setVisibility(View.VISIBLE);
        mCommentList.setVisibility(View.GONE);
        mListEmpty.setVisibility(View.GONE);
        isForbidComments();
    }

    /**
     * Shows either the list or the empty view depending on the adapter count. The field is enabled
     * first, but isForbidComments runs last, so the room's mute state has the final word.
     */
    private void loadCommentSuccess() {
        mCommentLoadFail.setVisibility(View.GONE);
        if (mCommentAdapter.getItemCount() > 0) {
            mCommentList.setVisibility(View.VISIBLE);
            mListEmpty.setVisibility(View.GONE);
        } else {
            mCommentList.setVisibility(View.GONE);
            mListEmpty.setVisibility(View.VISIBLE);
        }
        mCommentEdit.setEnabled(true);
        mCommentEdit.setHint(R.string.lv_comment_publish);
        isForbidComments();
    }

    /**
     * Logs in to IM with the current user id, then joins the room's group. A failure at either
     * step shows the failure view and enables it as a retry button, which calls this method again.
     * After a successful join it sends the join notice and, in live mode, shows the member count
     * as the audience number.
     */
    private void joinIMGroup() {
        mIMManager.login(mUserID, new TIMCallBack() {
            @Override
            public void onError(int code, String msg) {
                loadCommentFailed();
                mCommentLoadFail.setEnabled(true);
                Log.d(TAG, "joinIMGroup-login--onError: " + msg + "--" + code);
            }

            @Override
            public void onSuccess() {
                mIMManager.joinGroup(mGroupId, new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        loadCommentFailed();
                        mCommentLoadFail.setEnabled(true);
                        Log.e(TAG, "joinIMGroup--onError:" + code + "-" + desc);
                    }

                    @Override
                    public void onSuccess() {
                        loadCommentSuccess();
                        sendJoinGroupNotice();
                        IMManager.getInstance().getGroupMemberNum(mGroupId, new TIMValueCallBack<Long>() {
                            @Override
                            public void onError(int code, String desc) {
                            }

                            @Override
                            public void onSuccess(Long memberNum) {
                                if (isLiveMode) {//直播
                                    mPlayerView.updateAudienceNum(memberNum);
                                }
                            }
                        });
                    }
                });
            }
        });
    }


    /**
     * Handles the tab bar, the send button, the like button, the retry view, tapping to dismiss
     * the keyboard, and the hidden tap sequence for the dev dialog.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lv_comment_tab) {
            mViewSwitcher.setDisplayedChild(0);
            mCommentText.setTextColor(getResources().getColor(R.color.lv_text_red));
            mCommentLine.setVisibility(View.VISIBLE);
            mDetailsText.setTextColor(getResources().getColor(R.color.lv_text_gray_1));
            mDetailsLine.setVisibility(View.GONE);
            if (mRoomData != null) {
                // The input bar comes back with the comment tab only for a live room whose status
                // is not Finished; the details tab always hides it.
                if (isLiveMode && !TextUtils.equals("Finished", mRoomData.getStatus())) {
                    mBottomView.setVisibility(View.VISIBLE);
                    mBottomLine.setVisibility(View.VISIBLE);
                }
            }
        } else if (view.getId() == R.id.lv_live_details_tab) {
            mViewSwitcher.setDisplayedChild(1);
            mDetailsText.setTextColor(getResources().getColor(R.color.lv_text_red));
            mDetailsLine.setVisibility(View.VISIBLE);
            mCommentText.setTextColor(getResources().getColor(R.color.lv_text_gray_1));
            mCommentLine.setVisibility(View.GONE);
            mBottomView.setVisibility(View.GONE);
            mBottomLine.setVisibility(View.GONE);
        } else if (view.getId() == R.id.lv_comments_send) {
            // Checks mInputEt, the overlay's EditText, not mCommentEdit; an empty input gives a
            // toast and sends nothing.
            if (TextUtils.isEmpty(mInputEt.getText())) {
                mCommentEdit.requestFocus();
                ToastUtils.showShort(LiveAVActivity.this, R.string.lv_comment_not_empty);
                return;
            }
            addComment(mInputEt.getText().toString());
        } else if (view.getId() == R.id.lv_like_layout) {
            // Each tap plays the heart animation, counts the tap for the next batch, raises the
            // badge by one, and pushes the 5 s praise timer back.
            mHeartLayout.addFavor();
            mClickLikeNum = mClickLikeNum + 1;
            mCurrentLikeNum += 1;
            setPraiseNum(mCurrentLikeNum);
            mHandler.removeCallbacks(mClickLikeRun);
            mHandler.postDelayed(mClickLikeRun, 5000);
        } else if (view.getId() == R.id.lv_comment_load_fail) {
            // Disabled during the attempt so repeated taps do not start parallel logins;
            // joinIMGroup enables it again on failure.
            mCommentLoadFail.setEnabled(false);
            joinIMGroup();
        } else if (view.getId() == R.id.lv_comment_container || view.getId() == R.id.lv_comment_list) {
            KeyboardUtils.hideSoftInput(mCommentEdit);
        } else if (view.getId() == R.id.lv_details_title_tips) {
            // Title taps less than 2 s apart count mDevCount1 down from 5. The first tap already
            // counts because its gap is 0, so five taps give 4, 3, 2, 1, 0, and a sixth tap wraps
            // it back to 5. A gap between 2 and 10 s cancels the sequence, and a gap over 10 s
            // starts a new one.
            long currentTime = System.currentTimeMillis();
            if (mPreDevTime1 == 0 || currentTime - mPreDevTime1 > 1000 * 10) {
                mPreDevTime1 = currentTime;
                mDevCount1 = 5;
            }
            if (currentTime - mPreDevTime1 < 1000 * 2) {
                mDevCount1--;
                mPreDevTime1 = currentTime;
                if (mDevCount1 < 0) {
                    mDevCount1 = 5;
                }
            } else {
                mDevCount1 = 5;
                mPreDevTime1 = 0;
            }
        } else if (view.getId() == R.id.lv_details_describe_tips) {
            if (mDevCount1 > 0) return;//必须先点大标题
            // The description tips count mDevCount2 down the same way. When both counters reach 0,
            // everything resets and the dev dialog opens.
            long currentTime = System.currentTimeMillis();
            if (mPreDevTime2 == 0 || currentTime - mPreDevTime2 > 1000 * 10) {
                mPreDevTime2 = currentTime;
                mDevCount2 = 5;
            }
            if (currentTime - mPreDevTime2 < 1000 * 2) {
                mDevCount2--;
                mPreDevTime2 = currentTime;
                if (mDevCount1 < 0) {
                    mDevCount1 = 5;
                }
                if (mDevCount2 == 0 && mDevCount1 == 0) {
                    mDevCount1 = 5;
                    mDevCount2 = 5;
                    mPreDevTime1 = 0;
                    mPreDevTime2 = 0;
                    showDevModeDialog();
                }
            } else {
                mDevCount2 = 5;
                mPreDevTime2 = 0;
            }
        }
    }

    /**
     * The dialog is built once around the view inflated in devModeView and reused on every later
     * opening.
     */
    private void showDevModeDialog() {
        if (devDialog == null) {
            devDialog = new AlertDialog.Builder(this).create();
            devDialog.setView(devModeView);
        }
        devDialog.show();
    }

    /**
     * Builds the dev dialog. Its switches read and write the process-wide LiteAV flags for
     * orientation, resolution, danmu and debug. It can show the room data as pretty-printed JSON
     * including nulls, and it can send a hand-made group message.
     */
    private void devModeView() {
        devModeView = LayoutInflater.from(this).inflate(R.layout.view_lv_dev_mode, null);
        final EditText type = devModeView.findViewById(R.id.lv_dev_msg_type);
        final EditText subtype = devModeView.findViewById(R.id.lv_dev_msg_subtype);
        final EditText body = devModeView.findViewById(R.id.lv_dev_msg_body);
        final Button sendMsg = devModeView.findViewById(R.id.lv_dev_send_msg);
        final EditText roomData = devModeView.findViewById(R.id.lv_dev_room_data);
        final Button button = devModeView.findViewById(R.id.lv_dev_show_room_data);
        final Switch orientationSwitch = devModeView.findViewById(R.id.lv_dev_orientation_switch);
        final Switch resolutionSwitch = devModeView.findViewById(R.id.lv_dev_resolutions_switch);
        final Switch danmu = devModeView.findViewById(R.id.lv_dev_danmu_switch);
        final Switch liveDebug = devModeView.findViewById(R.id.lv_dev_debug_switch);

        final Button showMsg = devModeView.findViewById(R.id.lv_dev_show_message);
        msgText = devModeView.findViewById(R.id.lv_dev_message);

        orientationSwitch.setChecked(LiteAV.orientationEnable);
        resolutionSwitch.setChecked(LiteAV.resolutionEnable);
        danmu.setChecked(LiteAV.danmuEnable);
        orientationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                LiteAV.orientationEnable = checked;
            }
        });
        resolutionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                LiteAV.resolutionEnable = checked;
            }
        });
        danmu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                LiteAV.danmuEnable = checked;
            }
        });
        liveDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Debug mode makes onMessage write every incoming message into msgText as JSON.
                LiteAV.debugMode = checked;
                if (checked) {
                    msgText.setVisibility(View.VISIBLE);
                } else {
                    msgText.setVisibility(View.GONE);
                }
            }
        });
        gsonFormat = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (roomData.getVisibility() == View.GONE) {
                    roomData.setVisibility(View.VISIBLE);
                    roomData.setText(gsonFormat.toJson(mRoomData));
                    button.setText("hide room data");
                } else {
                    roomData.setVisibility(View.GONE);
                    button.setText("show room data");
                }
            }
        });
        showMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (msgText.getVisibility() == View.GONE) {
                    msgText.setVisibility(View.VISIBLE);
                    showMsg.setText("hide msg");
                } else {
                    msgText.setVisibility(View.GONE);
                    showMsg.setText("show msg");
                }
            }
        });
        sendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type and subtype must parse as integers, otherwise the click does nothing. A
                // valid message is sent to the group 3 s later through mHandler, and the result is
                // only logged.
                final String typeStr = type.getText().toString();
                final String subtypeStr = subtype.getText().toString();
                final String bodyStr = body.getText().toString();
                final CustomMessage message = new CustomMessage();
                message.setFromName(mNickname);
                message.setFromId(mUserID);
                message.setFromUserAvatar(mAvatar);
                message.setData(new CustomMessage.Data());
                try {
                    message.getData().setType(Integer.parseInt(typeStr));
                    message.getData().setSubType(Integer.parseInt(subtypeStr));
                } catch (NumberFormatException e) {
                    return;
                }
                message.getData().setBody(bodyStr);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIMManager.sendGroupMessage(mGroupId, new Gson().toJson(message), TIMMessagePriority.Normal, new TIMCallBack() {
                            @Override
                            public void onError(int code, String desc) {
                                Log.e(TAG, "sendGroupMessage--onError:" + code + "-" + desc);
                            }

                            @Override
                            public void onSuccess() {
                                Log.w(TAG, "sendGroupMessage--onSuccess");
                            }
                        });
                    }
                }, 3000);

            }
        });
    }

    /**
     * Asks for confirmation before a connect request is cancelled. Yes sends the connect message
     * for the given status. Cancel restores the player's connect control to its current status.
     */
    private void showConnectCancelDialog(final int status) {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.LiteLiveDialog).create();
        View rootView = LayoutInflater.from(this).inflate(R.layout.view_cancel_connect_dialog, null);
        View cancelView = rootView.findViewById(R.id.lv_dialog_cancel);
        rootView.findViewById(R.id.lv_dialog_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendConnectMsg(status);
                dialog.dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mPlayerView.updateConnectStatus(mPlayerView.getCurrentConnectStatus());
            }
        });
        dialog.setView(rootView);
        dialog.show();
    }

    /**
     * Sends the taps batched since the last send. The server answers with a total as a Double, and
     * the badge shows the larger of that total and the local count, for example local 103 and
     * server 102 keeps 103. The batch is reset as soon as the request is subscribed, so taps
     * during the request start the next batch.
     */
    private void praise() {
        PraiseRequest request = new PraiseRequest();
        request.setChannel(mChannel);
        request.setDept(mDept);
        request.setLiveId(mLiveId);
        request.setUid(mUserID);
        request.setAmount(mClickLikeNum);
        // A praise request still running is cancelled before the new one starts.
        if (praiseDispose != null && !praiseDispose.isDisposed()) {
            praiseDispose.dispose();
        }
        praiseDispose = LiteLiveBean.getInstance().praise(getApplicationContext(), request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Result<Double>>() {
                    @Override
                    public void accept(Result<Double> result) throws Exception {
                        if (result.getCode() == 0) {
                            try {
                                // The catch also covers a null data field, which leaves the count
                                // unchanged.
                                mCurrentLikeNum = Math.max(result.getData().longValue(), mCurrentLikeNum);
                                setPraiseNum(mCurrentLikeNum);
                            } catch (Exception e) {
                            }
                        }
                        Log.d(TAG, "praise: " + result.getCode());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(TAG, "praise: " + throwable.getMessage());
                        ToastUtils.showShort(LiveAVActivity.this, R.string.lv_praise_failed);
                    }
                });
        // Runs right after subscribe, not in the callbacks; a failed batch shows a toast and is
        // not sent again.
        mClickLikeNum = 0;
    }

    /**
     * Live mode only, and only while the user is not holding the list away from the end. Posting
     * to the main looper lets the adapter handle the new item first, then the list jumps to the
     * last position without animation.
     */
    public void scrollToBottom() {
        if (!isLiveMode) return;
        if (listIsScroll) {
            return;
        }
        if (mCommentList == null || null == mCommentAdapter) {
            return;
        }
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mCommentList.scrollToPosition(mCommentAdapter.getItemCount() - 1);
            }
        });
    }

    /**
     * The body carries the user id as JSON; JSONObject.quote escapes it. Status 2 sends subtype
     * 25. Status 1 sends subtype 28 if the player is at status 2, otherwise subtype 27, and sets
     * the player to 1 at once. For status 2 the player changes only after a successful send; any
     * other status leaves the subtype unset.
     */
    private void sendConnectMsg(final int status) {
        CustomMessage message = new CustomMessage();
        message.setFromName(mNickname);
        message.setFromId(mUserID);
        message.setFromUserAvatar(mAvatar);
        message.setData(new CustomMessage.Data());
        message.getData().setType(2);
        message.getData().setBody("{\"userId\":" + JSONObject.quote(mUserID) + "}");

        if (status == 2) {
            message.getData().setSubType(25);//申请连麦
        } else if (status == 1) {
            if (mPlayerView.getCurrentConnectStatus() == 2) {
                //申请中取消
                message.getData().setSubType(28);
            } else {
                message.getData().setSubType(27);
            }
            mPlayerView.updateConnectStatus(status);
        }
        mIMManager.sendGroupMessage(mGroupId, new Gson().toJson(message), TIMMessagePriority.Normal, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "sendConnectMsg--onError:" + code + "-" + desc);
                if (status == 2) {
                    ToastUtils.showShort(LiveAVActivity.this, R.string.lv_send_failed);
                }
            }

            @Override
            public void onSuccess() {
                if (status == 2) {
                    ToastUtils.showShort(LiveAVActivity.this, R.string.lv_submit_request);
                    mPlayerView.updateConnectStatus(status);
                } else if (status == 1) {
                    ToastUtils.showShort(LiveAVActivity.this, R.string.lv_connect_finish);
                }
            }
        });
    }

    /**
     * Built in getLiveData as the ENTER record; onBackPressed changes its type to EXIT and sends
     * the same object again.
     */
    RecordRequest recordRequest;

    /**
     * Removes the IM listener, ends any connect at status 2 or 3 with a status-1 message, and
     * destroys the player. Only a live room leaves the group. It then cancels the stored requests
     * and the pending Runnables and releases the danmaku view.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIMManager.setMessageListener(null);
        if (mPlayerView.getCurrentConnectStatus() == 3 || mPlayerView.getCurrentConnectStatus() == 2) {
            //直接结束连麦
            sendConnectMsg(1);
        }
        mPlayerView.destroy();
        if (isLiveMode) {
            mIMManager.quitGroup(mGroupId);
        }
        if (praiseDispose != null && !praiseDispose.isDisposed()) {
            praiseDispose.dispose();
        }
        if (danmuDispose != null && !danmuDispose.isDisposed()) {
            danmuDispose.dispose();
        }
        if (commentDispose != null && !commentDispose.isDisposed()) {
            commentDispose.dispose();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mClickLikeRun);
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(screenRun);
            mHandler.removeCallbacks(danmuRetryRun);
        }
        if (mPlayerView.getmDanmakuView() != null) {
            mPlayerView.desotrymDanmakuView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPlayerView.pause();
        // The orientation listener stops while paused, so sensor readings cannot switch the player
        // in the background.
        mOrientationListener.disable();
        if (mPlayerView.getmDanmakuView() != null) {
            mPlayerView.getmDanmakuView().pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlayerView.resume();
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        }
        if (mPlayerView.getmDanmakuView() != null) {
            mPlayerView.getmDanmakuView().resume();
        }
        // Drops any switch still pending from before the pause, so it cannot fire right after
        // resuming.
        mHandler.removeCallbacks(screenRun);
    }

    /**
     * Rejects zero and any value below the current count, so the badge never goes down through
     * this method. Formatted text of 8 or more characters uses text size 7 instead of 8 so it fits
     * the badge.
     */
    private void setPraiseNum(long currentLikeNum) {
        if (this.mCurrentLikeNum > currentLikeNum || currentLikeNum == 0) return;
        this.mCurrentLikeNum = currentLikeNum;
        String text = mPlayerView.formatNum(this.mCurrentLikeNum);
        if (text.length() >= 8) {
            mLikeNumText.setTextSize(7);
        } else {
            mLikeNumText.setTextSize(8);
        }
        mLikeNumText.setText(mPlayerView.formatNum(this.mCurrentLikeNum));
        mLikeNumText.setVisibility(this.mCurrentLikeNum == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * On a finger lift, if the focused view is an EditText and the touch lies outside its bounds,
     * the keyboard is hidden before the event is dispatched as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, event)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        boolean handled = super.dispatchTouchEvent(event);
        Log.d(TAG, "dispatchTouchEvent: " + handled);
        return handled;
    }

    /**
     * A view with no window token leaves the keyboard as it is.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The bounds test uses strict inequalities, so a touch exactly on an edge counts as outside. A
     * focused view that is not an EditText never hides the keyboard.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if ((v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;

    }

    /**
     * Back works in stages: player mode 2 returns to mode 1, then a visible input overlay is
     * closed, and only then is the EXIT record sent and the activity finished with RESULT_OK. The
     * EXIT request is not tied to the lifecycle, so it can complete after the activity is gone.
     */
    @Override
    public void onBackPressed() {
        if (mPlayerView.getCurrentPlayMode() == 2) {
            mPlayerView.switchPlayMode(1, 3);
        } else if (mInputRl.getVisibility() == View.VISIBLE) {
            //输入框显示时点击返回先隐藏输入框,再一次退出播放界面
            mInputRl.setVisibility(View.GONE);
        } else {
            if (recordRequest != null) {
                recordRequest.setType("EXIT");
                LiteLiveBean.getInstance().putRecord(getApplicationContext(), recordRequest).subscribeOn(Schedulers.io()).subscribe(result -> { }, throwable -> { });
            }
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    /**
     * Messages from other groups are ignored, and so are all messages when isAnchor is set. Type 1
     * carries chat: subtype 1 is a comment that also becomes a danmu, 22 is a notice shown only in
     * the list, and 40 carries a like total. Type 2 carries room control, as each branch below
     * shows.
     */
    @Override
    public void onMessage(CustomMessage message) {
        if (LiteAV.debugMode) {
            msgText.setText(gsonFormat.toJson(message));
        }
        if (isAnchor) return;
        if (!TextUtils.equals(message.getPeer(), mGroupId)) return;
        CustomMessage.Data data = message.getData();
        if (data.getType() == 1) {
            if (data.getSubType() == 1) {
                final UserComment comment = new UserComment();
                comment.setContent(data.getBody());
                comment.setName(message.getFromName());
                comment.setAvatar(message.getFromUserAvatar());
                mCommentAdapter.add(comment);
                mPlayerView.addDanmu(comment.getContent(), false, true);
                mListEmpty.setVisibility(View.GONE);
                mCommentList.setVisibility(View.VISIBLE);
                mCommentLoadFail.setVisibility(View.GONE);
            } else if (data.getSubType() == 22) {
                final UserComment comment = new UserComment();
                comment.setContent(data.getBody());
                comment.setNotice(true);
                comment.setName(message.getFromName());
                comment.setAvatar(message.getFromUserAvatar());
                mCommentAdapter.add(comment);
                mListEmpty.setVisibility(View.GONE);
                mCommentList.setVisibility(View.VISIBLE);
                mCommentLoadFail.setVisibility(View.GONE);
            } else if (data.getSubType() == 40) {
                //点赞数
                try {
                    // The body is parsed as a long; setPraiseNum ignores totals below the current
                    // count, and a body that fails to parse is only logged.
                    setPraiseNum(Long.parseLong(data.getBody()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (data.getType() == 2) {
            // The target user id comes from the JSON body; if the body fails to parse it stays
            // empty and matches only an empty mUserID.
            String userId="";
            try {
               userId= new JSONObject(data.getBody()).optString("userId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Subtypes 26, 27 and 28 are addressed to one user, so they act only when the body's
            // userId equals this user's id.
            if (data.getSubType() == 26) {
                //连麦成功并推流

                if(TextUtils.equals(mUserID,userId)){
                    mPlayerView.updateConnectStatus(3);
                    mPlayerView.setLiveMode(2);
                }
            } else if (data.getSubType() == 27) {
                //连麦结束, 结束推流
                if(TextUtils.equals(mUserID,userId)){
                    mPlayerView.updateConnectStatus(1);
                    Toast.makeText(this, R.string.lv_connect_finish, Toast.LENGTH_SHORT).show();
                    mPlayerView.setLiveMode(1);
                }
            } else if (data.getSubType() == 28) {
                //申请取消
                if (TextUtils.equals(mUserID, userId)) {
                    mPlayerView.updateConnectStatus(1);
                    Toast.makeText(this, R.string.lv_connect_finish, Toast.LENGTH_SHORT).show();
                }
            } else if (data.getSubType() == 21) {
                //禁言
                //刷新禁言状态
                try {
                    JSONObject jsonObject = new JSONObject(data.getBody());
                    // {"action":"1"/"0"}
                    String action = jsonObject.optString("action");
                    // An action of "0" clears the mute state and any other value sets it;
                    // isForbidComments then updates the comment field.
                    if (TextUtils.equals(action, "0")) {
                        mRoomData.setCommentStatus(false);
                    } else {
                        mRoomData.setCommentStatus(true);
                    }
                    isForbidComments();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (data.getSubType() == 30) {
                //主播开启, 刷新房间状态
                mRoomData.setStatus("Started");
                startLiving();
            } else if (data.getSubType() == 31) {
                //主播结束
                //刷新房间状态
                mRoomData.setStatus("Finished");
                // Switches to the finished state: the input bar is hidden and the player shows the
                // end message. isLiveMode stays true.
                mBottomView.setVisibility(View.GONE);
                mBottomLine.setVisibility(View.GONE);
                mPlayerView.liveFinished(getResources().getString(R.string.lv_live_end_tips));
                Toast.makeText(this, R.string.lv_live_end_tips, Toast.LENGTH_SHORT).show();
            } else if (data.getSubType() == 32) {
                //允许麦;
                //刷新可选麦状态
                try {
                    JSONObject jsonObject = new JSONObject(data.getBody());
                    // {"action":"1"/"0"}
                    String action = jsonObject.optString("action");
                    // An action of "0" allows connecting. Any other value forbids it and resets a
                    // pending or active connect to status 1, with the player's live mode going
                    // back to 1 if it was at status 3.
                    if (TextUtils.equals(action, "0")) {
                        mPlayerView.forbidConnect(false);
                    } else {
                        mPlayerView.forbidConnect(true);
                        if (mPlayerView.getCurrentConnectStatus()!=1){
                            if( mPlayerView.getCurrentConnectStatus()==3){
                            mPlayerView.setLiveMode(1);
                            Toast.makeText(this, R.string.lv_connect_finish, Toast.LENGTH_SHORT).show();
                            }
                            mPlayerView.updateConnectStatus(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Group tips from any group refresh the audience number in live mode, using the group id from
     * the tip itself.
     */
    @Override
    public void onGroupTips(TIMGroupTipsElem elem) {
        if (isLiveMode) {
            IMManager.getInstance().getGroupMemberNum(elem.getGroupId(), new TIMValueCallBack<Long>() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess(Long memberNum) {
                    mPlayerView.updateAudienceNum(memberNum);
                }
            });
        }
    }

    /**
     * Hides the content area under the player and keeps the player's orientation value for
     * setScreenOrientation's waiting rule.
     */
    @Override
    public void onStartFullScreenPlay(int oriention) {
        mContentContainer.setVisibility(View.GONE);
        mOrientationFrom = oriention;
    }

    @Override
    public void onStopFullScreenPlay(int oriention) {
        mContentContainer.setVisibility(View.VISIBLE);
        mOrientationFrom = oriention;
    }

    @Override
    public void onStartFloatWindowPlay() {

    }

    @Override
    public void onClickSmallReturnBtn() {
        onBackPressed();
    }

    @Override
    public void onClickFloatCloseBtn() {

    }

    /**
     * Disconnecting while the player is at status 2 asks for confirmation first; other disconnects
     * and every other status send the message directly.
     */
    @Override
    public void onClickConnect(int status) {
        if (status == 1) {//断开事件
            if (mPlayerView.getCurrentConnectStatus() ==2) {
                showConnectCancelDialog(status);
            } else {
                sendConnectMsg(status);
            }
        } else {
            sendConnectMsg(status);
        }
    }
}
