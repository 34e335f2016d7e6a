/*
 * Hosts a BlockingFragment in a minimal BaseActivity and presses back twice. While the fragment's
 * onBackPressed returns true the activity keeps running; once it returns false the press reaches
 * the activity, which then finishes.
 */
package com.drarezo.base;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.branoro.ConnectApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Lock screens keep the user on them by handling back presses in their fragment
 * (FingerprintFragment returns true); BaseActivity must ask its visible fragments first.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class HostActivity extends BaseActivity<ConnectApplication> {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The container gets android.R.id.custom so the fragment transaction below has a view
            // id to add into.
            FrameLayout content = new FrameLayout(this);
            content.setId(android.R.id.custom);
            setContentView(content);
        }
    }

    public static class BlockingFragment extends BaseFragment {
        /**
         * Mutable so one test can switch the fragment from consuming back presses to passing them
         * on.
         */
        boolean block = true;

        @Override
        public boolean onBackPressed() {
            return block;
        }
    }

    @Test
    public void backPressGoesToVisibleFragmentFirst() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        BlockingFragment fragment = new BlockingFragment();
        // commitNow adds the fragment synchronously, so it is in place before the first back
        // press.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();

        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        fragment.block = false;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
