/*
 * Runs the splash screen: after the view is created it shows an optional timed ad, then routes the
 * user to the guide page, the login page, or the main web page. Each main step lives in a static
 * *Body method that PwCompat4Aspect, SplashAspect or CustomApsect reaches through a closure or
 * advice call, so every step passes through advice first. Control runs showAd, showAdBody, a
 * countdown or an immediate goTo, goToBody, then goToLogin or gotoMainActivity, auto-login, and
 * splashJumpToMain. Shared state is duration, the isClickSkip guard that keeps routing to one run,
 * and adWebView, which onDestroy releases.
 */
package com.drarezo.start.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.view.RxView;
import com.drarezo.aop.SplashAspect;
import com.drarezo.base.BaseFragment;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.decorate.WebLinkHelperKt;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.log.MLog;
import com.drarezo.main.MainHelper;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.start.activity.GuidePageActivity;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.start.bean.PwCompat4Aspect;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.util.ToastUtils;
import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.SplashAdBean;
import com.branoro.bean.UserAppAccess;
import com.branoro.ccs.R;
import com.branoro.ccs.aop.CustomApsect;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.cookie.NetWork;
import com.branoro.glide.GlideApp;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SplashFragment extends BaseFragment {

    // Join point descriptions used by the woven aspect calls
    private static JoinPoint.StaticPart goToCallEmptyUrl = null;
    private static JoinPoint.StaticPart goToCallNoDuration = null;
    private static JoinPoint.StaticPart showAdExecution = null;
    private static JoinPoint.StaticPart goToExecution = null;
    private static JoinPoint.StaticPart gotoMainActivityExecution = null;
    private static JoinPoint.StaticPart splashJumpToMainExecution = null;
    private static JoinPoint.StaticPart goToCallSkip = null;

    static {
        initJoinPoints();
    }

    /**
     * Fills every StaticPart when the class loads; the three method-call parts mark the goTo calls
     * made from showAdBody (skip tap, empty URL, zero duration), and the method-execution parts
     * describe the executions of showAd, goTo, gotoMainActivity and splashJumpToMain.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("SplashFragment.java", SplashFragment.class);
        goToCallEmptyUrl = factory.makeSJP("method-call",
                factory.makeMethodSig("2", "goTo", "com.drarezo.start.fragment.SplashFragment", "", "", "", "void"),
                144);
        goToCallNoDuration = factory.makeSJP("method-call",
                factory.makeMethodSig("2", "goTo", "com.drarezo.start.fragment.SplashFragment", "", "", "", "void"),
                148);
        showAdExecution = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "showAd", "com.drarezo.start.fragment.SplashFragment", "", "", "", "void"),
                107);
        goToExecution = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "goTo", "com.drarezo.start.fragment.SplashFragment", "", "", "", "void"),
                165);
        gotoMainActivityExecution = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "gotoMainActivity", "com.drarezo.start.fragment.SplashFragment", "", "", "",
                        "void"), 187);
        splashJumpToMainExecution = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "splashJumpToMain", "com.drarezo.start.fragment.SplashFragment", "", "", "",
                        "void"), 219);
        goToCallSkip = factory.makeSJP("method-call",
                factory.makeMethodSig("2", "goTo", "com.drarezo.start.fragment.SplashFragment", "", "", "", "void"),
                118);
    }

    public static SplashFragment newInstance() {
        return new SplashFragment();

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every creation and stores the version identify key in ConfigBean before any view
        // work.
        ConfigBean.getInstance().config("sys_app_version_identify", "V5");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_splash, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @BindView(R.id.ad_layout)
    FrameLayout adLayout;
    @BindView(R.id.ad_iv)
    AppCompatImageView adIV;
    @BindView(R.id.splash_info_layout)
    RelativeLayout splashInfoLayout;
    @BindView(R.id.splash_copy_right)
    TextView copyRightTV;
    @BindView(R.id.skip_tips)
    TextView skip_tips;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the whole routing chain; showAd is called from nowhere else in this class.
        showAd();

    }

    /**
     * Ad length in seconds from SplashAdBean; 0 means no ad and an immediate goTo, and a negative
     * value gives an empty countdown that calls goTo at once.
     */
    private long duration = 0;
    /**
     * Set by the first goToBody run so that a skip tap and the countdown end route only once.
     */
    boolean isClickSkip = false;
    /**
     * Only set for type "2" ads, and held so that onDestroy can destroy it.
     */
    private WebView adWebView;

    @Override
    public void onDestroy() {
        // Destroyed before super.onDestroy and set to null so the same WebView is never destroyed
        // twice.
        if (adWebView != null) {
            adWebView.destroy();
            adWebView = null;
        }
        super.onDestroy();
    }

    @PwCompat4Aspect.AutoLoginAspect
    private void goTo() {
        // Wraps this execution in a join point and passes closure 7 to
        // PwCompat4Aspect.handlerPwCompat; goToBody runs only when that advice invokes the
        // closure.
        JoinPoint joinPoint = Factory.makeJP(goToExecution, this, this);
        PwCompat4Aspect aspect = PwCompat4Aspect.aspectOf();
        Object[] args = {this, joinPoint};
        aspect.handlerPwCompat(new SplashFragment$AjcClosure7(args).linkClosureAndJoinPoint(69648));
    }

    static final void goToBody(SplashFragment fragment, JoinPoint joinPoint) {
        // The first caller wins: the flag is set before any navigation, so a skip tap and the
        // countdown end, in either order, open only one screen.
        if (!fragment.isClickSkip) {
            fragment.isClickSkip = true;
            // The guide shows when the access flag allows it and the stored sys_version_code is
            // below URL.APP_BUILD; storing APP_BUILD next makes it show once per build. Example:
            // stored 100 and build 120 opens the guide, then stored becomes 120 and later launches
            // skip it.
            if (UserAppAccess.getLocalAccessBool(R.bool.access_show_guide_page) && ConfigBean.getInstance().getInt("sys_version_code") < URL.APP_BUILD) {//show guide
                ConfigBean.getInstance().config("sys_version_code", URL.APP_BUILD);
                ConfigBean.getInstance().config("sys_after_install", true);
                GuidePageActivity.intent(fragment.getActivity()).from("splash").start();
                fragment.getActivity().finish();
            } else {
                //goto main activity
                if (!MucSdk.canLogin()) {
                    fragment.goToLogin();
                } else {
                    fragment.gotoMainActivity();
                }
            }
        }
    }

    private void showAd() {
        // The advice call can throw any Throwable; rethrow passes it on unchanged, without
        // wrapping it in a checked exception.
        try {
            JoinPoint joinPoint = Factory.makeJP(showAdExecution, this, this);
            SplashAspect aspect = SplashAspect.aspectOf();
            Object[] args = {this, joinPoint};
            aspect.goToBySplash(new SplashFragment$AjcClosure5(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    static final void showAdBody(SplashFragment fragment, JoinPoint joinPoint) {
        // Three cases: duration 0 calls goTo at once; a nonzero duration with an empty URL also
        // calls goTo at once; a nonzero duration with a URL shows the ad and counts down.
        fragment.duration = SplashAdBean.duration();
        if (fragment.duration != 0) {
            final String url = SplashAdBean.url();
            if (!TextUtils.isEmpty(url)) {
                fragment.adLayout.setVisibility(View.VISIBLE);
                boolean canSkip = SplashAdBean.canSkip();
                fragment.skip_tips.setVisibility(canSkip ? View.VISIBLE : View.GONE);
                // Skip taps pass only when canSkip is true and are throttled to one per 500 ms;
                // each tap that passes calls goTo through the skip call-site join point.
                RxView.clicks(fragment.skip_tips).filter(o -> canSkip).compose(fragment.<Object>bindToLifecycle()).throttleFirst(500, TimeUnit.MILLISECONDS).doOnNext(o -> {
                    JoinPoint callPoint = Factory.makeJP(goToCallSkip, fragment, fragment);
                    PwCompat4Aspect aspect = PwCompat4Aspect.aspectOf();
                    Object[] args = {fragment, fragment, callPoint};
                    aspect.handlerPwCompat(new SplashFragment$AjcClosure13(args).linkClosureAndJoinPoint(4112));
                }).subscribe();
                // Tapping the ad image opens SplashAdBean.link with its title in a web page; the
                // countdown is not stopped by this.
                RxView.clicks(fragment.adIV).throttleFirst(500, TimeUnit.MILLISECONDS).compose(fragment.<Object>bindToLifecycle()).doOnNext(o -> WebLinkHelperKt.toWeb(SplashAdBean.link(), fragment.getActivity(), false, SplashAdBean.title())).subscribe();
                fragment.loadAd(url);

                // interval emits 0, 1, 2, ... each second, and take(duration + 1) keeps duration +
                // 1 ticks, mapped to the seconds left. With duration 3 the label shows 3, 2, 1, 0
                // over three seconds, then completion calls goTo. A negative duration takes no
                // items and calls goTo at once, and doOnTerminate also fires on error.
                Observable.interval(0, 1, TimeUnit.SECONDS).take(fragment.duration > 0 ? fragment.duration + 1 : 0).map(aLong -> fragment.duration - aLong).observeOn(AndroidSchedulers.mainThread()).doOnTerminate(() -> {
                    fragment.goTo();
                }).compose(fragment.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).doOnError(MLog::e).subscribe(aLong -> {
                    // Skippable ads show the formatted skip string with the seconds; the others
                    // show the bare number.
                    if (canSkip) {
                        fragment.skip_tips.setText(fragment.getString(R.string.mc_skip_tips_format, aLong));
                    } else {
                        fragment.skip_tips.setText(String.valueOf(aLong));
                    }
                });
                return;
            } else {
                // An empty URL skips the ad and calls goTo straight away; the duration check below
                // is then false, so goTo is not called twice.
                JoinPoint callPoint = Factory.makeJP(goToCallEmptyUrl, fragment, fragment);
                PwCompat4Aspect aspect = PwCompat4Aspect.aspectOf();
                Object[] args = {fragment, fragment, callPoint};
                aspect.handlerPwCompat(new SplashFragment$AjcClosure1(args).linkClosureAndJoinPoint(4112));
            }
        }
        if (fragment.duration == 0) {
            // With no ad duration, goTo is called at once through the no-duration call-site join
            // point.
            JoinPoint callPoint = Factory.makeJP(goToCallNoDuration, fragment, fragment);
            PwCompat4Aspect aspect = PwCompat4Aspect.aspectOf();
            Object[] args = {fragment, fragment, callPoint};
            aspect.handlerPwCompat(new SplashFragment$AjcClosure3(args).linkClosureAndJoinPoint(4112));
        }

    }

    /**
     * The three goTo*Body methods are what the call-site closures run; each calls target.goTo,
     * which enters handlerPwCompat again for goTo's own execution join point.
     */
    static final void goToFirstBody(SplashFragment fragment, SplashFragment target, JoinPoint joinPoint) {
        target.goTo();
    }

    static final void goToSecondBody(SplashFragment fragment, SplashFragment target, JoinPoint joinPoint) {
        target.goTo();
    }

    static final void goToThirdBody(SplashFragment fragment, SplashFragment target, JoinPoint joinPoint) {
        target.goTo();
    }

    private void loadAd(String url) {
        // Type "1" loads the URL as an image into adIV with Glide; type "2" loads it into a new
        // WebView on the application context with JavaScript on; any other type loads nothing.
        if (TextUtils.equals(SplashAdBean.type(), "1")) {
            GlideApp.with(this).load(url).into(adIV);
        } else if (TextUtils.equals(SplashAdBean.type(), "2")) {
            WebView webView = new WebView(ConnectApplication.getAppContext());
            // Stored before loading so that onDestroy can release it.
            adWebView = webView;
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
        }

    }


    @McAspect
    private void gotoMainActivity() {
        // Here the advice method is called directly rather than through a closure, with the join
        // point cast to ProceedingJoinPoint.
        JoinPoint joinPoint = Factory.makeJP(gotoMainActivityExecution, this, this);
        gotoMainActivityAdvice(this, joinPoint, CustomApsect.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }

    // Around advice: auto login only when it is enabled, otherwise open the login page
    private static final void gotoMainActivityAdvice(SplashFragment fragment, JoinPoint joinPoint,
            CustomApsect aspect, ProceedingJoinPoint proceedingJoinPoint) {
        if (ConfigBean.getInstance().getBoolean("CSS_KEY_AUTO_LOGIN")) {
            try {
                // A Throwable thrown while starting the auto-login falls back to the login page
                // after its stack trace is printed; failures delivered later arrive in onFailed.
                gotoMainActivityBody(fragment, proceedingJoinPoint);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                ((SplashFragment) proceedingJoinPoint.getTarget()).goToLogin();
            }
        } else {
            ((SplashFragment) proceedingJoinPoint.getTarget()).goToLogin();
        }
    }

    private static final void gotoMainActivityBody(SplashFragment fragment, JoinPoint joinPoint) {
        // Auto-login is subscribed on the io scheduler. On success the IM login status is reported
        // on a separate thread, then splashJumpToMain continues the routing.
        MucSdk.getInstance().autoLogin().subscribeOn(Schedulers.io()).subscribe(new McObserver<Result<LoginInfo>>(fragment.getContext()) {
            @Override
            public void onSuccess(Result<LoginInfo> result) {
                new Thread(() -> MainHelper.Companion.onImResult(ConnectApplication.getInstance(), StatusCode.LOGIN_SUCCESS)).start();
                fragment.splashJumpToMain();
            }

            @Override
            public void onFailed(@NonNull Throwable e) {
                // Error code 61018 gets its own toast text, and every other failure shows
                // tips_login_fail; both paths end on the login page.
                if (e instanceof McHttpException && ((McHttpException) e).getErrorCode() == 61018) {
                    ToastUtils.showShort(fragment.getContext(), "您的账号已在其他设备登录，请修改密码或者重新登录");
                } else {
                    ToastUtils.showShort(fragment.getContext(), R.string.tips_login_fail);
                }
                fragment.goToLogin();
            }

            // Failures are handled in onFailed, no default report
            @Override
            public void report(Context context, Throwable e) {}

        });
    }


    @McAspect
    final void splashJumpToMain() {
        // Passes closure 11 to CustomApsect.splashJumpToMain; splashJumpToMainBody runs when that
        // advice invokes the closure.
        JoinPoint joinPoint = Factory.makeJP(splashJumpToMainExecution, this, this);
        CustomApsect aspect = CustomApsect.aspectOf();
        Object[] args = {this, joinPoint};
        aspect.splashJumpToMain(new SplashFragment$AjcClosure11(args).linkClosureAndJoinPoint(69648));
    }

    static final void splashJumpToMainBody(SplashFragment fragment, JoinPoint joinPoint) {
        // Three outcomes by build config: GET_IDENTIFIER_FROM_SERVER true hands the activity to
        // NetWork.cookieAndH5 and returns; otherwise a non-empty H5_COOKIE hands it to
        // NetWork.getCookie; otherwise the web page opens with an update check and this activity
        // finishes.
        if (BuildConfigHelper.Companion.bool("GET_IDENTIFIER_FROM_SERVER", false)) {
            NetWork.cookieAndH5(fragment.getActivity());
            return;
        }
        if (!TextUtils.isEmpty(BuildConfigHelper.Companion.string("H5_COOKIE"))) {
            NetWork.getCookie(fragment.getActivity());
        } else {
            WebHelper.intent(fragment.getContext())
                    .identifier("com.branoro.msd.wholesaleMall")
                    .from(From.MAIN)
                    .userAgent(UserAgentType.AppStore)
                    .updateCheck(true) //欢迎页面检测升级
                    .start();
            fragment.getActivity().finish();
        }
    }

    public void goToLogin() {

        // Does nothing once the fragment is detached, because login callbacks can arrive after
        // that point.
        if (getActivity() != null) {
            LoginActivity.intent(getActivity()).start();
            getActivity().finish();
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any Throwable, checked or not, is thrown as it
        // is; the RuntimeException return type lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
