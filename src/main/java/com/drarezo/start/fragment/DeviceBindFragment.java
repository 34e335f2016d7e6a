/*
 * Runs the step after login that may ask the user to agree to bind the device before the app moves
 * on. As a MucAuthListener it gets onLoginSuccess. If the fragment is not added yet, it stores the
 * LoginInfo and onActivityCreated replays it. It then sets up MopSdk and, when the login asks for
 * a bind, shows BindDialogFragment; agreeing posts the bind request through MdmClient and passes
 * the result to an Observer subclass. Success, or when no bind is needed, ends in Observer.next,
 * which either finishes a LoginActivity in user-login mode with RESULT_OK or runs loginJumpToIndex
 * through CustomApsect. Rejecting shows RejectTipsFragment, whose button opens login.
 */
package com.drarezo.start.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.drarezo.base.BaseFragment;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.http.core.HttpClientFactory;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.drarezo.mop.api.MopFetcher;
import com.drarezo.mop.api.MopSdk;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.callback.MucAuthListener;
import com.drarezo.muc.api.interceptor.MucRestInterceptor;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.util.DeviceUtils;
import com.branoro.ConnectApplication;
import com.branoro.ccs.R;
import com.branoro.ccs.aop.CustomApsect;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.cookie.NetWork;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

import retrofit2.http.POST;

public final class DeviceBindFragment extends BaseFragment implements MucAuthListener {
    public static final String TAG = DeviceBindFragment.class.getSimpleName();

    /**
     * Adds the fragment with no container, under TAG, so it has no UI of its own.
     * FragmentTransaction.commit runs later, so the fragment may not be added yet when a login
     * callback arrives; onLoginSuccess checks for that case.
     */
    public static DeviceBindFragment attach(FragmentActivity activity) {
        DeviceBindFragment fragment = new DeviceBindFragment();
        activity.getSupportFragmentManager()
                .beginTransaction()
                .add(fragment, TAG)
                .commit();
        return fragment;
    }

    /**
     * Holds a login that arrived before the fragment was added, so onActivityCreated can replay
     * it.
     */
    private LoginInfo mLoginInfo;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By now the fragment is added, so the replayed call goes past the isAdded() check and
        // runs the full flow.
        if (mLoginInfo != null) {
            onLoginSuccess(mLoginInfo);
        }
    }

    @Override
    public void onLoginSuccess(LoginInfo mLoginInfo) {
        // The flow below needs getContext() and getChildFragmentManager(), which need an attached
        // fragment, so the call is held until onActivityCreated.
        if (!isAdded()) {
            this.mLoginInfo = mLoginInfo;
            return;
        }
        // The fetchers give MopSdk the current MUC employee id and the Android ID; setup is called
        // before onLogin.
        MopSdk.getInstance().setup(new MopFetcher() {
            @Nullable
            @Override
            public String fetchEmpId() {
                return MucSdk.empId();
            }

            @Nullable
            @Override
            public String fetchDeviceId() {
                return DeviceUtils.getAndroidID(ConnectApplication.getInstance());
            }
        });
        MopSdk.getInstance().onLogin();
        BindDialogFragment bindDialogFragment = new BindDialogFragment();
        // Both onSuccess and the HTTP-error branch of onFailed pass the outer onLoginSuccess
        // argument to next, not a value taken from the bind result.
        Observer observer = new Observer(getContext()) {
            @Override
            public void onSuccess(Result result) {
                next(mLoginInfo);
            }

            @Override
            public void next(LoginInfo loginInfo) {
                FragmentActivity activity = getActivity();
                // A LoginActivity in user-login mode is ended with RESULT_OK so its caller gets
                // the result; any other host goes on to loginJumpToIndex.
                if (activity instanceof LoginActivity && ((LoginActivity) activity).needUserLoginMode()) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    loginJumpToIndex();
                }
            }

            @Override
            public void onFinal() {
                DeviceBindFragment.this.hideTipsDialog();
            }

            // Returns true only for McHttpException, so only HTTP errors count as toast-worthy
            // here.
            @Override
            public boolean showToast(Throwable throwable) {
                return throwable instanceof McHttpException;
            }

            @Override
            public void onFailed(Throwable throwable) {
                // A non-HTTP failure logs out and shows the bind prompt, with its buttons, again
                // once logout ends, whether it succeeded or failed. An HTTP error still lets login
                // continue.
                if (!(throwable instanceof McHttpException)) {
                    CommonApplication.getApp().logout()
                            .doFinally(() -> bindDialogFragment.show(getChildFragmentManager(), null))
                            .subscribe(DeviceBindFragment::ignore, DeviceBindFragment::ignore);
                } else {
                    next(mLoginInfo);
                }
            }

            // Left empty on purpose, so nothing is reported from this observer.
            @Override
            public void report(Context context, Throwable e) {
            }
        };
        // When isDoDeviceBind() is false, no dialog or request happens and the flow goes straight
        // to next.
        if (mLoginInfo.isDoDeviceBind()) {
            bindDialogFragment.setCancelable(false);
            // Each agree click dismisses the dialog and builds a new MdmClient on the MDM base
            // URL, with MucRestInterceptor added to its OkHttp builder.
            bindDialogFragment.setPositiveClickListener((dialog, which) -> {
                dialog.dismiss();
                OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                        .addInterceptor(new MucRestInterceptor());
                MdmClient mdmClient = new HttpClientFactory.Builder()
                        .url(BuildConfigHelper.Companion.mdmApi())
                        .okHttpClientBuilder(okHttpClientBuilder)
                        .build(MdmClient.class);

                // The request runs on the IO scheduler and results come back on the main thread,
                // because the observer finishes activities and hides dialogs. It is composed with
                // bindToLifecycle() from the base fragment.
                mdmClient.bind()
                        .subscribeOn(Schedulers.io())
                        .compose(bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
            });
            // The reject button shows RejectTipsFragment as a child dialog, which cannot be
            // cancelled.
            bindDialogFragment.setNegativeClickListener((dialog, which) -> new RejectTipsFragment().show(getChildFragmentManager(), null));
            bindDialogFragment.show(getChildFragmentManager(), null);
        } else {
            observer.next(mLoginInfo);
        }
    }

    /**
     * A no-op sink for both the value and the error of the logout stream, so the subscription
     * never reports an unhandled error.
     */
    private static void ignore(Object value) {
    }

    @Override
    public void onLoginFail(Throwable throwable) {
    }

    @Override
    public void onLogout() {
    }

    // Execution is wrapped by the CustomApsect around advice through @McAspect, joined here as ajc
    // would: the advice gets a join point whose proceed() runs the body.
    @McAspect
    final void loginJumpToIndex() {
        ProceedingJoinPoint joinPoint = (ProceedingJoinPoint) Factory.makeJP(loginJumpToIndexExecution, this, this);
        joinPoint.set$AroundClosure(new AroundClosure(new Object[]{this, joinPoint}) {
            @Override
            public Object run(Object[] state) {
                ((DeviceBindFragment) state[0]).loginJumpToIndexBody();
                return null;
            }
        });
        CustomApsect.aspectOf().onLoginJumpToMain(joinPoint);
    }

    /**
     * Built once in the static block and shared by every loginJumpToIndex call to create its join
     * point.
     */
    private static final JoinPoint.StaticPart loginJumpToIndexExecution;

    static {
        Factory factory = new Factory("DeviceBindFragment.java", DeviceBindFragment.class);
        loginJumpToIndexExecution = factory.makeSJP("method-execution", factory.makeMethodSig("10", "loginJumpToIndex",
                "com.drarezo.start.fragment.DeviceBindFragment", "", "", "", "void"), 201);
    }

    /**
     * Picks one of three routes. If GET_IDENTIFIER_FROM_SERVER is true, it calls
     * NetWork.cookieAndH5. Otherwise, a non-empty H5_COOKIE calls NetWork.getCookie. Otherwise it
     * opens the fixed web identifier from the main screen with the AppStore user agent and an
     * update check. Only the last route finishes the activity here.
     */
    private void loginJumpToIndexBody() {
        if (BuildConfigHelper.Companion.bool("GET_IDENTIFIER_FROM_SERVER",false)) {
            NetWork.cookieAndH5(getActivity());
        }else {
            if (!TextUtils.isEmpty(BuildConfigHelper.Companion.string("H5_COOKIE"))){
                NetWork.getCookie(getActivity());
            }else {
                WebHelper.intent(getContext())
                        .identifier("com.branoro.msd.wholesaleMall")
                        .from(From.MAIN)
                        .userAgent(UserAgentType.AppStore)
                        .updateCheck(true)
                        .start();
                getActivity().finish();
            }

        }
    }

    /**
     * Gives empty defaults for onSuccess, onFailed and report, so a subclass must supply only
     * next, the shared way on after login.
     */
    public abstract static class Observer extends McObserver<Result> {

        public Observer(Context context) {
            super(context);
        }


        @Override
        public void onSuccess(Result result) throws Exception {
        }

        @Override
        public void onFailed(Throwable e) {

        }

        @Override
        public void report(Context context, Throwable e) {

        }

        public abstract void next(LoginInfo loginInfo);
    }

    /**
     * The bind call is a POST with no body to deviceBind/bind, relative to the base URL given when
     * the client is built.
     */
    public interface MdmClient {

        @POST("deviceBind/bind")
        Observable<Result> bind();
    }

    /**
     * The listeners are plain fields read when onCreateDialog builds the AlertDialog, so they must
     * be set on this instance before show. A recreated instance has none.
     */
    public static class BindDialogFragment extends DialogFragment {
        private DialogInterface.OnClickListener mPositiveClickListener;
        private DialogInterface.OnClickListener mNegativeClickListener;

        public BindDialogFragment() {
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set again here so the dialog cannot be dismissed by back or an outside touch, even
            // if the caller never set it.
            setCancelable(false);
        }


        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getContext())
                    .setTitle(R.string.p_start_bind_alert_title)
                    .setMessage(R.string.p_start_bind_alert_msg)
                    .setPositiveButton(R.string.p_start_bind_agree, mPositiveClickListener)
                    .setNegativeButton(R.string.p_start_bind_reject, mNegativeClickListener)
                    .create();
        }

        public void setPositiveClickListener(DialogInterface.OnClickListener positiveClickListener) {
            mPositiveClickListener = positiveClickListener;
        }

        public void setNegativeClickListener(DialogInterface.OnClickListener negativeClickListener) {
            mNegativeClickListener = negativeClickListener;
        }
    }

    /**
     * A notice with one button that cannot be cancelled; the button starts LoginActivity.
     */
    public static class RejectTipsFragment extends DialogFragment {

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setCancelable(false);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getContext())
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.p_start_bind_reject_msg)
                    .setPositiveButton(R.string.p_start_bind_reject_ensure, (dialog, which) ->
                            LoginActivity.intent(getContext()).start())
                    .create();
        }
    }
}
