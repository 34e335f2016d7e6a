/*
 * Robolectric tests of LiveAVActivity, opened by an intent carrying liveId and channel. setUp
 * moves RxJava's io and main-thread schedulers onto trampoline, so network chains finish on the
 * calling thread before the looper is idled. It also collects any error no chain handled, and
 * tearDown requires that list to be empty. A MockWebServer dispatcher answers login, fails user
 * info or comments when a flag is set, and otherwise passes method, path, query and body to
 * LiveServer, whose rooms, comments, users and records tests seed and inspect. Tests seed a room,
 * open the activity, drive it with clicks, touches and group messages through TIMManager, and
 * advance the main looper clock with idle.
 */
package com.branoro.liteavlib;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branoro.connect.BuildConfig;
import com.branoro.liteavlib.im.IMManager;
import com.branoro.liteavlib.server.LiveServer;
import com.branoro.liteavlib.widget.LPControllerWindow;
import com.branoro.liteavlib.widget.LivePlayerView;
import com.drarezo.muc.api.MucSdk;
import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live room as its callers open it (liveId and channel, the viewer cached in IMManager), against
 * the live-room server stand-in behind a MockWebServer and the in-process IM and call stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveAVActivityTest {

    /**
     * Ignores both outcomes; used for login and join calls whose result the test does not check.
     */
    private static final TIMCallBack NO_CALLBACK = new TIMCallBack() {
        @Override
        public void onError(int code, String desc) {
        }

        @Override
        public void onSuccess() {
        }
    };
    /**
     * Static, so it outlives each test instance. setUp increments it to give every test a new
     * liveId, group and roomId, so group members and history kept by the getInstance() singletons
     * do not carry over from earlier tests.
     */
    private static int rooms;
    /**
     * A new server per test, started in setUp and shut down in tearDown.
     */
    private final MockWebServer web = new MockWebServer();
    /**
     * Holds rooms, users, comments and entry/exit records in memory; tests both seed it and read
     * it back.
     */
    private final LiveServer live = new LiveServer();
    private String liveId;
    private String group;
    private int roomId;
    /** Errors no Rx chain handled: they end the app on a device. */
    private final List<Throwable> uncaught = new ArrayList<>();
    /**
     * Read by the dispatcher on the server's thread and set by the test before start() or open()
     * so the next requests fail with 500.
     */
    private boolean userInfoDown;
    private boolean commentsDown;
    /**
     * Atomic because the dispatcher increments it on the server's thread while the test thread
     * reads it.
     */
    private final AtomicInteger commentFetches = new AtomicInteger();
    private ActivityController<LiveAVActivity> controller;
    private LiveAVActivity activity;

    @Before
    public void setUp() throws Exception {
        // With both handlers returning trampoline, subscribeOn and observeOn no longer hop
        // threads, so each request and its UI update finish within the call that started them.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // tearDown compares this list with "[]", so any undelivered error fails the test and is
        // listed in the message.
        RxJavaPlugins.setErrorHandler(uncaught::add);
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Order matters: login is always answered, user info and comments fail only while
                // their flags are set, and every other path falls through to LiveServer.
                String path = request.getRequestUrl().encodedPath();
                if (path.endsWith("/muc/login")) {
                    // A successful login reply with token t and uid u7; the viewer lookup test
                    // relies on that uid.
                    return new MockResponse().setBody("{\"code\":0,\"data\":{\"accessToken\":\"t\",\"userInfo\":{\"uid\":\"u7\"}}}");
                } else if (userInfoDown && path.endsWith("/user/info")) {
                    return new MockResponse().setResponseCode(500);
                } else if (commentsDown && path.endsWith("/comments")) {
                    // Only failed comment requests are counted, so the counter tracks retries
                    // while comments are down.
                    commentFetches.incrementAndGet();
                    return new MockResponse().setResponseCode(500);
                }
                // queryParameter returns the first value for a name, so a repeated parameter
                // reaches LiveServer once.
                Map<String, String> query = new HashMap<>();
                for (String name : request.getRequestUrl().queryParameterNames()) {
                    query.put(name, request.getRequestUrl().queryParameter(name));
                }
                // The body is read as UTF-8 for every method, so a GET passes an empty string.
                String reply = live.handle(request.getMethod(), request.getRequestUrl().encodedPath(), query, request.getBody().readUtf8());
                // A null reply from LiveServer, such as for a room never put, becomes a 404.
                return reply == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(reply);
            }
        });
        web.start();
        // The base URL ends in "/live/", so the activity's relative paths resolve under it, and
        // the dispatcher matches them by suffix.
        LiteAV.serverUrl = web.url("/live/").toString();
        // These LiteAV settings are static; they are reset for every test because the developer
        // panel test flips orientationEnable.
        LiteAV.orientationEnable = true;
        LiteAV.resolutionEnable = true;
        LiteAV.danmuEnable = true;
        LiteAV.debugMode = false;
        rooms++;
        // For example, the third test that runs gets liveId "L3", group "group3" and roomId 103.
        liveId = "L" + rooms;
        group = "group" + rooms;
        roomId = 100 + rooms;
    }

    @After
    public void tearDown() throws Exception {
        web.shutdown();
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        // Comparing the string form makes a failure print every uncaught error.
        assertEquals("[]", uncaught.toString());
    }

    /**
     * The room JSON is built by concatenation, so extra must be empty or start with a comma.
     * chatRoomId ties the room to the group that imMessage posts to, and id is the call room the
     * mic test checks.
     */
    private void putRoom(String status, String extra) {
        live.putRoom(liveId, "{\"id\":" + roomId + ",\"liveName\":\"Launch\",\"description\":\"About the launch\","
                + "\"chatRoomId\":\"" + group + "\",\"status\":\"" + status + "\",\"presenterUid\":\"anchor1\","
                + "\"streamId\":\"s1\",\"codeRate\":720,\"allowAnonymous\":true,\"callStatus\":true" + extra + "}");
    }

    private void putLiveRoom() {
        // A started room with 7 likes and two resolutions; the 720 stream is the one picked first.
        putRoom("Started", ",\"praiseAmount\":7,\"recordMap\":{\"720\":\"rtmp://cdn/live_720\",\"1080\":\"rtmp://cdn/live_1080\"}");
    }

    private void open() {
        // The viewer u1 is cached before starting, so no server lookup is needed; tests that want
        // an uncached viewer call start() directly.
        IMManager.getInstance().cacheUserInfo("u1", "Viewer", "Sales", "MideaSales", "");
        start();
    }

    private void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveAVActivity.class);
        intent.putExtra("liveId", liveId);
        intent.putExtra("channel", "MideaSales");
        // setup() runs create, start and resume, and idle(0) then runs what those steps posted.
        controller = Robolectric.buildActivity(LiveAVActivity.class, intent).setup();
        activity = controller.get();
        idle(0);
    }

    private void idle(long millis) {
        // idleFor moves the main looper clock forward by millis and runs every task due by then;
        // this is how delayed work such as batched likes or auto-hiding controls is reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private LPControllerWindow window() {
        return view(R.id.lv_window_controller);
    }

    private String windowText(int id) {
        return ((TextView) window().findViewById(id)).getText().toString();
    }

    private void imMessage(int type, int subType, String body) {
        // The envelope comes from anchor1 with data type, subType and body. Body is spliced in as
        // raw JSON, so callers pass a quoted string or an escaped JSON object inside quotes.
        TIMManager.getInstance().deliver(group, "anchor1",
                "{\"fromId\":\"anchor1\",\"fromName\":\"Anchor\",\"data\":{\"type\":" + type + ",\"subType\":" + subType + ",\"body\":" + body + "}}");
        idle(0);
    }

    private List<String> groupHistory() {
        final List<String> texts = new ArrayList<>();
        // The callback must run synchronously, because the list is returned right after the call;
        // message[1] is taken as the message text.
        TIMManager.getInstance().getGroupHistory(group, 100, new TIMValueCallBack<List<String[]>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<String[]> messages) {
                for (String[] message : messages) {
                    texts.add(message[1]);
                }
            }
        });
        return texts;
    }

    private long groupMembers() {
        // A one-element array lets the anonymous callback write the count; it stays 0 if onError
        // is called instead.
        final long[] count = new long[1];
        TIMManager.getInstance().getGroupMemberNum(group, new TIMValueCallBack<Long>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(Long value) {
                count[0] = value;
            }
        });
        return count[0];
    }

    private int bg(View view) {
        // Returns the resource id the background was inflated from, so icon states can be compared
        // with R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** A finger put down on the view, moved by dy and lifted. */
    private void touch(View view, int dy) {
        // All events share the down time t, with move at t+50 and up at t+100; with dy of 0 no
        // move is sent, which makes a plain tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        if (dy != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, 20 + dy, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 20 + dy, 0));
    }

    private TXCloudVideoView video(int id) {
        return view(id);
    }

    @Test
    public void liveRoomShowsItsDataPullsTheStreamAndRecordsTheEntry() {
        putLiveRoom();
        open();

        assertEquals("Launch", text(R.id.lv_details_title));
        assertEquals("About the launch", text(R.id.lv_details_describe));
        assertEquals("Launch", windowText(R.id.lv_living_title));
        assertEquals("rtmp://cdn/live_720", video(R.id.lv_cloud_video_view).getSource());
        assertEquals("7", text(R.id.lv_like_num_text));
        // The audience count reads 1 because only this viewer has joined the group, which
        // groupMembers() confirms below.
        assertEquals("1", windowText(R.id.lv_player_audience_num));
        assertTrue(view(R.id.lv_comment_edit).isEnabled());
        // The first record is the ENTER for this room, carrying the cached viewer's uid.
        assertEquals("ENTER", live.records().get(0).get("type").getAsString());
        assertEquals(liveId, live.records().get(0).get("targetId").getAsString());
        assertEquals("u1", live.records().get(0).getAsJsonObject("user").get("uid").getAsString());
        assertEquals(1, groupMembers());
    }

    @Test
    public void aViewerNotCachedIsLookedUpOnTheServerOrNamedByUid() {
        // The login API is pointed at the same server, so the blocking login is answered with uid
        // u7.
        BuildConfig.MUC_API = web.url("/muc/").toString();
        MucSdk.getInstance().pwdLogin("vera", "secret").blockingFirst();
        live.putUser("u7", "Vera");
        putLiveRoom();

        // With user info failing and the cache cleared, the nickname and the IM login fall back to
        // uid u7, and the room still loads.
        userInfoDown = true;
        IMManager.getInstance().cacheUserInfo(null, null, null, null, null);
        start();
        assertEquals("u7", IMManager.getInstance().getNickname());
        assertEquals("u7", TIMManager.getInstance().getLoginUser());
        assertEquals("Launch", text(R.id.lv_details_title));

        // The second start succeeds with the lookup, so the nickname comes from the server. Record
        // 1 is this second ENTER, since record 0 came from the first start.
        userInfoDown = false;
        IMManager.getInstance().cacheUserInfo(null, null, null, null, null);
        start();
        assertEquals("Vera", IMManager.getInstance().getNickname());
        assertEquals("Vera", live.records().get(1).getAsJsonObject("user").get("userName").getAsString());
        // Logging out keeps the signed-in session from reaching later tests.
        MucSdk.getInstance().logout();
    }

    @Test
    public void roomsNotStartedOrWithoutReplayShowTheirScreens() {
        putRoom("NotStart", "");
        open();
        assertEquals(activity.getString(R.string.lv_live_not_start), windowText(R.id.lv_controller_no_living_text));
        assertNull(video(R.id.lv_cloud_video_view).getSource());

        // A second open in the same test, on the replaced room. An audience of 12000 is shown as
        // "1.2w", that is 12000 / 10000 = 1.2.
        putRoom("Finished", ",\"praiseAmount\":3,\"actualAudienceAmount\":12000");
        open();
        assertEquals(activity.getString(R.string.lv_video_empty_tips), windowText(R.id.lv_controller_no_living_text));
        assertEquals("1.2w", windowText(R.id.lv_vod_audience_num));
        // A finished room without a replay hides the bottom bar.
        assertEquals(View.GONE, view(R.id.lv_bottom_view).getVisibility());
    }

    @Test
    public void commentsArePagedSentAnonymouslyAndEmptyOnesRefused() {
        putLiveRoom();
        // Sixty comments, one second apart, with seconds 00 to 59 formatted to two digits.
        for (int i = 0; i < 60; i++) {
            live.putComment(liveId, "User" + i, "c" + i, String.format("2024-01-01 10:00:%02d", i));
        }
        open();
        RecyclerView list = view(R.id.lv_comment_list);
        // The first page holds 50 comments.
        assertEquals(50, list.getAdapter().getItemCount());

        // At the top of the list, a 60-pixel downward drag followed by a second of looper time
        // loads the remaining 10.
        list.scrollToPosition(0);
        idle(100);
        touch(list, 60);
        idle(1000);
        assertEquals(60, list.getAdapter().getItemCount());

        // With the input empty, sending shows the not-empty toast and stores nothing; the server
        // still holds 60 comments.
        view(R.id.lv_comments_send).performClick();
        assertEquals(activity.getString(R.string.lv_comment_not_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(60, live.comments(liveId).size());

        // Tapping the comment field opens the input panel input_rl.
        view(R.id.lv_comment_edit).performClick();
        assertEquals(View.VISIBLE, view(R.id.input_rl).getVisibility());
        ((EditText) view(R.id.input_et)).setText("First");
        view(R.id.lv_comments_send).performClick();
        // lv_comments_send posts whatever input_et holds; "First" becomes comment index 60.
        assertEquals("First", live.comments(liveId).get(60).get("content").getAsString());
        ((EditText) view(R.id.input_et)).setText("Great talk");
        assertTrue(view(R.id.send_tv).isEnabled());
        // input_no_name is tapped before sending, so the comment is stored with anonymous set to
        // true.
        view(R.id.input_no_name).performClick();
        view(R.id.send_tv).performClick();
        idle(0);

        JsonObject sent = live.comments(liveId).get(61);
        assertEquals("Great talk", sent.get("content").getAsString());
        assertTrue(sent.get("anonymous").getAsBoolean());
        assertEquals("发送评论成功", ShadowToast.getTextOfLatestToast());
        // 62 = the 60 seeded comments + the 2 just sent; the list adds both without a reload.
        assertEquals(62, list.getAdapter().getItemCount());
        assertEquals(View.GONE, view(R.id.input_rl).getVisibility());
        // After a successful send the panel closes and the input is cleared, which disables
        // send_tv.
        assertFalse(view(R.id.send_tv).isEnabled());
    }

    @Test
    public void aCommentSentWhileTheRoomIsUnknownIsRefused() {
        // No room was put, so the room request gets a 404; the send is refused with the failure
        // toast, the typed text stays and nothing is stored.
        open();
        ((EditText) view(R.id.input_et)).setText("Too early");
        view(R.id.lv_comments_send).performClick();
        assertEquals(activity.getString(R.string.lv_publish_comment_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("Too early", ((EditText) view(R.id.input_et)).getText().toString());
        assertEquals(0, live.comments(liveId).size());
    }

    @Test
    public void likesCountLocallyAndReachTheServerAsOneBatch() {
        putLiveRoom();
        open();
        // Three taps raise the local count from 7 to 10 at once and add floating hearts.
        for (int i = 0; i < 3; i++) {
            view(R.id.lv_like_layout).performClick();
        }
        assertEquals("10", text(R.id.lv_like_num_text));
        assertTrue(((ViewGroup) view(R.id.heart_layout)).getChildCount() > 0);
        // After 4 seconds the server still has 7, so the taps are not sent one by one.
        idle(4000);
        assertEquals(7, live.room(liveId).get("praiseAmount").getAsLong());

        // The server value is changed behind the activity. One more second sends the three taps as
        // a single +3 on top of it (20 + 3 = 23), and the label then shows the server's total
        // rather than the local 10.
        live.room(liveId).addProperty("praiseAmount", 20);
        idle(1000);
        assertEquals(23, live.room(liveId).get("praiseAmount").getAsLong());
        assertEquals("23", text(R.id.lv_like_num_text));
    }

    @Test
    public void overlayControlsDriveThePlayer() {
        putLiveRoom();
        open();
        LivePlayerView player = view(R.id.lv_live_player_view);
        LPControllerWindow window = window();

        window.findViewById(R.id.lv_controller_pause).performClick();
        // Pausing swaps the pause icon for the play icon, and muting swaps the voice icon for the
        // mute icon.
        assertEquals(R.drawable.lv_icon_play, bg(window.findViewById(R.id.lv_controller_pause)));
        window.findViewById(R.id.lv_controller_voice).performClick();
        assertEquals(R.drawable.lv_icon_mute_voice, bg(window.findViewById(R.id.lv_controller_voice)));
        window.findViewById(R.id.lv_window_full).performClick();
        // Going full screen sets play mode 2, hides the content below the player and asks for
        // landscape.
        assertEquals(2, player.getCurrentPlayMode());
        assertEquals(View.GONE, view(R.id.lv_content_container).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        View full = view(R.id.lv_full_screen_controller);
        full.findViewById(R.id.lv_controller_danmu).performClick();
        assertTrue(((DanmakuView) view(R.id.lv_player_danmu)).isShown());
        full.findViewById(R.id.display_bt).performClick();
        assertEquals(View.VISIBLE, full.findViewById(R.id.select_display_rl).getVisibility());
        RecyclerView resolutions = full.findViewById(R.id.display_recycle);
        // The list is measured and laid out by hand so it creates view holders; otherwise
        // findViewHolderForAdapterPosition would return null. Position 1 is the 1080 stream.
        resolutions.measure(0, 0);
        resolutions.layout(0, 0, 200, 400);
        resolutions.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(0);
        assertEquals("rtmp://cdn/live_1080", video(R.id.lv_cloud_video_view).getSource());
        // The small window's display button also reads 1080P, so both controllers share the chosen
        // resolution.
        assertEquals("1080P", ((TextView) window.findViewById(R.id.display_bt)).getText().toString());

        full.findViewById(R.id.lv_window_back).performClick();
        // Back from full screen returns to play mode 1 and shows the content again.
        assertEquals(1, player.getCurrentPlayMode());
        assertEquals(View.VISIBLE, view(R.id.lv_content_container).getVisibility());

        // Refreshing reloads the chosen 1080 stream, not the default 720, and resets the icon to
        // playing.
        window.findViewById(R.id.lv_controller_refresh).performClick();
        idle(0);
        assertEquals("rtmp://cdn/live_1080", video(R.id.lv_cloud_video_view).getSource());
        assertEquals(R.drawable.lv_icon_pause, bg(window.findViewById(R.id.lv_controller_pause)));

        View top = window.findViewById(R.id.lv_full_top_container);
        // The top bar starts hidden. A tap shows it within 500 ms, and 7 more seconds without
        // touch hide it again.
        assertEquals(View.GONE, top.getVisibility());
        touch(window, 0);
        idle(500);
        assertEquals(View.VISIBLE, top.getVisibility());
        idle(7000);
        assertEquals(View.GONE, top.getVisibility());
    }

    @Test
    public void seekingAReplayMovesThePlayback() throws InterruptedException {
        // A finished room with a replay URL and a one-hour span between actual start and end.
        putRoom("Finished", ",\"videoUrl\":\"http://cdn/replay.mp4\",\"actualStartTime\":\"2024-01-01 10:00:00\",\"actualEndTime\":\"2024-01-01 11:00:00\"");
        open();
        // Two seconds of looper time move the replay clock to 00:02.
        idle(2000);
        LPControllerWindow window = window();
        SeekBar seekBar = window.findViewById(R.id.lv_seek_bar);
        assertEquals("00:02", windowText(R.id.lv_video_current));

        window.onStartTrackingTouch(seekBar);
        // A progress of 65432 is read as milliseconds: 65432 / 1000 = 65 s, shown as 01:05.
        seekBar.setProgress(65432);
        Thread.sleep(20);
        window.onStopTrackingTouch(seekBar);
        idle(0);
        assertEquals("01:05", windowText(R.id.lv_video_current));
    }

    @Test
    public void aReplayThatBreaksOffPlaysAgainFromThePlayButton() {
        putRoom("Finished", ",\"videoUrl\":\"http://cdn/replay.mp4\",\"actualStartTime\":\"2024-01-01 10:00:00\",\"actualEndTime\":\"2024-01-01 11:00:00\"");
        open();
        LivePlayerView player = view(R.id.lv_live_player_view);
        // A network-disconnect event with no player object breaks the replay off. The play button
        // then starts it again from zero, so one second later the clock reads 00:01.
        player.onPlayEvent((TXVodPlayer) null, TXLiveConstants.PLAY_ERR_NET_DISCONNECT, new Bundle());
        window().findViewById(R.id.lv_controller_pause).performClick();
        idle(1000);
        assertEquals("00:01", windowText(R.id.lv_video_current));
    }

    @Test
    public void rotatingTheDeviceSwitchesToFullScreen() {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is registered and auto-rotation is switched on, so the activity can
        // follow the device's orientation.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        putLiveRoom();
        open();

        // Gravity of 9.8 along the x axis means the device is lying on its side; within 300 ms the
        // player switches to full screen.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, 0, 0}).build());
        idle(300);
        assertEquals(2, ((LivePlayerView) view(R.id.lv_live_player_view)).getCurrentPlayMode());
        assertEquals(View.GONE, view(R.id.lv_content_container).getVisibility());
    }

    @Test
    public void joiningTheMicEntersTheCallAndEndingItReturnsToThePull() {
        // RECORD_AUDIO is granted, so joining the mic goes ahead without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        putLiveRoom();
        open();
        LivePlayerView player = view(R.id.lv_live_player_view);
        View connect = window().findViewById(R.id.lv_controller_connect);
        // The connect button is visible because the room has callStatus set to true.
        assertEquals(View.VISIBLE, connect.getVisibility());

        // The request goes out as a group message of subType 25 naming u1, and the connect status
        // becomes 2.
        connect.performClick();
        idle(0);
        List<String> history = groupHistory();
        assertTrue(history.get(history.size() - 1).contains("\"subType\":25"));
        assertTrue(history.get(history.size() - 1).contains("{\\\"userId\\\":\\\"u1\\\"}"));
        assertEquals(2, player.getCurrentConnectStatus());

        // The anchor's subType 26 for u1 puts the viewer into the call room with the room's id,
        // sets status 3 and places the local view inside the player.
        imMessage(2, 26, "\"{\\\"userId\\\":\\\"u1\\\"}\"");
        TRTCCloud call = TRTCCloud.sharedInstance(activity);
        assertEquals(roomId, call.getRoom().roomId);
        assertEquals(3, player.getCurrentConnectStatus());
        assertSame(player, call.getLocalView().getParent());
        assertEquals(View.VISIBLE, call.getLocalView().getVisibility());
        // Once the anchor's video is published in the call room, it plays in the call video view.
        TRTCCloud.publish(roomId, "video-anchor1", true);
        idle(0);
        assertEquals("video-anchor1", video(R.id.lv_trtc_video_view).getSource());

        // subType 27 for u1 ends the call: the room is left, status returns to 1 and the pulled
        // stream is visible again.
        imMessage(2, 27, "\"{\\\"userId\\\":\\\"u1\\\"}\"");
        assertNull(call.getRoom());
        assertEquals(1, player.getCurrentConnectStatus());
        assertEquals(View.VISIBLE, view(R.id.lv_cloud_video_view).getVisibility());
    }

    @Test
    public void roomImEventsUpdateTheRoom() {
        putRoom("NotStart", ",\"recordMap\":{\"720\":\"rtmp://cdn/live_720\"}");
        open();
        // Type 2, subType 30 starts a room that had not begun, so the 720 stream starts playing.
        imMessage(2, 30, "\"\"");
        assertEquals("rtmp://cdn/live_720", video(R.id.lv_cloud_video_view).getSource());

        imMessage(1, 1, "\"hello\"");
        imMessage(1, 22, "\"notice\"");
        // The type 1 messages with subTypes 1 and 22 each add one item to the comment list, giving
        // 2.
        assertEquals(2, ((RecyclerView) view(R.id.lv_comment_list)).getAdapter().getItemCount());
        // subType 40 sets the like count to the message body.
        imMessage(1, 40, "\"99\"");
        assertEquals("99", text(R.id.lv_like_num_text));
        // subType 21 with action 1 disables the comment field and shows the forbidden hint.
        imMessage(2, 21, "\"{\\\"action\\\":\\\"1\\\"}\"");
        assertFalse(view(R.id.lv_comment_edit).isEnabled());
        assertEquals(activity.getString(R.string.lv_forbid_comment), ((TextView) view(R.id.lv_comment_edit)).getHint().toString());
        // subType 32 with action 1 hides the connect button.
        imMessage(2, 32, "\"{\\\"action\\\":\\\"1\\\"}\"");
        assertEquals(View.GONE, window().findViewById(R.id.lv_controller_connect).getVisibility());

        // A second user logs in and joins the group, which raises the shown audience count to 2.
        TIMManager.getInstance().login("u2", new TIMManager.Listener() {
            @Override
            public void onGroupMessage(String groupId, String sender, String text) {
            }

            @Override
            public void onGroupTips(TIMGroupTipsElem elem) {
            }
        }, NO_CALLBACK);
        TIMManager.getInstance().joinGroup(group, NO_CALLBACK);
        idle(0);
        assertEquals("2", windowText(R.id.lv_player_audience_num));

        // subType 31 ends the live and shows the end-of-live text.
        imMessage(2, 31, "\"\"");
        assertEquals(activity.getString(R.string.lv_live_end_tips), windowText(R.id.lv_controller_no_living_text));
    }

    @Test
    public void replayShowsEachCommentAsDanmakuAtItsSecond() {
        putRoom("Finished", ",\"videoUrl\":\"http://cdn/replay.mp4\",\"actualStartTime\":\"2024-01-01 10:00:00\",\"actualEndTime\":\"2024-01-01 11:00:00\"");
        // Two comments fall 3 seconds and one falls 8 seconds after the replay's start; after 5.5
        // seconds only the first two may have been shown.
        live.putComment(liveId, "A", "early", "2024-01-01 10:00:03");
        live.putComment(liveId, "B", "also early", "2024-01-01 10:00:03");
        live.putComment(liveId, "C", "later", "2024-01-01 10:00:08");
        open();
        DanmakuView danmaku = view(R.id.lv_player_danmu);

        idle(5500);
        List<String> shown = new ArrayList<>();
        for (BaseDanmaku item : danmaku.getShownDanmakus()) {
            shown.add(item.text.toString());
        }
        assertTrue(shown.contains("early"));
        assertTrue(shown.contains("also early"));
        assertFalse(shown.contains("later"));
    }

    @Test
    public void replayCommentsThatFailToLoadAreAskedForAgainAfterAWait() {
        // With comments failing, the third request only comes after another 3 seconds of looper
        // time.
        commentsDown = true;
        putRoom("Finished", ",\"videoUrl\":\"http://cdn/replay.mp4\",\"actualStartTime\":\"2024-01-01 10:00:00\",\"actualEndTime\":\"2024-01-01 11:00:00\"");
        open();
        // The danmaku and the comment list each ask once; only the danmaku asks again, after a wait.
        assertEquals(2, commentFetches.get());
        idle(3000);
        assertEquals(3, commentFetches.get());
    }

    @Test
    public void backLeavesFullScreenThenTheInputThenTheRoom() {
        putLiveRoom();
        open();
        LivePlayerView player = view(R.id.lv_live_player_view);
        // Back first leaves full screen, then closes the input panel, and only on the third press
        // finishes the activity.
        player.switchPlayMode(2, 2);
        activity.onBackPressed();
        assertEquals(1, player.getCurrentPlayMode());
        view(R.id.lv_comment_edit).performClick();
        activity.onBackPressed();
        assertEquals(View.GONE, view(R.id.input_rl).getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Finishing sets RESULT_OK and records an EXIT, following the ENTER at index 0.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("EXIT", live.records().get(1).get("type").getAsString());

        // Destroying the activity leaves the group and clears the pulled stream's source.
        controller.pause().stop().destroy();
        assertEquals(0, groupMembers());
        assertNull(video(R.id.lv_cloud_video_view).getSource());
    }

    @Test
    public void hiddenDeveloperPanelTogglesSettingsAndSendsMessages() {
        putLiveRoom();
        open();
        // Five taps on the title tips and then five on the description tips open the hidden panel.
        for (int i = 0; i < 5; i++) {
            view(R.id.lv_details_title_tips).performClick();
        }
        for (int i = 0; i < 5; i++) {
            view(R.id.lv_details_describe_tips).performClick();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The switch flips the static orientationEnable, which setUp had set to true.
        dialog.findViewById(R.id.lv_dev_orientation_switch).performClick();
        assertFalse(LiteAV.orientationEnable);
        dialog.findViewById(R.id.lv_dev_show_room_data).performClick();
        // The room data is shown as pretty-printed JSON.
        assertTrue(((TextView) dialog.findViewById(R.id.lv_dev_room_data)).getText().toString().contains("\"liveName\": \"Launch\""));

        ((EditText) dialog.findViewById(R.id.lv_dev_msg_type)).setText("1");
        ((EditText) dialog.findViewById(R.id.lv_dev_msg_subtype)).setText("22");
        ((EditText) dialog.findViewById(R.id.lv_dev_msg_body)).setText("dev notice");
        // The group history is read only after three more seconds of looper time.
        dialog.findViewById(R.id.lv_dev_send_msg).performClick();
        idle(3000);
        List<String> history = groupHistory();
        assertTrue(history.get(history.size() - 1).contains("dev notice"));

        // With debug switched on, incoming group messages are echoed into the panel's message
        // view.
        dialog.findViewById(R.id.lv_dev_debug_switch).performClick();
        imMessage(1, 1, "\"echo me\"");
        assertTrue(((TextView) dialog.findViewById(R.id.lv_dev_message)).getText().toString().contains("echo me"));
    }
}
