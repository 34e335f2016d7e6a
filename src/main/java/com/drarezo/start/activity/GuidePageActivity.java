/*
 * Shows swipeable full-screen guide images and then routes the user on, to auto login or to the
 * login screen. onCreate loads drawables g1 to g9, stopping at the first missing one. With at
 * least one image, afterViews wires the pager, the indicator and the buttons; with none, it routes
 * at once. Each route request (no images, skip, finish button, tap on the last image) builds a
 * JoinPoint and an AroundClosure and passes them to PwCompat4Aspect.handlerPwCompat. The closure's
 * run calls a routeFrom method that ends in handleRoute, which repeats the pattern to reach
 * handleRouteAutoLogin.
 */
package com.drarezo.start.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.view.RxView;
import com.drarezo.aop.GuideAspect;
import com.drarezo.base.LifecycleActivity;
import com.drarezo.base.StatusBarUtil;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.log.MLog;
import com.drarezo.main.MainHelper;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.start.bean.PwCompat4Aspect;
import com.drarezo.util.ViewUtils;
import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.ccs.R;
import com.branoro.ccs.aop.CustomApsect;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.BuildConfig;
import com.rd.PageIndicatorView;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * The "from" extra decides the mode: the value "splash" shows skip instead of back, and only then
 * does the auto-login route do anything.
 */
public class GuidePageActivity extends LifecycleActivity {

    /**
     * Intent extra key read in onCreate and written by IntentBuilder.from; for example,
     * from("splash") makes isFromSplash true.
     */
    public static final String FROM_EXTRA = "from";

    @BindView(R.id.view_pager)
    ViewPager view_pager;
    @BindView(R.id.back_tv)
    TextView back_tv;
    @BindView(R.id.guide_button)
    Button guide_button;
    @BindView(R.id.guide_skip)
    TextView guide_skip;
    @BindView(R.id.pageIndicatorView)
    PageIndicatorView pageIndicatorView;
    /**
     * Guide images in page order; null until the loading loop finishes. Its length drives the
     * adapter count, the indicator count and the last-page checks.
     */
    private Drawable[] guides;
    private String from;
    /**
     * Set in onCreate before afterViews runs, because afterViews, the adapter and
     * autoLoginIfFromSplash all read it.
     */
    private boolean isFromSplash = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window setup runs before super.onCreate and setContentView, so the layout is placed
        // under the transparent status and navigation bars.
        StatusBarUtil.transparentFullscreenStatusBar(this);
        StatusBarUtil.transparentNavigationBar(this);
        // If the system clears the fullscreen flag, for example when the bars are swiped in,
        // fullscreen is set again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                ViewUtils.setFullScreen(this, true);
            }
        });
        // On API 28 and later, content may also extend into the short-edge display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        ButterKnife.bind(this);
        // Null when the intent carries no extra.
        from = getIntent().getStringExtra(FROM_EXTRA);
        findViewById(R.id.back_tv).setOnClickListener(v -> finish());
        boolean loadFailed = false;
        try {
            try {
                List<Drawable> guideList = new ArrayList<Drawable>();
                // The first name without a drawable id (0) ends the loop, so g1, g2 and g4 would
                // give only two pages.
                for (int i = 1; i < 10; i++) {
                    String imgName = "g" + i;
                    int imgID = getResources().getIdentifier(imgName, "drawable", getPackageName());
                    if (imgID != 0) {
                        Drawable drawable = getResources().getDrawable(imgID);
                        guideList.add(drawable);
                    } else {
                        break;
                    }
                }
                guides = guideList.toArray(new Drawable[guideList.size()]);
            } catch (Exception e) {
                MLog.e(e);
                loadFailed = true;
            }
        } catch (Throwable e) {
            // Show the guides or route on, then pass the error on
            isFromSplash = TextUtils.equals(from, "splash");
            // Reached only for throwables that are not Exceptions, since the inner catch takes
            // those; it repeats the show-or-route step before rethrowing.
            if (guides != null && guides.length > 0) {
                afterViews();
            } else {
                // Routes with the error join point and GuidePageRouteClosure5, whose run calls
                // routeFromOnCreateError.
                JoinPoint joinPoint = Factory.makeJP(onCreateErrorJp, this, this);
                PwCompat4Aspect aspect = PwCompat4Aspect.aspectOf();
                Object[] state = {this, this, joinPoint};
                aspect.handlerPwCompat(new GuidePageRouteClosure5(state).linkClosureAndJoinPoint(4112));
            }
            // Rethrown after routing, so the failure still ends onCreate.
            throw e;
        }
        // TextUtils.equals accepts null, so a missing extra gives false rather than an exception.
        isFromSplash = TextUtils.equals(from, "splash");
        // With at least one image the guides are shown, and nothing routes until the user acts.
        if (guides != null && guides.length > 0) {
            afterViews();
            return;
        }
        // No guide images: route on through PwCompat4Aspect
        JoinPoint joinPoint = Factory.makeJP(loadFailed ? onCreateRetryJp : onCreateRouteJp, this, this);
        PwCompat4Aspect aspect = PwCompat4Aspect.aspectOf();
        Object[] state = {this, this, joinPoint};
        AroundClosure closure = loadFailed ? new GuidePageRouteClosure3(state) : new GuidePageRouteClosure1(state);
        aspect.handlerPwCompat(closure.linkClosureAndJoinPoint(4112));
    }

    // The execution runs through PwCompat4Aspect, which proceeds into handleRouteAdvised
    @PwCompat4Aspect.AutoLoginAspect
    private void handleRoute() {
        // Built from handleRouteJp with this activity as both this and target, so getTarget in
        // handleRouteAutoLogin returns this activity.
        JoinPoint joinPoint = Factory.makeJP(handleRouteJp, this, this);
        PwCompat4Aspect aspect = PwCompat4Aspect.aspectOf();
        Object[] state = {this, joinPoint};
        aspect.handlerPwCompat(new GuidePageRouteClosure9(state).linkClosureAndJoinPoint(69648));
    }

    /**
     * Needs a non-empty guides array. All setup sits inside try, so GuideAspect.afterViews gets
     * its join point even when a step throws.
     */
    private void afterViews() {
        JoinPoint afterViewsPoint = Factory.makeJP(afterViewsJp, this, this);
        try {
            // The finish button routes on through GuidePageRouteClosure13 and
            // routeFromFinishClick.
            guide_button.setOnClickListener(v -> {
                JoinPoint joinPoint = Factory.makeJP(finishClickJp, this, this);
                PwCompat4Aspect aspect = PwCompat4Aspect.aspectOf();
                Object[] state = {this, this, joinPoint};
                aspect.handlerPwCompat(new GuidePageRouteClosure13(state).linkClosureAndJoinPoint(4112));
            });

            pageIndicatorView.setCount(guides.length); // specify total count of indicators

            pageIndicatorView.setViewPager(view_pager);
            // With this build flag set, the indicator is hidden and onPageSelected leaves
            // guide_button alone; the last image becomes the way out (see instantiateItem).
            if (BuildConfig.F_DISABLE_GUIDE_INDICATOR) {
                pageIndicatorView.setVisibility(View.GONE);
            } else {
                pageIndicatorView.setVisibility(View.VISIBLE);
            }

            // Skip routes on through GuidePageRouteClosure11 and routeFromSkipClick.
            guide_skip.setOnClickListener(v -> {
                JoinPoint joinPoint = Factory.makeJP(skipClickJp, this, this);
                PwCompat4Aspect aspect = PwCompat4Aspect.aspectOf();
                Object[] state = {this, this, joinPoint};
                aspect.handlerPwCompat(new GuidePageRouteClosure11(state).linkClosureAndJoinPoint(4112));
            });
            // From splash the user can only go forward with skip; otherwise back_tv finishes this
            // screen.
            if (isFromSplash) {
                back_tv.setVisibility(View.GONE);
                guide_skip.setVisibility(View.VISIBLE);
            } else {
                back_tv.setVisibility(View.VISIBLE);
                guide_skip.setVisibility(View.GONE);
            }
            view_pager.setAdapter(new GuidePageAdapter());
            view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (!BuildConfig.F_DISABLE_GUIDE_INDICATOR) {
                        // Shows the button only on the last page; for example, with 3 guides only
                        // at position 2.
                        if (position == guides.length - 1) {
                            guide_button.setVisibility(View.VISIBLE);
                        } else {
                            guide_button.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Stores URL.APP_BUILD under sys_version_code in ConfigBean once the guides have been
            // set up.
            ConfigBean.getInstance().config("sys_version_code", URL.APP_BUILD);
        } finally {
            GuideAspect.aspectOf().afterViews(afterViewsPoint);
        }
    }

    /**
     * Creates one full-screen ImageView per guide when the pager asks for it. The view itself is
     * returned as the page key, which is why isViewFromObject compares by identity.
     */
    private class GuidePageAdapter extends PagerAdapter {

        private List<View> groupView = new ArrayList<>();

        @Override
        public int getCount() {
            return guides.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View v = (View) object;
            container.removeView(v);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView view = new ImageView(getBaseContext());
            view.setImageDrawable(guides[position]);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(imageParams);
            groupView.add(view);
            container.addView(view, 0);

            // Only on the last page, and only from splash with the indicator disabled, does the
            // image take taps. throttleFirst passes the first tap in each 1000 ms, so a double tap
            // routes once.
            if(isFromSplash && BuildConfig.F_DISABLE_GUIDE_INDICATOR && position==getCount()-1){
                RxView.clicks(view).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(v -> handleRouteFromAdapter(GuidePageActivity.this));
            }
            return view;
        }
    }

    /**
     * Static join point parts, one per route source, assigned in ajc$preClinit; the three onCreate
     * parts use the same handleRoute call signature.
     */
    private static JoinPoint.StaticPart onCreateRouteJp;
    private static JoinPoint.StaticPart onCreateRetryJp;
    private static JoinPoint.StaticPart onCreateErrorJp;

    private static JoinPoint.StaticPart afterViewsJp;

    static {
        // Runs during class initialization, so every StaticPart exists before any instance calls
        // Factory.makeJP.
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("GuidePageActivity.java", GuidePageActivity.class);
        onCreateRouteJp = factory.makeSJP("method-call", factory.makeMethodSig("2", "handleRoute", "com.drarezo.start.activity.GuidePageActivity", "", "", "", "void"), 116);
        onCreateRetryJp = factory.makeSJP("method-call", factory.makeMethodSig("2", "handleRoute", "com.drarezo.start.activity.GuidePageActivity", "", "", "", "void"), 116);
        onCreateErrorJp = factory.makeSJP("method-call", factory.makeMethodSig("2", "handleRoute", "com.drarezo.start.activity.GuidePageActivity", "", "", "", "void"), 116);

        afterViewsJp = factory.makeSJP("method-execution", factory.makeMethodSig("2", "afterViews", "com.drarezo.start.activity.GuidePageActivity", "", "", "", "void"), 122);
        // handleRouteJp is a method-execution part, while each route source uses a method-call
        // part.
        handleRouteJp = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handleRoute", "com.drarezo.start.activity.GuidePageActivity", "", "", "", "void"), 169);
        skipClickJp = factory.makeSJP("method-call", factory.makeMethodSig("2", "handleRoute", "com.drarezo.start.activity.GuidePageActivity", "", "", "", "void"), 131);
        finishClickJp = factory.makeSJP("method-call", factory.makeMethodSig("2", "handleRoute", "com.drarezo.start.activity.GuidePageActivity", "", "", "", "void"), 122);
        adapterClickJp = factory.makeSJP("method-call", factory.makeMethodSig("2", "handleRoute", "com.drarezo.start.activity.GuidePageActivity", "", "", "", "void"), 54);
    }

    /**
     * Does nothing unless the screen was opened from splash. If MucSdk.canLogin is false it opens
     * the login screen; otherwise it runs autoLogin on the io scheduler and handles the result in
     * McObserver.
     */
    private static final void autoLoginIfFromSplash(GuidePageActivity _this, JoinPoint joinPoint) {
        if (_this.isFromSplash) {
            if (!MucSdk.canLogin()) {
                _this.gotoLogin();
            } else {
                MucSdk.getInstance().autoLogin()
                        .subscribeOn(Schedulers.io())
                        .subscribe(new McObserver<Result<LoginInfo>>(_this.getContext()) {
                            @Override
                            public void onSuccess(Result<LoginInfo> result) {
                                // On success it reports LOGIN_SUCCESS to MainHelper on a new
                                // thread, opens the web page with the MAIN source and AppStore
                                // user agent, then finishes this screen.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainHelper.Companion.onImResult(ConnectApplication.getInstance(), StatusCode.LOGIN_SUCCESS);
                                    }
                                }).start();
                                WebHelper.intent(_this.getContext())
                                        .identifier("com.branoro.msd.wholesaleMall")
                                        .from(From.MAIN)
                                        .userAgent(UserAgentType.AppStore)
                                        .start();
                                _this.finish();
                            }

                            @Override
                            public void onFailed(Throwable ex) {
                                _this.gotoLogin();
                            }

                            @Override
                            public void report(Context context, Throwable e) {

                            }
                        });
            }
        }
    }

    /**
     * Receives the join point from GuidePageRouteClosure9 and casts it to ProceedingJoinPoint, so
     * the join point passed in must be one.
     */
    static final void handleRouteAdvised(GuidePageActivity _this, JoinPoint joinPoint) {
        handleRouteAutoLogin(_this, joinPoint, CustomApsect.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }

    /**
     * Finishes after starting LoginActivity, so back does not return to the guides.
     */
    final void gotoLogin() {
        LoginActivity.intent(this).start();
        finish();
    }

    /**
     * The onCreate routeFrom methods differ only in which closure calls them; each calls
     * handleRoute on targetSource and ignores _this and the join point.
     */
    static final void routeFromOnCreate(GuidePageActivity _this, GuidePageActivity targetSource, JoinPoint joinPoint) {
        targetSource.handleRoute();
    }

    static final void routeFromOnCreateRetry(GuidePageActivity _this, GuidePageActivity targetSource, JoinPoint joinPoint) {
        targetSource.handleRoute();
    }

    static final void routeFromOnCreateError(GuidePageActivity _this, GuidePageActivity targetSource, JoinPoint joinPoint) {
        targetSource.handleRoute();
    }

    /**
     * Builds an explicit Intent for this activity; for example, intent(ctx).from("splash").start()
     * opens the guides in splash mode, and get() returns the Intent for callers that start it
     * themselves.
     */
    public static class IntentBuilder {
        private Context context;
        private Intent intent;

        private IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, GuidePageActivity.class);
        }

        public IntentBuilder from(String from) {
            intent.putExtra(FROM_EXTRA, from);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }

        public Intent get() {
            return intent;
        }

    }

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    // Auto login only when enabled, otherwise open the login screen
    private static final void handleRouteAutoLogin(GuidePageActivity _this, JoinPoint joinPoint, CustomApsect aspectOf, ProceedingJoinPoint proceedingJoinPoint) {
        // Any throwable from the auto-login attempt is printed, and the login screen is opened for
        // the join point's target. These LoginActivity starts do not finish this screen, unlike
        // gotoLogin.
        if (ConfigBean.getInstance().getBoolean("CSS_KEY_AUTO_LOGIN")) {
            try {
                autoLoginIfFromSplash(_this, proceedingJoinPoint);
            } catch (Throwable e) {
                e.printStackTrace();
                LoginActivity.intent((GuidePageActivity) proceedingJoinPoint.getTarget()).start();
            }
        } else
            LoginActivity.intent((GuidePageActivity) proceedingJoinPoint.getTarget()).start();
    }

    /**
     * Declared without initializers, so the values assigned earlier in class initialization by
     * ajc$preClinit are kept.
     */
    private static JoinPoint.StaticPart handleRouteJp;
    private static JoinPoint.StaticPart skipClickJp;
    private static JoinPoint.StaticPart finishClickJp;
    private static JoinPoint.StaticPart adapterClickJp;

    static final void routeFromSkipClick(GuidePageActivity _this, GuidePageActivity targetSource, JoinPoint joinPoint) {
        targetSource.handleRoute();
    }

    static final void routeFromFinishClick(GuidePageActivity _this, GuidePageActivity targetSource, JoinPoint joinPoint) {
        targetSource.handleRoute();
    }

    static final void routeFromAdapterClick(GuidePageActivity _this, JoinPoint joinPoint) {
        _this.handleRoute();
    }

    /**
     * Called from the adapter's click stream. The join point has a null this and the activity as
     * target, and GuidePageRouteClosure15 routes through routeFromAdapterClick.
     */
    static void handleRouteFromAdapter(GuidePageActivity activity) {
        JoinPoint joinPoint = Factory.makeJP(adapterClickJp, null, activity);
        PwCompat4Aspect aspect = PwCompat4Aspect.aspectOf();
        Object[] state = {activity, joinPoint};
        aspect.handlerPwCompat(new GuidePageRouteClosure15(state).linkClosureAndJoinPoint(16));
    }
}
