/*
 * Checks that McBaseAccessFragment calls refreshAccess once when it is resumed and once more for
 * each access change that ImReceiver broadcasts, and that it stops once its activity is destroyed.
 * Screen counts the calls so each stage can be asserted.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarezo.im.api.model.UserAccessInfo;
import com.drarezo.im.core.ImReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class McBaseAccessFragmentTest {

    /**
     * Public and static, so the fragment manager could rebuild it through its no-argument
     * constructor.
     */
    public static class Screen extends McBaseAccessFragment {
        int refreshes;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // A bare view is enough, because only the refresh count matters.
            return new View(inflater.getContext());
        }

        @Override
        public void refreshAccess() {
            refreshes++;
        }
    }

    @Test
    public void accessIsRefreshedOnResumeAndOnEveryAccessChangeWhileTheScreenLives() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        Screen screen = new Screen();
        // commitNow adds the fragment synchronously to an already resumed activity, so it reaches
        // resume at once; that gives the first refresh.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        assertEquals(1, screen.refreshes);

        ImReceiver.get().onAccessChanged(new UserAccessInfo());
        // The count is read only after the main looper is drained, so a refresh that is posted
        // rather than called directly is still counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, screen.refreshes);

        // After destroy, another access change must leave the count at 2, which shows the fragment
        // no longer listens once its screen is gone.
        controller.pause().stop().destroy();
        ImReceiver.get().onAccessChanged(new UserAccessInfo());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, screen.refreshes);
    }
}
