/*
 * Login screen that adds a consent step to the shared login form. After the base view setup, it
 * shows a terms line with two tappable policy links. It ties a consent checkbox to the
 * application's privacy-agreement state and only logs in once that box is checked, showing a modal
 * agree/disagree prompt otherwise. The forgot-password and register links open web routes in a
 * separate module: test builds pick its identifier from a dialog, and other builds read it from
 * stored preferences. onViewCreated hands a join point to a login aspect after setup, and
 * MCLoginFragment_ViewBinding fills the bound view fields.
 */
package com.branoro.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.start.fragment.LoginFragment;
import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.ccs.R;
import com.branoro.ccs.aop.CustomApsect;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.BuildConfig;
import com.tgnet.footchat.base.androidUtils.SpannableUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MCLoginFragment extends LoginFragment {
    /**
     * Non-private so MCLoginFragment_ViewBinding can assign it; it stays null until
     * ButterKnife.bind runs in onCreateView.
     */
    @BindView(R.id.tv_forget_pwd)
    TextView tvForgetPwd;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates this screen's own layout and binds it before returning, so every @BindView
        // field is set by the time onViewCreated runs.
        View view = inflater.inflate(R.layout.fragment_mc_login, container, false);
        ButterKnife.bind(this, view);
        return  view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Join point handed to the login aspect once the view is set up
        JoinPoint point = Factory.makeJP(onViewCreatedJoinPoint, this, this, view, savedInstanceState);
        // The setup sits inside try so the aspect call in finally runs even if the base setup or
        // the protocol wiring throws.
        try {
            super.onViewCreated(view, savedInstanceState);
            initLoginHref();
            mLvProtocol.setVisibility(View.VISIBLE);
            initProtocol();
            // This runs after the base setup, so this icon replaces whatever the base left on the
            // password toggle and the screen starts with the hidden-password icon.
            pwdShowBtn.setImageResource(getInvisibleIcon());
        } finally {
            CustomApsect.aspectOf().afterLoginFragment(point);
        }
    }

    /**
     * Builds the consent sentence from a template with two %s slots. split treats %s as literal
     * text, so a template like 'Read %s and %s' gives ['Read ', ' and ']. Each slot becomes the
     * format string applied to a policy name, styled as a link. Text after the second %s is not
     * used. With fewer than two pieces, nothing is built and the checkbox gets no listener.
     */
    private void initProtocol() {
        String lable_protocol = getResources().getString(R.string.p_start_protocol);
        String format_lable_protocol = getResources().getString(R.string.p_start_format);
        String lable_pro_Service = String.format(format_lable_protocol,getResources().getString(R.string.setting_about_service_policy));
        String lable_privacy = String.format(format_lable_protocol,getResources().getString(R.string.setting_about_privacy_policy));
        String[] protocols = lable_protocol.split("%s");

        if (protocols.length >= 2) {
            SpannableUtils.Builder builder = new SpannableUtils.Builder();
            builder.setText(protocols[0]);
            // Tapping the service-policy link opens its web page; onColor gives the link its blue
            // tint.
            builder.setText(lable_pro_Service,SpannableUtils.INSTANCE.styleClick(mTvProtocol, new SpannableUtils.FinalOnClickListener() {
                @Override
                public void onClick() {
                    WebHelper.intent(getActivity())
                            .from(From.WEB)
                            .url("https://portal.example/userserviceagreement_ccs.html")
                            .shareRange(-100)
                            .start();
                }

                @Override
                public int onColor() {
                    return getResources().getColor(R.color.lm_blue4a);
                }
            }));

            builder.setText(protocols[1]);
            // The privacy-policy link gets the same style and points at its own page.
            builder.setText(lable_privacy,SpannableUtils.INSTANCE.styleClick(mTvProtocol, new SpannableUtils.FinalOnClickListener() {
                @Override
                public void onClick() {
                    WebHelper.intent(getActivity())
                            .from(From.WEB)
                            .url("https://portal.example/myx.html")
                            .shareRange(-100)
                            .start();
                }

                @Override
                public int onColor() {
                    return getResources().getColor(R.color.lm_blue4a);
                }
            }));

            // Writes the assembled text into the view once both links have been appended.
            builder.build(mTvProtocol);

            // The checkbox mirrors consent into application-wide state: checking it records
            // agreement and unchecking it withdraws agreement, including when the dialog changes
            // it.
            protocolCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        ConnectApplication.getInstance().agressPrivacyPolicy();
                    } else {
                        ConnectApplication.getInstance().disAgressPrivacyPolicy();
                    }
                }
            });

        }
    }

    /**
     * Login reaches the base flow only with consent checked. Otherwise the prompt appears, and
     * this tap logs nothing in even if the user then agrees.
     */
    @Override
    public void clickLogin() {
        if (protocolCheckbox.isChecked()) {
            super.clickLogin();
        } else {
            showConfirmDialog();
        }

    }
    /**
     * Credentials are set straight on the base-class fields rather than in arguments; the
     * no-argument form passes null for both.
     */
    public static MCLoginFragment newInstance(String username, String password) {
        MCLoginFragment fragment = new MCLoginFragment();
        fragment.extraUsername = username;
        fragment.extraPassword = password;
        return fragment;
    }

    public static MCLoginFragment newInstance() {
        return newInstance(null, null);
    }

    /**
     * Bound and cleared by MCLoginFragment_ViewBinding; these are valid only between bind in
     * onCreateView and unbind.
     */
    @BindView(R.id.lv_protocol)View mLvProtocol;
    @BindView(R.id.tv_protocol)TextView mTvProtocol;
    @BindView(R.id.remember_protocol)CheckBox protocolCheckbox;
    @BindView(R.id.remember_password)CheckBox pwdCheckbox;
    @BindView(R.id.auto_login)CheckBox autoCheckbox;

    /**
     * Modal prompt shown when login is tapped without consent. Back and outside taps are blocked,
     * so only Agree or Disagree closes it. Agree checks the box, which records agreement through
     * the listener set in initProtocol.
     */
    private void showConfirmDialog() {
        FragmentActivity activity = getActivity();
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_privacy_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvMessage = view.findViewById(R.id.tv_protocol);
        tvMessage.setText(R.string.privacy_dialog_tips_disagree_message);
        view.findViewById(R.id.btnAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                protocolCheckbox.setChecked(true);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btnDisagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                protocolCheckbox.setChecked(false);
                dialog.dismiss();
            }
        });

        dialog.show();
        // The width is fixed at 280 dp, converted to pixels for this screen and applied after
        // show().
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ScreenUtil.dip2px(activity, 280);
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Wires the two text links to web routes in the main module, each titled with its own string.
     */
    private void initLoginHref() {
        tvForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username last remembered on the login page pre-fills the reset page. With u1
                // the route becomes #/authentication?userAccount=u1; an empty or null value gives
                // plain #/authentication.
                String username = ConfigBean.getInstance().get("sys_last_login_page_username");
                if (TextUtils.isEmpty(username)) {
                    toMainModule("#/authentication", getString(R.string.forget_password));
                } else {
                    toMainModule("#/authentication?userAccount=" + username,getString(R.string.forget_password));
                }
            }
        });
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMainModule("#/register", getString(R.string.register_user));
            }
        });
    }

    /**
     * Resolves which web module to open, then hands off to the three-argument overload.
     */
    private void toMainModule(String content, String title) {
        final SharedPreferences mPreference = ConnectApplication.getInstance().getSharedPreferences("ccs_pref", Context.MODE_PRIVATE);
        // Test builds let the user pick the target environment
        if (BuildConfig.IS_TEST) {
            // The four choices map by position to identifiers, and any other position falls to the
            // default branch, which uses the first. The pick is saved under ccs_identify before
            // the module opens; closing the list without a pick opens nothing.
            new AlertDialog.Builder(ConnectApplication.getInstance().getCurrentActivity()).setItems(new CharSequence[]{
                    "UAT",
                    "VER",
                    "SIT",
                    "压力测试环境"
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String identify;
                    switch (which) {
                        case 0:
                        default:
                            identify = "com.branoro.msd.wholesaleMall";
                            break;
                        case 1:
                            identify = "com.branoro.msd.wholesaleMallVer";
                            break;
                        case 2:
                            identify = "com.branoro.msd.wholesaleMallSit";
                            break;
                        case 3:
                            identify = "com.branoro.msd.wholesaleMallPre";
                            break;
                    }
                    mPreference.edit().putString("ccs_identify", identify).apply();
                    toMainModule(identify, content, title);
                }
            }).setCancelable(true).show();
        } else {
            // Non-test builds read the stored identifier and fall back to the first one when none
            // was saved.
            String identify = mPreference.getString("ccs_identify", "com.branoro.msd.wholesaleMall");
            toMainModule(identify, content, title);
        }
    }

    /**
     * Opens the web module at the given route in the current activity, without requiring login and
     * with an update check.
     */
    private void toMainModule(String identify, String content, String title) {
        WebHelper.intent(ConnectApplication.getInstance().getCurrentActivity())
                .identifier(identify)
                .content(content)
                .title(title)
                .isNeedLogin(false)
                .updateCheck(true)
                .from(From.MAIN)
                .userAgent(UserAgentType.AppStore)
                .start();
    }

    /**
     * Base-class hooks returning this screen's password-toggle icons; onViewCreated applies the
     * hidden one at start.
     */
    @Override
    protected int getInvisibleIcon() {
        return R.drawable.mc_login_invisible;
    }

    @Override
    protected int getVisibleIcon() {
        return R.drawable.mc_login_visible;
    }

    static {
        // Builds the static join-point descriptor once at class load, before any onViewCreated can
        // use it.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("MCLoginFragment.java", MCLoginFragment.class);
        onViewCreatedJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onViewCreated", "com.branoro.fragment.MCLoginFragment", "android.view.View:android.os.Bundle", "view:savedInstanceState", "", "void"), 85);
    }

    /**
     * Declared without an initializer, so the value assigned in the static block is not
     * overwritten when this declaration is reached.
     */
    private static JoinPoint.StaticPart onViewCreatedJoinPoint;
}
