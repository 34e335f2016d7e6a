/*
 * Walks the app's start screens one by one. start resolves the launcher activity; each round,
 * launch builds one activity and saves its picture, and run waits for the next activity that
 * screen starts. The loop stops when no next activity comes or after six screens. The shot counter
 * is shared across screens, so the number prefix in each file name keeps the order the screens
 * were seen in.
 */
package com.drarezo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not a test: its name is outside surefire's pattern). Robolectric is
 * the Android host: it creates the manifest's Application, then this starts the activity that the
 * manifest names for MAIN/LAUNCHER, lets the main looper run (the splash countdown included),
 * follows each activity that a screen starts, and saves every screen as a PNG under
 * target/screens/. On the guide pages it shows each page, then taps skip as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * This is a relative path, so it resolves against the working directory of the test run.
     */
    private static final File OUT = new File("target/screens");
    /**
     * shot counts every saved picture. The %02d prefix keeps files sorted, as in 01-, 02- and so
     * on.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        OUT.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // The first matching launcher activity is used. If the manifest has none, get(0) throws
        // and the run ends.
        Intent intent = new Intent(launcher).setClassName(app, found.get(0).activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Six screens at most, so screens that keep starting each other cannot loop forever.
        for (int screen = 0; intent != null && screen < 6; screen++) {
            Activity activity = launch(intent);
            intent = run(activity);
        }
    }

    private Activity launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("screen: " + type.getName());
        save(activity);
        return activity;
    }

    /** Lets the activity run until it starts another one (returned) or 6 s pass (null). */
    private Intent run(Activity activity) throws Exception {
        ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
        if (pager != null && pager.getAdapter() != null) {
            // Paging starts at 1 because launch already saved page 0.
            for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page, false);
                shadowOf(Looper.getMainLooper()).idle();
                save(activity);
            }
            // The skip button is looked up by resource name. If no such id exists, getIdentifier
            // gives 0 and findViewById returns null, so nothing is tapped.
            View skip = activity.findViewById(activity.getResources().getIdentifier("guide_skip", "id", activity.getPackageName()));
            if (skip != null && skip.getVisibility() == View.VISIBLE) {
                skip.performClick();
            }
        }
        // Each round moves the looper clock by one second, gives other threads 100 ms, then runs
        // what they posted. Six rounds let a countdown of up to about 6 s finish.
        for (int second = 0; second < 6; second++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            // One more picture is taken after the first second, if the screen is still open, to
            // catch what it shows once its first timers have run.
            if (second == 0 && !activity.isFinishing()) {
                save(activity);
            }
        }
        // A last check catches an activity started during the sixth second.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The search is depth-first in child order and returns the first view of the type, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void save(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Before layout the decor may measure 0, and createBitmap rejects a zero size, so 320 by
        // 470 is used instead.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 320;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 470;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(OUT, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
