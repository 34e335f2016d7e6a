package com.drarezo.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.ccs.R;
import com.drarezo.widget.dialog.McTipsDialog;
import com.drarezo.widget.dialog.McTipsDialogDelegate;

import java.util.List;

/**
 * Base activity of the app's screens: a title bar (unless {@link #hasActionbar()} is false) with a
 * back button, a coloured status bar, loading and tip dialogs, and back presses offered to the
 * visible {@link BaseFragment}s first.
 *
 * @param <A> the application class
 */
public class BaseActivity<A extends BaseApplication> extends LifecycleActivity {

    private Toolbar toolbar;
    private TipsDialogDelegate dialogDelegate;

    /**
     * Whether the screen has the title bar.
     */
    public boolean hasActionbar() {
        return true;
    }

    /**
     * Whether the screen may be closed by a swipe; a hook for subclasses, no gesture is attached.
     */
    public boolean isSupportSwipeBack() {
        return true;
    }

    /**
     * A hook for swipe-back screens that must stay translucent.
     */
    public boolean disableConvertActivityFromTranslucent() {
        return false;
    }

    /**
     * The status bar colour (ARGB) set when the screen is created.
     */
    @ColorInt
    public int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.mc_status_bar);
    }

    public void setStatusBarColor(@ColorInt int color) {
        StatusBarUtil.setColorForSwipeBack(this, color);
    }

    @SuppressWarnings("unchecked")
    public A getApp() {
        return (A) getApplication();
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(getStatusBarColor());
    }

    @Override
    public void setContentView(int layoutResID) {
        if (!hasActionbar()) {
            super.setContentView(layoutResID);
            return;
        }
        super.setContentView(R.layout.mc_base_activity);
        ViewGroup content = findViewById(R.id.mc_base_content);
        LayoutInflater.from(this).inflate(layoutResID, content, true);
        setupToolbar();
    }

    @Override
    public void setContentView(View view) {
        if (!hasActionbar()) {
            super.setContentView(view);
            return;
        }
        super.setContentView(R.layout.mc_base_activity);
        ((ViewGroup) findViewById(R.id.mc_base_content)).addView(view);
        setupToolbar();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.mc_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        TextView navigation = getNavigationButton();
        navigation.setCompoundDrawablesWithIntrinsicBounds(getNavigationIconDrawable(), null, null, null);
        navigation.setOnClickListener(v -> onBackPressed());
        if (getActionBarTitle() != 0) {
            setToolbarTitle(getActionBarTitle());
        } else {
            setToolbarTitle(getTitle() == null ? null : getTitle().toString());
        }
    }

    /**
     * The title bar, or null when the screen has none.
     */
    @Nullable
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * The id of the title text view inside {@link #getToolbar()}.
     */
    public int getToolbarTitleId() {
        return R.id.mc_toolbar_title;
    }

    /**
     * The back button of the title bar: a text view showing the back icon, which a screen may give
     * a text instead.
     */
    public TextView getNavigationButton() {
        return toolbar == null ? null : (TextView) toolbar.findViewById(R.id.mc_toolbar_navigation);
    }

    /**
     * The title bar's title (a string resource); 0 shows the activity's title.
     */
    @StringRes
    public int getActionBarTitle() {
        return 0;
    }

    /**
     * The back icon (a drawable resource); 0 is the standard arrow.
     */
    public int getNavigationIconRes() {
        return 0;
    }

    /**
     * Dark status bar icons on a light status bar, or light icons.
     */
    public void setWindowLightStatusBar(boolean light) {
        if (light) {
            StatusBarUtil.setStatusBarLightMode(this);
        } else {
            StatusBarUtil.setStatusBarDarkMode(this);
        }
    }

    /**
     * The back icon of the title bar.
     */
    public Drawable getNavigationIconDrawable() {
        int icon = getNavigationIconRes() != 0 ? getNavigationIconRes() : R.drawable.abc_ic_ab_back_material;
        return AppCompatResources.getDrawable(this, icon).mutate();
    }

    public void setToolbarTitle(String title) {
        setToolbarText(R.id.mc_toolbar_title, title);
    }

    public void setToolbarTitle(@StringRes int title) {
        setToolbarTitle(getString(title));
    }

    public void setToolbarSubtitle(String subtitle) {
        setToolbarText(R.id.mc_toolbar_subtitle, subtitle);
    }

    private void setToolbarText(int id, String text) {
        if (toolbar != null) {
            TextView view = toolbar.findViewById(id);
            view.setText(text);
            view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    public TipsDialogDelegate getDialogDelegate() {
        if (dialogDelegate == null) {
            dialogDelegate = new McTipsDialogDelegate(this);
        }
        return dialogDelegate;
    }

    public void showLoading() {
        showLoading(true);
    }

    public void showLoading(boolean cancelable) {
        showLoading(getString(R.string.mc_loading), cancelable);
    }

    public void showLoading(String message, boolean cancelable) {
        getDialogDelegate().showLoading(message, cancelable);
    }

    /**
     * @param type icon type, {@link McTipsDialog} ICON_TYPE_*
     */
    public void showTips(int type, String message) {
        getDialogDelegate().showTips(type, message);
    }

    public boolean isShowing() {
        return dialogDelegate != null && dialogDelegate.isShowing();
    }

    public void hideTipsDialog() {
        if (dialogDelegate != null) {
            dialogDelegate.dismissDialog();
        }
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof BaseFragment && fragment.isAdded() && !fragment.isHidden()
                    && ((BaseFragment) fragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        hideTipsDialog();
        super.onDestroy();
    }
}
