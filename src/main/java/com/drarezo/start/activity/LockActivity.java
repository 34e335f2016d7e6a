/*
 * Hosts the lock screens in one activity and picks the fragment from the int extra EXTRA_MODE,
 * using the Mode values declared here. Callers build the launch intent through IntentBuilder. The
 * fragment is chosen in onCreate, and again in onNewIntent when the activity is reused. AUTH is
 * not shown directly: it becomes pattern-plus-fingerprint or fingerprint-only, depending on
 * whether the pattern lock is enabled in SettingBean. A true EXTRA_FORCE extra makes the back key
 * do nothing, so the user cannot leave the screen that way.
 */
package com.drarezo.start.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import butterknife.ButterKnife;

import com.drarezo.start.fragment.FingerprintFragment;
import com.drarezo.start.fragment.PatternLockAuthFragment;
import com.drarezo.start.fragment.PatternLockFragment;
import com.drarezo.start.fragment.PatternLockTipFragment;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.SettingBean;
import com.branoro.ccs.R;
import com.branoro.utils.FragmentUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LockActivity extends McBaseActivity {
    public static final String EXTRA_MODE = "mode";
    //强制不允许退出
    public static final String EXTRA_FORCE = "force";
    public static final String EXTRA_UNLOCK = "unlock";

    //解锁提示页面
    public static final int TIP = 1;

    public static final int SET = 2;

    public static final int SETTING = 3;

    public static final int AUTH_FINGER_PATTER = 4;

    public static final int AUTH_FINGER = 5;

    public static final int AUTH = 6;

    @Override
    public boolean hasActionbar() {
        return false;
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    /**
     * Source-retained IntDef, so it only lets lint check mode() arguments; at runtime any int can
     * still arrive through the extra.
     */
    @IntDef(value = {TIP, SET, SETTING, AUTH_FINGER_PATTER, AUTH_FINGER, AUTH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent is needed because onStartFragment and onBackPressed read
        // getIntent(); without it they would keep seeing the first launch's mode and force values.
        setIntent(intent);
        // Passing true here means the reused activity swaps fragments without the slide animation.
        onStartFragment(true);
    }

    public static class IntentBuilder {
        private Intent intent;
        private Context context;

        private IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, LockActivity.class);
        }

        public IntentBuilder mode(@Mode int mode) {
            intent.putExtra(EXTRA_MODE, mode);
            return this;
        }

        public IntentBuilder flag(int flag) {
            // setFlags overwrites every flag already on the intent; start() later only adds
            // NEW_TASK on top of what is left.
            intent.setFlags(flag);
            return this;
        }

        //是否强制不允许退出
        public IntentBuilder force(boolean force) {
            intent.putExtra(EXTRA_FORCE, force);
            return this;
        }

        public void start() {
            // A non-activity context needs NEW_TASK. This call keeps any flags set through
            // flag().
            if (!(context instanceof Activity)) {
                this.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);

        }

        public Intent get() {
            return intent;
        }
    }

    public static IntentBuilder intent(@NonNull Context context) {
        return new IntentBuilder(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_lock);
        ButterKnife.bind(this);
        onStartFragment(false);
    }

    private void onStartFragment(boolean animation) {
        // With no mode extra the value is -1, which falls to the default branch and finishes the
        // activity at once.
        int mode = getIntent().getIntExtra(EXTRA_MODE, -1);
        // AUTH resolves the same way gotoUnlockPage in LockBean picks its mode: pattern enabled
        // gives AUTH_FINGER_PATTER, otherwise AUTH_FINGER.
        if (mode == AUTH) {
            if (SettingBean.getInstance().isLockPatternEnable()) {
                mode = AUTH_FINGER_PATTER;
            } else {
                mode = AUTH_FINGER;
            }
        }
        switch (mode) {
            case TIP:
                PatternLockTipFragment fragment = PatternLockTipFragment.newInstance();
                Bundle extra = getIntent().getExtras();
                // The tip fragment receives every launch extra, force included, not just the mode.
                fragment.setArguments(extra);
                startFragment(fragment, animation);
                break;
            case SET:
            case SETTING:
                // SET and SETTING share one fragment class, which gets the resolved mode as well
                // as the full extras.
                PatternLockFragment patternLockFragment = PatternLockFragment.newInstance(mode);
                patternLockFragment.setArguments(getIntent().getExtras());
                startFragment(patternLockFragment, animation);
                break;
            case AUTH_FINGER_PATTER:
                startFragment(PatternLockAuthFragment.newInstance(), animation);
                break;
            case AUTH_FINGER:
                startFragment(FingerprintFragment.newInstance(), animation);
                break;
            default:
                finish();
        }
    }

    /**
     * 切换fragment，animation为true时不使用切换动画
     */
    private void startFragment(Fragment fragment, boolean animation) {
        // true means a plain replace; false, the first show from onCreate, uses the right-to-left
        // slide set for enter, exit and pop.
        if(animation){
            FragmentUtil.replaceFragment(getSupportFragmentManager(),fragment,R.id.pattern_lock_layout);
        }else {
            FragmentUtil.replaceFragmentWithAnim(getSupportFragmentManager(), fragment, R.id.pattern_lock_layout,
                    com.exmidea.R.anim.slide_in_right, com.exmidea.R.anim.slide_out_left,
                    com.exmidea.R.anim.slide_in_left, com.exmidea.R.anim.slide_out_right);
        }

    }

    @Override
    public void onBackPressed() {
        // A missing extra counts as false, so back works normally unless force(true) was set.
        boolean force = getIntent().getBooleanExtra(EXTRA_FORCE, false);
        if (force) return;
        super.onBackPressed();
    }
}
