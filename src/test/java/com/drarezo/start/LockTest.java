/*
 * Exercises LockActivity's lock flows through a LoginHost that owns the application and opens the
 * screens. setUp seeds the muc_sdk preferences with a stored account and login info. It then
 * resets LockBean's static instance, so getInstance builds a lock for this test's application.
 * Patterns are drawn with touch events on the PatternLockView, with cells numbered 0 to 8 row by
 * row. dots maps the same numbers to rows and columns, so a pattern can also be set or checked on
 * LockBean directly.
 */
package com.drarezo.start;

import static com.drarezo.start.LoginHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.branoro.bean.SettingBean;
import com.branoro.ccs.R;
import com.branoro.commonui.util.WebHelper;
import com.drarezo.dev.TestDataEraseActivity;
import com.drarezo.start.activity.LockActivity;
import com.drarezo.start.bean.FingerprintHelper;
import com.drarezo.start.bean.LockBean;
import com.drarezo.start.fragment.FingerprintFragment;
import com.drarezo.start.fragment.PatternLockAuthFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** Area L lock jobs: the pattern set and checked, the lock on return to the foreground, fingerprint unlock. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    private static final int[] PATTERN = {0, 1, 2, 5};
    private final LoginHost host = new LoginHost();
    private LockBean lockBean;

    @Before
    public void setUp() throws Exception {
        host.start();
        // commit writes the values at once, so they are in place before any screen opens.
        host.app.getSharedPreferences("muc_sdk", Context.MODE_PRIVATE).edit().putString("last_account", "alice")
                .putString("last_password", "secret1").putString("login_info", "{\"accessToken\":\"t0\",\"userInfo\":{\"uid\":\"u1\"}}").commit();
        // The lock is a process-wide singleton: registered with this test's application as the app's start does.
        java.lang.reflect.Field instance = LockBean.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the field makes the next getInstance build a new lock. Otherwise it could
        // return the one made for an earlier test's application.
        instance.set(null, null);
        lockBean = LockBean.getInstance(host.app);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private static List<PatternLockView.Dot> dots(int... cells) {
        List<PatternLockView.Dot> dots = new ArrayList<>();
        for (int cell : cells) {
            // A cell number splits into row and column; for example, cell 5 is row 1, column 2.
            dots.add(new PatternLockView.Dot(cell / 3, cell % 3));
        }
        return dots;
    }

    /** Draws the cells (0..8, row by row) across the screen's pattern view with a finger. */
    private static void draw(Activity screen, int... cells) {
        PatternLockView view = screen.findViewById(R.id.pattern_lock_view);
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        // The loop runs one step more than there are cells: DOWN on the first cell, MOVE through
        // the rest, and UP on the last one again. For {0, 1, 2, 5} that gives DOWN 0, MOVE 1, MOVE
        // 2, MOVE 5, UP 5.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each touch lands in the middle of its cell. For cell 5 that is x = 2.5w and y =
            // 1.5h.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, (cell % 3 + 0.5f) * w, (cell / 3 + 0.5f) * h, 0));
        }
        // The tip text is updated through the main looper, so it is drained before the tip is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String tip(Activity screen) {
        return ((TextView) screen.findViewById(R.id.pattern_lock_tip)).getText().toString();
    }

    /** The tip offers a pattern; it is drawn twice and kept; the main module opens. */
    @Test
    public void tipLeadsToSettingAPattern() throws Exception {
        LockActivity tip = host.open(LockActivity.intent(host.app).mode(LockActivity.TIP).get());
        tip.findViewById(R.id.lock_tip_create).performClick();
        Intent set = shadowOf(tip).getNextStartedActivity();
        assertEquals(LockActivity.SET, set.getIntExtra(LockActivity.EXTRA_MODE, 0));

        LockActivity lock = host.open(set);
        draw(lock, PATTERN);
        assertEquals(host.app.getString(R.string.p_start_pattern_confirm), tip(lock));
        draw(lock, 0, 1, 2);
        assertEquals(host.app.getString(R.string.p_start_pattern_mismatch), tip(lock));
        // After the mismatch, setting starts over, so the pattern is drawn once more and then
        // confirmed.
        draw(lock, PATTERN);
        draw(lock, PATTERN);
        assertTrue(SettingBean.getInstance().isLockPatternSet());
        assertTrue(lockBean.authPatternLock(dots(PATTERN)));
        // host.next returns the activity the screen started after the pattern was kept.
        assertEquals("com.branoro.msd.wholesaleMall", host.next(lock).getStringExtra(WebHelper.IDENTIFIER_EXTRA));
        assertTrue(lock.isFinishing());
    }

    /** Back after a minute away, the app asks for the pattern; a wrong one is refused, the right one unlocks. */
    @Test
    public void returningAfterAMinuteAsksForThePattern() throws Exception {
        // The pattern is set straight on LockBean, and the failed count is reset so the tip's
        // count starts from the top.
        lockBean.openPatternLock(dots(PATTERN));
        lockBean.resetPatternFailedTimes();
        ActivityController<TestDataEraseActivity> screen = Robolectric.buildActivity(TestDataEraseActivity.class).setup();
        screen.pause().stop();
        // The screen is left stopped for 61 s of looper time, just over the minute it may stay
        // away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        screen.start().resume();

        Intent locked = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), locked.getComponent().getClassName());
        assertEquals(LockActivity.AUTH_FINGER_PATTER, locked.getIntExtra(LockActivity.EXTRA_MODE, 0));
        assertTrue(lockBean.isLock());

        LockActivity lock = host.open(locked);
        assertTrue(lock.getSupportFragmentManager().findFragmentById(R.id.pattern_lock_layout) instanceof PatternLockAuthFragment);
        draw(lock, 0, 3, 6, 7);
        // One miss after the reset leaves 4 in the tip, and the screen stays open.
        assertEquals(host.app.getString(R.string.p_start_pattern_wrong, 4), tip(lock));
        assertFalse(lock.isFinishing());
        draw(lock, PATTERN);
        assertTrue(lock.isFinishing());
        // Unlocking finishes the screen with EXTRA_UNLOCK true in its result.
        assertTrue(shadowOf(lock).getResultIntent().getBooleanExtra(LockActivity.EXTRA_UNLOCK, false));
        assertFalse(lockBean.isLock());
    }

    /** The web page's implicit request (mode 6, for a result) answers "not unlocked" after five misses; force keeps back from leaving. */
    @Test
    public void implicitAuthRequestAnswersAfterFiveMisses() throws Exception {
        lockBean.openPatternLock(dots(PATTERN));
        lockBean.resetPatternFailedTimes();
        Intent request = new Intent(host.app.getPackageName() + ".LockActivity").putExtra("mode", 6);
        // The action resolves to the activity class, which is then set on the intent so host.open
        // can build that class.
        request.setClassName(host.app, host.app.getPackageManager().resolveActivity(request, 0).activityInfo.name);
        LockActivity lock = host.open(request);
        // A calling activity is set so the screen answers with a result, as it would for a page
        // waiting on one.
        shadowOf(lock).setCallingActivity(new ComponentName(host.app, "com.branoro.activity.ModuleWebActivity"));
        // Each 3-cell drawing is a miss. On the fifth, the screen answers RESULT_OK with
        // EXTRA_UNLOCK false.
        for (int i = 0; i < 5; i++) {
            draw(lock, 0, 3, 6);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertFalse(shadowOf(lock).getResultIntent().getBooleanExtra(LockActivity.EXTRA_UNLOCK, true));
        assertTrue(SettingBean.getInstance().isVerifyPwdPattern5Times());

        LockActivity forced = host.open(LockActivity.intent(host.app).mode(LockActivity.AUTH_FINGER_PATTER).force(true).get());
        // With force set, back does not close the screen.
        forced.onBackPressed();
        assertFalse(forced.isFinishing());
        // An intent with no mode makes the screen finish right away.
        assertTrue(host.open(LockActivity.intent(host.app).get()).isFinishing());
    }

    /** With fingerprint unlock on, the lock asks for a finger; a miss is counted, a match unlocks. */
    @Test
    public void fingerprintUnlocks() throws Exception {
        // The fingerprint feature, detected hardware and one enrolled finger are set up so that
        // FingerprintHelper.open can turn fingerprint unlock on.
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(host.app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        FingerprintHelper.open();
        assertTrue(SettingBean.getInstance().isLockFingerprintEnable());

        LockActivity lock = host.open(LockActivity.intent(host.app).mode(LockActivity.AUTH).get());
        assertTrue(lock.getSupportFragmentManager().findFragmentById(R.id.pattern_lock_layout) instanceof FingerprintFragment);
        TextView[] text = new TextView[1];
        // The prompt text may be in the activity or in a dialog, so both are polled. The one-slot
        // array carries what the lambda found out to the test.
        assertTrue(await(() -> (text[0] = lock.getWindow().getDecorView().getRootView().findViewById(R.id.fingerprint_text)) != null
                || (text[0] = findDialogText()) != null));
        sensor.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        // One failed finger leaves 4 in the text, counted like the pattern misses.
        assertEquals(host.app.getString(R.string.fingerprint_not_match, 4), text[0].getText().toString());
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lock.isFinishing());

        FingerprintHelper.close();
        assertFalse(SettingBean.getInstance().isLockFingerprintEnable());
        // No pattern was set: without the fingerprint nothing locks.
        assertFalse(SettingBean.getInstance().isLockPatternSet());
    }

    private static TextView findDialogText() {
        // The most recent dialog shown, or null when there is none, so the poll above can try
        // again.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog == null ? null : dialog.findViewById(R.id.fingerprint_text);
    }
}
