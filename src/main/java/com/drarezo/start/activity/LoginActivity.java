/*
 * Shows the login screen by placing the fragment from getLoginFragment into R.id.login_layout,
 * prefilled with any username and password extras. IntentBuilder always starts from
 * FLAG_ACTIVITY_CLEAR_TOP. Before it launches, it asks AppManager to close any open guide page and
 * login page. needLoginForResult starts the screen for a result under REQUEST_CODE_FOR_NEED_LOGIN.
 * When the needLogin extra is true, the back key returns RESULT_CANCELED to that caller.
 */
package com.drarezo.start.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import butterknife.ButterKnife;

import com.drarezo.base.AppManager;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.start.fragment.LoginFragment;
import com.branoro.activity.McBaseActivity;
import com.branoro.fragment.MCLoginFragment;
import com.branoro.ccs.R;
import com.branoro.utils.FragmentUtil;

public class LoginActivity extends McBaseActivity {

    private String extraUsername;
    private String extraPassword;

    private final static String EXTRA_USERNAME = "user";
    private final static String EXTRA_PASSWORD = "password";
    private final static String EXTRA_NEED_USER_LOGIN = "needLogin";

    @Override
    public boolean hasActionbar() {
        return false;
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    public static class IntentBuilder {

        //用于Activity启动登录页面并等待结果，返回键退出时返回CANCEL
        public static final int REQUEST_CODE_FOR_NEED_LOGIN = 1 << 12;

        private Intent intent;
        private Context context;

        private IntentBuilder(Context context) {
            this.context = context;
            // Every builder starts with CLEAR_TOP set, and flags() below replaces it instead of
            // adding to it.
            this.intent = new Intent(context, LoginActivity.class);
            // 清除任务栈中位于登录页之上的页面
            this.intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        public IntentBuilder user(String name) {
            intent.putExtra(EXTRA_USERNAME, name);
            return this;
        }

        public IntentBuilder password(String password) {
            intent.putExtra(EXTRA_PASSWORD, password);
            return this;
        }

        public IntentBuilder flags(int flags) {
            intent.setFlags(flags);
            return this;
        }

        public IntentBuilder removeFlags(int flags) {
            // Clears only the given bits; for example, CLEAR_TOP|NEW_TASK with
            // removeFlags(CLEAR_TOP) leaves only NEW_TASK.
            intent.setFlags(intent.getFlags() & (~flags));
            return this;
        }

        public IntentBuilder needUserLogin(boolean needUserLogin) {
            intent.putExtra(EXTRA_NEED_USER_LOGIN, needUserLogin);
            return this;
        }

        /**
         * 进入登录页面时候关闭引导页以及其他登录页
         */
        private void finishLoginPage() {
            // Any exception from AppManager is printed and swallowed, so start and
            // needLoginForResult still go on to launch.
            try {
                AppManager.finishActivity(GuidePageActivity.class);
                AppManager.finishActivity(LoginActivity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void start() {
            // Older login and guide pages are closed before the new login page is launched, so
            // only this one remains open.
            finishLoginPage();
            // A non-activity context (logout, data erase) needs NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);

        }

        /**
         * 以startActivityForResult方式打开登录页面
         * @param activity 接收登录结果的页面
         */
        public void needLoginForResult(Activity activity) {
            finishLoginPage();
            // Unlike start(), this path never adds NEW_TASK, because it always launches from an
            // activity.
            activity.startActivityForResult(intent, REQUEST_CODE_FOR_NEED_LOGIN);
        }

        public Intent get() {
            return intent;
        }
    }

    public static IntentBuilder intent(@NonNull Context context) {
        return new IntentBuilder(context);
    }

    // The login fragment the app uses: the agreement page MCLoginFragment (MainAspect supplied it here)
    @McAspect
    public Fragment getLoginFragment(String username, String pwd) {
        // Either argument is null when the matching extra was absent.
        return MCLoginFragment.newInstance(username, pwd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        Bundle extras = getIntent().getExtras();
        // With no extras, the username and password stay null and need-login mode stays false.
        if (extras != null) {
            if(extras.containsKey(EXTRA_USERNAME)) {
                extraUsername = extras.getString(EXTRA_USERNAME);
            }
            if(extras.containsKey(EXTRA_PASSWORD)) {
                extraPassword = extras.getString(EXTRA_PASSWORD);
            }
            if(extras.containsKey(EXTRA_NEED_USER_LOGIN)) {
                extraNeedUserLogin = extras.getBoolean(EXTRA_NEED_USER_LOGIN);
            }
        }
        FragmentUtil.replaceFragment(getSupportFragmentManager(), getLoginFragment(extraUsername, extraPassword), R.id.login_layout);
    }

    /**
     * Declared after onCreate but set there; it defaults to false when the extra is missing.
     */
    private boolean extraNeedUserLogin;

    public boolean needUserLoginMode() {
        return extraNeedUserLogin;
    }

    @Override
    public void onBackPressed() {
        // In need-login mode, back finishes with RESULT_CANCELED instead of the default back
        // handling.
        if (needUserLoginMode()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        super.onBackPressed();
    }
}
