/*
 * Robolectric tests for two public LivePlayerView paths: anchor mode and the replay comment
 * parser. The anchor test attaches the player to a set-up Activity, runs the main looper, and
 * starts anchor mode. It then reads the shared TRTCCloud's room, audio, local view and mix
 * configuration. The parser test feeds Gson-parsed comments and a live start time to
 * CommentDanmuParser inside a DanmakuView. It advances the looper clock and checks which texts are
 * on screen.
 */
package com.branoro.liteavlib.widget;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.branoro.liteavlib.R;
import com.branoro.liteavlib.rest.CommentData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.ui.widget.DanmakuView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player's public calls that no screen of the tree makes: the anchor's push with a mixed
 * stream, and the replay danmaku parser.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerViewTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own set-up
     * Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Advances the main looper's clock by millis and runs every task that falls due. idle(0) only
     * runs work that is already posted, such as the work queued by setContentView or
     * initAnchorMode, so the assertions see its effects.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Turns each mixed user into "userId@zOrder" in mixUsers order, so a whole mix layout can be
     * compared as one string.
     */
    private List<String> mixedUsers(TRTCCloud call) {
        List<String> users = new ArrayList<>();
        for (TRTCCloudDef.TRTCMixUser user : call.getMixConfig().mixUsers) {
            users.add(user.userId + "@" + user.zOrder);
        }
        return users;
    }

    @Test
    public void anchorModePushesTheCameraAndMixesEachGuestIn() {
        LivePlayerView player = new LivePlayerView(activity);
        activity.setContentView(player);
        idle(0);
        player.initAnchorMode("client_a1", "301", "a1", "stream1", 720);
        idle(0);

        TRTCCloud call = TRTCCloud.sharedInstance(activity);
        // The room id is passed as the string "301" and is expected to arrive as the integer 301.
        assertEquals(301, call.getRoom().roomId);
        assertEquals("stream1", call.getRoom().streamId);
        assertTrue(call.isLocalAudioStarted());
        // The camera's local view must be placed inside the player itself and left visible.
        assertSame(player, call.getLocalView().getParent());
        assertEquals(View.VISIBLE, call.getLocalView().getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.lv_controller_pause).getVisibility());

        // A guest in room 301 starts publishing: the anchor stays at zOrder 0 and the guest is
        // mixed in at zOrder 1. When the guest stops, the mix shrinks back to the anchor alone.
        TRTCCloud.publish(301, "guest", true);
        idle(0);
        assertEquals("[client_a1@0, guest@1]", mixedUsers(call).toString());
        TRTCCloud.publish(301, "guest", false);
        idle(0);
        assertEquals("[client_a1@0]", mixedUsers(call).toString());
    }

    @Test
    public void commentParserPlacesEachCommentAtItsSecondOfTheLive() {
        // Gson's fromJson(String) reads leniently, which is why the unquoted names and
        // single-quoted values parse.
        List<CommentData.Comment> comments = new Gson().fromJson("[{content:'hi',sendTime:'2024-01-01 10:00:02'},"
                        + "{content:'',sendTime:'2024-01-01 10:00:03'},{content:'next day',sendTime:'2024-01-02 10:00:06'}]",
                new TypeToken<List<CommentData.Comment>>() { }.getType());
        DanmakuContext context = DanmakuContext.create();
        DanmakuView view = new DanmakuView(activity);
        activity.setContentView(view);
        // The live starts at 10:00:00, so "hi" falls 2 s in and the empty comment 3 s in. The test
        // expects the next-day comment at 10:00:06 to show about 6 s in, so only the time of day
        // counts toward its offset.
        view.prepare(new CommentDanmuParser(comments, context, activity, "2024-01-01 10:00:00"), context);
        view.start();

        // At 2.2 s only "hi" (due at 2 s) is on screen. After 4 s more the clock is at 6.2 s and
        // only "next day" is shown.
        idle(2200);
        assertEquals("[hi]", shownTexts(view).toString());
        idle(4000);
        assertEquals("[next day]", shownTexts(view).toString());
    }

    /**
     * Collects the text of each danmaku the view reports as currently shown.
     */
    private List<String> shownTexts(DanmakuView view) {
        List<String> texts = new ArrayList<>();
        for (BaseDanmaku item : view.getShownDanmakus()) {
            texts.add(item.text.toString());
        }
        return texts;
    }
}
