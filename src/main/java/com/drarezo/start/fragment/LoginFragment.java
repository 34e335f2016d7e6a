/*
 * Login screen that fills the username and password fields from arguments or saved settings,
 * validates input and runs a password login through MucSdk. It then hands the result to the aspect
 * hook and to DeviceBindFragment. onViewCreated wires every listener and click stream, each bound
 * to the fragment lifecycle and throttled against repeated taps. clickLogin cleans and checks the
 * input before login, which clears the previous session through closeDb, shows a loading dialog
 * and delivers the outcome on the main thread. A remember flag stored per username in ConfigBean
 * decides whether the last password is prefilled on the next visit, and a language change restarts
 * LoginActivity in a fresh task.
 */
package com.drarezo.start.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.view.RxView;
import com.drarezo.base.BaseFragment;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.http.error.McHttpException;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.start.bean.LoginHrefBean;
import com.drarezo.start.widget.LoginPwdTextWatcher;
import com.drarezo.start.widget.LoginUserTextWatcher;
import com.drarezo.util.DeviceUtils;
import com.drarezo.util.KeyboardUtils;
import com.drarezo.util.LocaleHelper;
import com.drarezo.util.NetworkUtils;
import com.drarezo.util.ToastUtils;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.ErrorTipBean;
import com.branoro.ccs.R;
import com.branoro.ccs.aop.CustomApsect;
import com.branoro.core.impl.Organization;
import com.branoro.job.DataEraseJob;
import com.branoro.serviceno.bean.ServiceBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class LoginFragment extends BaseFragment {
    @BindView(R.id.p_start_login_logo_layout)
    RelativeLayout logoLayout;
    @BindView(R.id.login_version)
    TextView versionTV;
    @BindView(R.id.login_language)
    TextView languageTV;
    @BindView(R.id.layout_language)
    View languageLayout;
    /**
     * The three href layouts are optional in the layout; the href row is built only when all three
     * are present.
     */
    @BindView(R.id.login_href_left)
    @Nullable
    LinearLayout loginHrefLeft;
    @BindView(R.id.login_href_center)
    @Nullable
    LinearLayout loginHrefCenter;
    @BindView(R.id.login_href_right)
    @Nullable
    LinearLayout loginHrefRight;
    @BindView(R.id.login_username_et)
    TextInputEditText usernameET;
    @BindView(R.id.login_password_et)
    TextInputEditText passwordET;
    @BindView(R.id.login)
    Button loginBtn;
    @BindView(R.id.login_input_layout)
    LinearLayout inputLayout;
    @BindView(R.id.login_user_clear)
    ImageButton userClearBtn;
    @BindView(R.id.login_pwd_clear)
    ImageButton pwdClearBtn;
    @BindView(R.id.login_pwd_show)
    protected ImageButton pwdShowBtn;
    @BindView(R.id.password_checkbox)
    CheckBox passwordCheckbox;

    /**
     * Prefill values passed to newInstance; when extraUsername is null, it falls back to the last
     * saved username.
     */
    protected String extraUsername;
    protected String extraPassword;
    /**
     * Mirrors the checkbox; it is written to ConfigBean under the username only after a successful
     * login.
     */
    private boolean isRemember = false;
    public static LoginFragment newInstance(String username, String password) {
        LoginFragment fragment = new LoginFragment();
        fragment.extraUsername = username;
        fragment.extraPassword = password;
        return fragment;
    }

    public static LoginFragment newInstance() {
        return newInstance(null, null);
    }

    /**
     * Set in onAttach and told about every successful login.
     */
    public DeviceBindFragment deviceBindFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // requireNonNull throws if the fragment has no host activity at attach time.
        deviceBindFragment = DeviceBindFragment.attach(Objects.requireNonNull(getActivity()));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        ButterKnife.bind(this, view);
        return view;
    }


    @SuppressLint("CheckResult")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.getRootView().findViewById(Window.ID_ANDROID_CONTENT).setBackgroundColor(Color.WHITE);
        versionTV.setText(String.format("V%s", "5.2.1"));
        String[] versions = "5.2.1".split("\\.");
        if (versions.length >= 3) {
            versionTV.setText(String.format("V%s", versions[0] + "." + versions[1] + "." + versions[2]));
        }
        if (loginHrefLeft != null && loginHrefCenter != null && loginHrefRight != null) {
            new LoginHrefBean(getContext()).init(loginHrefLeft, loginHrefCenter, loginHrefRight).getLoginHref();
        }
        if (extraUsername == null) {
            // Default username comes from the value clickLogin saved on the last login attempt.
            extraUsername = ConfigBean.getInstance().get("sys_last_login_page_username");
        }
        passwordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
        usernameET.addTextChangedListener(new LoginUserTextWatcher(usernameET, userClearBtn));
        usernameET.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordET.addTextChangedListener(new LoginPwdTextWatcher(passwordET, pwdClearBtn, pwdShowBtn, getVisibleIcon()));
        passwordET.setImeOptions(EditorInfo.IME_ACTION_GO);
        // The GO key on the password keyboard goes through the login button's click listener, so
        // the same throttle applies.
        passwordET.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                loginBtn.callOnClick();
                return true;
            }
            return false;
        });
        // Highlights the underline under whichever field has focus.
        usernameET.setOnFocusChangeListener((v, hasFocus) -> getView().findViewById(R.id.username_underline).setSelected(hasFocus));
        passwordET.setOnFocusChangeListener((v, hasFocus) -> getView().findViewById(R.id.password_underline).setSelected(hasFocus));

        //内容填充
        usernameET.setText(extraUsername);
        if (!TextUtils.isEmpty(extraUsername)) {
            usernameET.setSelection(extraUsername.length());
        }
        passwordET.setText(extraPassword);
        // With a known username, focus goes to the password field so it can be typed at once;
        // otherwise the username field gets focus.
        if (!TextUtils.isEmpty(extraUsername)) {
            passwordET.setSelection(TextUtils.isEmpty(extraPassword) ? 0 : extraPassword.length());
            passwordET.requestFocus();
        } else {
            usernameET.setSelection(extraUsername == null ? 0 : extraUsername.length());
            usernameET.requestFocus();
        }
        initLanguageTV(languageLayout);
        // throttleFirst passes only the first click in each window, so two taps on login 300 ms
        // apart start one login; bindToLifecycle ends each stream with the fragment.
        RxView.clicks(loginBtn).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribe(o -> clickLogin());
        RxView.clicks(languageLayout).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribe(o -> clickLanguage());
        RxView.clicks(pwdShowBtn).throttleFirst(500, TimeUnit.MILLISECONDS).compose(bindToLifecycle()).subscribe(o -> togglePassword());
        RxView.clicks(userClearBtn).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribe(o -> usernameET.setText(""));
        RxView.clicks(pwdClearBtn).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribe(o -> passwordET.setText(""));
        RxView.clicks(versionTV).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribe(o -> clickVersion());
        // Pressing delete on a masked, non-empty password clears the whole field instead of one
        // character, and the matching predicate also consumes the key event.
        RxView.keys(passwordET, event -> event.getKeyCode() == KeyEvent.KEYCODE_DEL && passwordET.getTransformationMethod() != null
                && passwordET.getTransformationMethod() == PasswordTransformationMethod.getInstance()
                && !TextUtils.isEmpty(passwordET.getText().toString())
        ).compose(bindToLifecycle()).subscribe(l -> passwordET.setText(""));
        checkDataErase();
        // The remember flag is read per username and defaults to "0" when there is no username or
        // no stored entry.
        String pwdFlag = "0";
        if (!TextUtils.isEmpty(extraUsername)) {
            pwdFlag = ConfigBean.getInstance().get(extraUsername, "0");
        }
        passwordCheckbox.setChecked(TextUtils.equals("1", pwdFlag));
        isRemember = TextUtils.equals("1", pwdFlag);
        // This replaces the extraPassword text set earlier: the field gets the last password from
        // MucSdk when the flag is "1", and is left empty otherwise.
        passwordET.setText(TextUtils.equals("1", pwdFlag) ? MucSdk.getInstance().lastPassword() : "");
        // Only the in-memory flag changes here; it is saved after a successful login.
        passwordCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isRemember = isChecked;
            }
        });
    }

    @McAspect
    private void initLanguageTV(View view) {
        String locale = LocaleHelper.getLanguage(getContext());
        if (TextUtils.equals(Locale.SIMPLIFIED_CHINESE.getLanguage(), locale)) {
            languageTV.setText("ZH");
        } else if (TextUtils.equals(Locale.JAPAN.getLanguage(), locale)) {
            languageTV.setText("JP");
        } else {

            languageTV.setText("EN");
        }
    }

    private void slide(View view, boolean up) {
        view.animate().translationY(up ? -inputLayout.getTop() : inputLayout.getTop()).setDuration(300).start();
    }

    /**
     * Protected so a subclass can supply other eye icons; the visible icon is also handed to
     * LoginPwdTextWatcher.
     */
    protected int getInvisibleIcon() {
        return R.drawable.p_start_login_invisible;
    }

    protected int getVisibleIcon() {
        return R.drawable.p_start_login_visible;
    }

    private void checkDataErase() {
        // When an erase is pending, shows a loading message and, 2000 ms later, calls both
        // DataEraseJob schedule methods; the Handler posts to the thread running onViewCreated.
        if (DataEraseJob.enable(getContext())) {
            showLoading(getString(R.string.mc_erasing_data), false);
            new Handler().postDelayed(() -> {
                DataEraseJob.scheduleJobImmediately();
                DataEraseJob.scheduleJob();
            }, 2000);
        }
    }

    public void clickLogin() {
        // The pattern "\\s*" removes all whitespace, not just at the ends, so " ab c " becomes
        // "abc". Checks run in order: empty username, empty password, under four characters, no
        // network; each stops with a toast, so "abc" fails as too short.
        String username = usernameET.getText().toString().trim().replaceAll("\\s*", "");
        String password = passwordET.getText().toString().trim().replaceAll("\\s*", "");
        if (TextUtils.isEmpty(username)) {
            ToastUtils.showShort(getContext(), R.string.login_username_cannot_be_empty);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(getContext(), R.string.login_password_cannot_be_empty);
            return;
        }
        if (password.length() < 4) {
            ToastUtils.showShort(getContext(), R.string.login_password_short);
            return;
        }

        if (!NetworkUtils.isConnected(getContext())) {
            ToastUtils.showShort(getContext(), R.string.tips_network_fail);
            return;
        }
        // Writes the cleaned values back so the fields show exactly what is sent.
        usernameET.setText(username);
        passwordET.setText(password);
        passwordET.setSelection(password.length());
        passwordET.requestFocus();
        //记录最后登录用户
        ConfigBean.getInstance().config("sys_last_login_page_username", username);
        KeyboardUtils.hideSoftInput(Objects.requireNonNull(getActivity()));
        login(username, password);
    }


    private void login(String username, String password) {
        //保存本次登录的用户名
        getActivity().getSharedPreferences("username_pref", Context.MODE_PRIVATE).edit().putString("LOGIN_USERNAME", username).apply();
        // The 100 ms timer emits on a background scheduler, and the filter drops the emission if
        // the fragment has lost its activity. Both doOnSubscribe hooks run in order on the
        // subscribing thread as soon as subscribe is called: closeDb clears the previous user's
        // data first, then showLoading.
        Observable.timer(100, TimeUnit.MILLISECONDS).filter(aLong -> getActivity() != null).subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> closeDb())
                .compose(bindToLifecycle())
                .doOnSubscribe(disposable -> showLoading())
                .map(aLong -> DeviceUtils.getAndroidID(Objects.requireNonNull(getContext())))
                .flatMap(deviceName -> {
                    // Marks this login as not coming from H5 before the request is sent.
                    ConfigBean.getInstance().config("sys_login_from_h5", false);
                    return MucSdk.getInstance().pwdLogin(username, password);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    hideTipsDialog();
                    onLoginSuccess(result.getData());
                    ConfigBean.getInstance().config(username, isRemember ? "1" : "0");
                    deviceBindFragment.onLoginSuccess(result.getData());
                }, e -> {
                    MLog.e(e);
                    hideTipsDialog();
                    if (e instanceof McHttpException) {
                        McHttpException httpException = (McHttpException) e;
                        // Error codes 61008 and 61003 get the username and password error
                        // messages; every other error, including ones that are not HTTP errors,
                        // shows ErrorTipBean's message.
                        if (httpException.getErrorCode() == 61008) {
                            ToastUtils.showLong(getActivity(), getString(R.string.p_start_username_error));
                            return;
                        } else if (httpException.getErrorCode() == 61003) {
                            ToastUtils.showLong(getActivity(), getString(R.string.p_start_password_error));
                            return;
                        }
                    }

                    ToastUtils.showLong(getActivity(), ErrorTipBean.getErrorMsg(e));

                });
    }

    @McAspect
    private void onLoginSuccess(LoginInfo data) {
        // CustomApsect's @After advice on this join point, called as ajc would weave it.
        CustomApsect.aspectOf().loginFragmentOnLoginSuccess(Factory.makeJP(onLoginSuccessExecution, this, this, data));
    }

    /**
     * Describes the onLoginSuccess signature (name, declaring class, parameter type and name, void
     * return); it is built once per class and reused for each join point.
     */
    private static final JoinPoint.StaticPart onLoginSuccessExecution = new Factory("LoginFragment.java", LoginFragment.class)
            .makeSJP("method-execution", "2", "onLoginSuccess", "com.drarezo.start.fragment.LoginFragment",
                    "com.drarezo.muc.api.model.LoginInfo", "data", "", "void", 297);

    /**
     * Each step has its own try, so a failure in one still lets the others run; errors are only
     * printed. Called before every login.
     */
    public void closeDb() {
        try {
            Organization.getInstance(getContext()).redirect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ServiceBean.doLogout();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //清除之前的用户数据
            MucSdk.clearLoginInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps between the two singleton transformation methods, compared by identity, updating the
     * icon, moving the cursor to the end and showing the clear button; a null transformation
     * method leaves the field unchanged.
     */
    private void togglePassword() {
        if (passwordET.getTransformationMethod() != null) {
            if (passwordET.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                pwdShowBtn.setImageResource(getVisibleIcon());
                passwordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordET.setSelection(passwordET.getEditableText().length());
                pwdClearBtn.setVisibility(View.VISIBLE);
            } else if (passwordET.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                pwdShowBtn.setImageResource(getInvisibleIcon());
                passwordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordET.setSelection(passwordET.getEditableText().length());
                pwdClearBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When a language is chosen, saves the locale and updates the label. It then restarts
     * LoginActivity with NEW_TASK and CLEAR_TASK, carrying the typed credentials so the screen is
     * rebuilt under the new locale, and finishes the current activity.
     */
    private void clickLanguage() {
        LanguageFragment.newInstance()
                .listener((language, locat) -> {
                    LocaleHelper.setLocale(getContext(), locat);
                    languageTV.setText(locat.toUpperCase());
                    LoginActivity.intent(getActivity())
                            .user(usernameET.getText().toString().trim())
                            .password(passwordET.getText().toString().trim())
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .start();
                    getActivity().finish();
                }).show(getActivity());
    }

    private void clickVersion() {
    }

}
