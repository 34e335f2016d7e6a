/*
 * Checks two liveness-check UI pieces under Robolectric: the voice prompts of BaseSurfaceView and
 * the countdown of CountDownDialog. The prompt test plays sounds through ShadowMediaPlayer, moves
 * the shadow clock, and records which completion callback fired. The countdown test steps the main
 * looper and reads the image the dialog shows. Both tests write callback names into the shared
 * heard list. setUp hands the application to FileUtils.init before each test builds its views.
 */
package com.garrador.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.ImageView;

import com.branoro.ccs.R;
import com.garrador.data.ValueUtils;
import com.garrador.utils.FileUtils;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

/** Voice prompts and the 3-2-1 countdown of the liveness check. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAndCountdownTest {

    /**
     * Callback names in arrival order. The list is copy-on-write because callbacks can be added
     * from the player thread while the test thread reads it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FileUtils.init(app);
    }

    /**
     * Polls up to 2000 rounds of 10 ms each, about 20 s in all. Each round drains the main looper
     * so posted callbacks run, then the method fails if done is still false.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aPromptPlaysItsSoundOnThePlayerThreadAndCompletesAfterItsTime() throws Exception {
        ValueUtils.setOpenSound(true);
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // Every media source reports a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Keeps each created player's shadow so the test can count players and check which raw
        // resource each one loaded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        BaseSurfaceView voice = new BaseSurfaceView(app, null);
        voice.setActionCompletionCallback(() -> heard.add("action"));
        voice.setFailCompletionCallback(() -> heard.add("fail"));

        voice.play(BaseSurfaceView.AUDIO_NOD, 0);
        // The player thread makes the player, then starts it.
        await(() -> !players.isEmpty() && players.get(0).getSourceResId() == R.raw.htjc_nod
                && voice.getStatus() == BaseSurfaceView.STATE_PLAY);
        assertEquals(BaseSurfaceView.STATE_PLAY, voice.getStatus());
        // The prompt's completion follows its own timing, not the clip's 100 ms: at 1900 ms of
        // shadow clock nothing has been heard, and the next 100 ms, reaching 2000 ms, brings the
        // action callback.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1900));
        // Gives the player thread a moment to act on the advanced clock before the test checks
        // that nothing fired.
        Thread.sleep(50);
        assertTrue(heard.isEmpty());
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        await(() -> heard.size() == 1);
        assertEquals("action", heard.get(0));
        assertEquals(BaseSurfaceView.STATE_OVER, voice.getStatus());

        // A fail prompt answers through the fail callback, so heard grows to two entries.
        voice.play(BaseSurfaceView.AUDIO_FAIL, 0);
        await(() -> heard.size() == 2);
        // A further nod with 2500 ms advanced adds no callback. Across all three plays only one
        // player was created.
        voice.play(BaseSurfaceView.AUDIO_NOD, 0);
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        Thread.sleep(50);
        assertEquals("[action, fail]", heard.toString());
        assertEquals(1, players.size());
    }

    @Test
    public void theCountdownShowsThreeTwoOneThenClosesAndAnswersUnlessReleased() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountDownDialog countDown = new CountDownDialog(activity);
        countDown.countDownDialogInterface = () -> heard.add("done");
        countDown.show();
        ImageView count = countDown.getDialog().findViewById(R.id.img_count);
        int[] shown = {R.drawable.htjc_img_count_3, R.drawable.htjc_img_count_2, R.drawable.htjc_img_count_1};
        // The first 200 ms lets the dialog show its first image. Each further second should move
        // to the next number: 3, then 2, then 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        for (int i = 0; i < 3; i++) {
            assertEquals(shown[i], shadowOf(count.getDrawable()).getCreatedFromResId());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
        // After the three images the dialog is still up. The next 200 ms closes it and fires the
        // callback once.
        assertTrue(countDown.getDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(countDown.getDialog().isShowing());
        assertEquals("[done]", heard.toString());

        CountDownDialog released = new CountDownDialog(activity);
        released.countDownDialogInterface = () -> heard.add("released");
        released.show();
        // Releasing right after show stops the countdown: four seconds later, only the first
        // dialog's "done" has been recorded.
        released.release();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("[done]", heard.toString());
    }
}
