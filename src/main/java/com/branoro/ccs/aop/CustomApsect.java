/*
 * AspectJ advice that changes login, splash, guide-page, app-startup, live-stream and file-preview
 * methods elsewhere in the app. The login advice shares saved state through ConfigBean. migrate()
 * moves the old "ccs_pref" values over once. afterLoginFragment fills the form from the saved
 * state, and loginFragmentOnLoginSuccess writes the form back after a good login. The
 * CSS_KEY_AUTO_LOGIN flag decides whether the splash and guide-page routes run or go to the login
 * screen instead. After SDK init, app callbacks time how long the app stays in the background and
 * may send the user back to login. FILE_WATER_MARK is cleared there and filled again later by
 * addBGWaterMark.
 */
package com.branoro.ccs.aop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.drarezo.base.AppManager;
import com.drarezo.biz.MxScreenshotObserver;
import com.drarezo.dev.uikit.bean.DevFeedbackHepler;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.drarezo.lifecycle.McAppCallbacks;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.muc.api.model.UserDeptInfo;
import com.drarezo.start.activity.GuidePageActivity;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.start.fragment.LoginFragment;
import com.drarezo.start.fragment.SplashFragment;
import com.drarezo.sysconfig.ServerInfoResult;
import com.drarezo.util.AlgorithmUtils;
import com.drarezo.util.MMKVExtension;
import com.drarezo.util.PushUtil;
import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.MucServerListBean;
import com.branoro.ccs.R;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.liteavlib.LiveAVActivity;
import com.branoro.liteavlib.im.IMManager;
import com.branoro.map.sdk.MapSDK;
import com.branoro.web.WebAidlManger;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class CustomApsect {
	//应用外置水印
	public static final String FILE_WATER_MARK = "FILE_WATER_MARK";
	/**
	 * ConfigBean keys. The saved password is kept DES-encrypted with MapSDK.getBaseAppKey(), and
	 * the auto-login flag is kept as a boolean.
	 */
	public static final String CSS_KEY_HAS_MIGRATED = "CSS_KEY_HAS_MIGRATED";//检测登录参数数据是否迁移
	public static final String CSS_KEY_SAVE_PW = "CSS_KEY_SAVE_PW";//保存密码
	public static final String CSS_KEY_AUTO_LOGIN = "CSS_KEY_AUTO_LOGIN";//自动登录

	@Pointcut("execution(* com.drarezo.aop.AOPPoint.loginSuccess(..))")
	public void onLoginSuccess() {

	}

	/**
	 * Registers push after every loginSuccess, using the application context. onMucLogout below
	 * undoes this with PushUtil.unregister.
	 */
	@After("execution(* com.drarezo.aop.AOPPoint.loginSuccess(..))")
	public void waveToLoginSuccess(JoinPoint joinPoint) {
		PushUtil.register(ConnectApplication.getInstance());
	}

	/**
	 * Replaces loginJumpToIndex and never calls proceed, so the original body never runs. It
	 * stores the first-start flag and the web identifier, opens that identifier, then finishes the
	 * fragment's host activity.
	 */
	@Around("execution(* com.drarezo.start.fragment.DeviceBindFragment.loginJumpToIndex(..))")
	public void onLoginJumpToMain(ProceedingJoinPoint joinPoint) {
		SharedPreferences prefs = ConnectApplication.getInstance().getSharedPreferences("ccs_pref", Context.MODE_PRIVATE);
		// Each key uses its own edit().apply(), so the two writes are committed separately.
		prefs.edit().putBoolean("ccs_first_start", true).apply();
		prefs.edit().putString("ccs_identify", "com.branoro.msd.wholesaleMall").apply();
		go("com.branoro.msd.wholesaleMall");
		((Fragment)joinPoint.getTarget()).getActivity().finish();

	}

	@After("execution(* com.branoro.ConnectApplication.onMucLogout(..))")
	public void onMucLogout(JoinPoint joinPoint) {
		PushUtil.unregister(ConnectApplication.getInstance());
	}

	@After("execution(* com.drarezo.start.fragment.LoginFragment.onViewCreated(..))")
	public void afterLoginFragment(JoinPoint joinPoint) {
		// Must run before any ConfigBean read below, because it copies the old values in. It
		// returns false on the one call that does the migration, so the saved username is filled
		// in only on that call.
		boolean hasMigrated = migrate();
		LoginFragment loginFragment = (LoginFragment) joinPoint.getTarget();
		loginFragment.getView().findViewById(R.id.top_logo_test).setVisibility(View.GONE);
		android.widget.CheckBox autoLogin = (android.widget.CheckBox) loginFragment.getView().findViewById(R.id.auto_login);
		android.widget.CheckBox rememberPassword = (android.widget.CheckBox) loginFragment.getView().findViewById(R.id.remember_password);
		android.widget.EditText passwordEt = (android.widget.EditText) loginFragment.getView().findViewById(R.id.login_password_et);
		android.widget.Button login = (android.widget.Button) loginFragment.getView().findViewById(R.id.login);
		AppCompatImageView topLogo = (AppCompatImageView) loginFragment.getView().findViewById(R.id.top_logo);
		// The cast assumes the login fragment's host activity is a BaseActivity.
		DevFeedbackHepler.newInstance().bindListener((com.drarezo.base.BaseActivity) loginFragment.getActivity(), topLogo);

		if (!hasMigrated) {
			String username = ConfigBean.getInstance().get("sys_last_login_page_username");
			if (!TextUtils.isEmpty(username)) {
				((TextView) loginFragment.getView().findViewById(R.id.login_username_et)).setText(username);
			}
		}

		// Together with the next listener, this keeps the rule that auto-login implies
		// remember-password. Both listeners are set before the setChecked calls below, so those
		// calls also trigger them. For example, a stored auto-login of true checks
		// remember-password even when no password was saved.
		autoLogin.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) rememberPassword.setChecked(true);
			}
		});
		rememberPassword.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) autoLogin.setChecked(false);
			}
		});

		// An empty or missing saved password clears the field, so no typed text is left behind.
		String savePw = ConfigBean.getInstance().get(CSS_KEY_SAVE_PW);
		if (!TextUtils.isEmpty(savePw)) {
			rememberPassword.setChecked(true);
			// Decrypts with the same base app key that loginFragmentOnLoginSuccess and migrate use
			// to encrypt.
			passwordEt.setText(AlgorithmUtils.DES.decryptString(MapSDK.getBaseAppKey(), savePw));
		} else {
			passwordEt.setText("");
		}

		boolean checked = ConfigBean.getInstance().getBoolean(CSS_KEY_AUTO_LOGIN);
		autoLogin.setChecked(checked);
		// Auto-submits only when auto-login is stored, MucSdk.canLogin() allows it, and this
		// aspect has not handled a login view before. The protocol box is checked first so that
		// the login click can go through.
		if (checked && MucSdk.canLogin()) {
			if (!hasJump) {
				((CheckBox) loginFragment.getView().findViewById(R.id.remember_protocol)).setChecked(true);
				login.performClick();
			}
		}

		// Set after every call, whatever happened above. Because the aspect is one shared
		// instance, later login screens in the same process never auto-submit.
		hasJump = true;
	}

	private boolean hasJump = false;

	/**
	 * Copies the old "username", "pwd" and "ccs_auto_login" prefs into ConfigBean once, then sets
	 * the migrated flag. It returns that flag as it was before the call. On a fresh install,
	 * auto-login is stored as false, nothing else is copied, and false is returned.
	 */
	private boolean migrate() {
		boolean has = ConfigBean.getInstance().getBoolean(CSS_KEY_HAS_MIGRATED); //已经迁移数据
		if (!has) {  //未迁移数据,1次
			SharedPreferences prefs = ConnectApplication.getInstance().getSharedPreferences("ccs_pref", Context.MODE_PRIVATE);
			String lastName = prefs.getString("username", null);
			String password = prefs.getString("pwd", null);
			boolean checked = prefs.getBoolean("ccs_auto_login", false);

			ConfigBean.getInstance().config(CSS_KEY_AUTO_LOGIN, checked);

			if (!TextUtils.isEmpty(password)) {  //处理密码
				String pwd;
				// When the package name contains "test", the old password is decrypted with the
				// old key and re-encrypted with the base app key. Otherwise it is copied
				// unchanged.
				if (ConnectApplication.getInstance().getPackageName().contains("test")) {
					pwd = AlgorithmUtils.DES.encryptString(MapSDK.getBaseAppKey(), AlgorithmUtils.DES.decryptString("YOUR_DES_KEY", password));
				} else {
					pwd = password;
				}
				ConfigBean.getInstance().config(CSS_KEY_SAVE_PW, pwd);
			}
			if (!TextUtils.isEmpty(lastName)) {  //处理用户名
				ConfigBean.getInstance().config("sys_last_login_page_username", lastName);
			}

			ConfigBean.getInstance().config(CSS_KEY_HAS_MIGRATED, true);
		}
		return has;
	}

	/**
	 * Opens the given identifier from the application context, with an update check and the
	 * AppStore user agent.
	 */
	void go(String identifier) {
		WebHelper.intent(ConnectApplication.getInstance()).identifier(identifier).updateCheck(true).from(From.MAIN)
			.userAgent(UserAgentType.AppStore)
			.start();
	}


	/**
	 * With auto-login off, the original gotoMainActivity never runs. If it throws while running,
	 * the splash screen falls back to the login screen.
	 */
	@Around("execution(* com.drarezo.start.fragment.SplashFragment.gotoMainActivity(..))")
	public void gotoMainActivity(ProceedingJoinPoint joinPoint) {
		boolean autoLogin = ConfigBean.getInstance().getBoolean(CSS_KEY_AUTO_LOGIN);

		if (autoLogin) {  //自动登陆
			try {
				joinPoint.proceed();
			} catch (Throwable throwable) {
				throwable.printStackTrace();
				((SplashFragment) joinPoint.getTarget()).goToLogin();
			}
		} else {  //手动登陆
			((SplashFragment) joinPoint.getTarget()).goToLogin();
		}
	}

	/**
	 * Replaces splashJumpToMain without calling proceed. The runnable runs later on the UI thread,
	 * so the catch only covers failures while posting it, such as a null activity.
	 */
	@Around("execution(* com.drarezo.start.fragment.SplashFragment.splashJumpToMain(..))")
	public void splashJumpToMain(ProceedingJoinPoint pjp){
		try {
			final Activity activity = ((Fragment) pjp.getTarget()).getActivity();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					WebHelper.intent(activity)
						.identifier("com.branoro.msd.wholesaleMall")
						.from(From.MAIN).userAgent(UserAgentType.AppStore)
						.isAutoLogin(true)
						.updateCheck(true)
						.start();
					//去除app打开和关闭闪屏
					activity.overridePendingTransition(0, 0);
					// overridePendingTransition(0, 0) is called both before and after finish, so
					// neither the open nor the close animation plays.
					activity.finish();
					activity.overridePendingTransition(0, 0);
				}
			});
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			((SplashFragment) pjp.getTarget()).goToLogin();
		}
	}

	/**
	 * Saves the checkbox state after a good login. This is what afterLoginFragment reads back next
	 * time. If remember-password is unchecked, any stored password is removed.
	 */
	@After("execution(* com.drarezo.start.fragment.LoginFragment.onLoginSuccess(..))")
	public void loginFragmentOnLoginSuccess(JoinPoint joinPoint) {
		LoginFragment loginFragment = (LoginFragment) joinPoint.getTarget();
		android.widget.CheckBox autoLogin = (android.widget.CheckBox)
			loginFragment.getView().findViewById(R.id.auto_login);
		android.widget.CheckBox rememberPassword = (android.widget.CheckBox)
			loginFragment.getView().findViewById(R.id.remember_password);
		android.widget.EditText passwordEt =
			(android.widget.EditText) loginFragment.getView().findViewById(R.id.login_password_et);
		android.widget.Button login = (android.widget.Button) loginFragment.getView().findViewById(R.id.login);
		ConfigBean.getInstance().config(CSS_KEY_AUTO_LOGIN, autoLogin.isChecked());
		if (rememberPassword.isChecked()) {
			String finalPw = AlgorithmUtils.DES.encryptString(MapSDK.getBaseAppKey(), passwordEt.getText().toString());
			ConfigBean.getInstance().config(CSS_KEY_SAVE_PW, finalPw);
		} else {
			ConfigBean.getInstance().clear(CSS_KEY_SAVE_PW);
		}
	}

	/**
	 * Uses the same auto-login rule as gotoMainActivity, with LoginActivity as the fallback for
	 * both the off case and a thrown error.
	 */
	@Around("execution(* com.drarezo.start.activity.GuidePageActivity.handleRoute(..))")
	public void openIdentifier(ProceedingJoinPoint joinPoint) {
		boolean enable = ConfigBean.getInstance().getBoolean(CSS_KEY_AUTO_LOGIN);
		if (enable) {
			try {
				joinPoint.proceed();
			} catch (Throwable throwable) {
				throwable.printStackTrace();
				LoginActivity.intent((GuidePageActivity) joinPoint.getTarget()).start();
			}
		} else {
			LoginActivity.intent((GuidePageActivity) joinPoint.getTarget()).start();
		}
	}

    @After("execution(* com.branoro.ConnectApplication.initSDK(..))")
    public void afterInitSDK(JoinPoint joinPoint) {
        // Clearing the cached watermark flag means addBGWaterMark asks the server again once after
        // each SDK init.
        ConfigBean.getInstance().clear(FILE_WATER_MARK);
		ConnectApplication.getInstance().registerMcAppCallbacks(new McAppCallbacks() {

		// Holds minutes. The default is 19 * 60 = 1140. It is used as the delay in onAppBackground
		// and compared as intervalForReLogin * 60000 ms, which is 68,400,000 for the default.
		private int intervalForReLogin = 19 * 60;
		private Disposable disposable;
		@Override
		public void onAppStartup() {
		}

		@Override
		public void onAppForeground(long timestamp) {
		// Work happens only after at least one onAppBackground has created the disposable. The
		// pending delay is then disposed before the interval is fetched again.
		if (disposable != null){
			disposable.dispose();

			//根据配置自动重登时间
			MucServerListBean.getSysServerClient(ConnectApplication.getAppContext())
					.getServersScope("android", "YOUR_APP_KEY", MucServerListBean.getMainVersion())
					.subscribeOn(Schedulers.io())
					.subscribe(new McObserver<Result<List<ServerInfoResult>>>(ConnectApplication.getAppContext()) {
						@Override
						public void onSuccess(Result<List<ServerInfoResult>> result) throws Exception {
							for (ServerInfoResult i : result.getData()) {
								JsonObject jsonObject = i.getValue();
								try {
									if (TextUtils.equals("css_configer_logout", i.getCode())) {
										// Integer division by 60, so "3600" gives 60 and the
										// threshold becomes 3,600,000 ms. The loop stops at the
										// first matching code.
										intervalForReLogin = Integer.valueOf(jsonObject.get("css_configer_logout_time").getAsString()) / 60;
										break;
									}
								} catch (Exception e) {
									// A bad entry resets the interval to the default, and the loop
									// goes on to the next entry.
									intervalForReLogin = 19 * 60;
									e.printStackTrace();
								}
							}

							// A timestamp larger than the threshold in ms replaces the current
							// activity with LoginActivity, opened with FLAG_ACTIVITY_CLEAR_TOP.
							if (timestamp > intervalForReLogin * 60000L) {
								Activity activity = AppManager.getCurrentActivity();
								if (activity != null) {
									Intent intent = new Intent(activity, LoginActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									activity.startActivity(intent);
									activity.finish();
								}
							}

						}

						@Override
						public void onFailed(Throwable e) {
							// Without server config, the default interval is used for the same
							// threshold check.
							intervalForReLogin = 19 * 60;

							if (timestamp > intervalForReLogin * 60000L) {
								Activity activity = AppManager.getCurrentActivity();
								if (activity != null) {
									Intent intent = new Intent(activity, LoginActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									activity.startActivity(intent);
									activity.finish();
								}
							}
						}

						@Override
						public void report(Context appContext, Throwable e) {
						}
					});
		}
		}

		@Override
		public void onAppBackground(long timestamp) {
		MLog.d(getClass().getSimpleName() + ":退到后台>>>" + System.currentTimeMillis());
		// The delayed emission does nothing when it arrives. The returned Disposable is what
		// onAppForeground checks and disposes. The delay uses the interval value at the moment the
		// app goes to the background.
		disposable = Observable.just(MucSdk.getInstance().lastAccount())
				.delay(intervalForReLogin, TimeUnit.MINUTES) // 设置多久之后认为掉线
				.subscribeOn(Schedulers.io()) // 在子线程处理
				.subscribe(new Consumer<String>() {
				@Override
				public void accept(String s) throws Exception {
				}
				}, new Consumer<Throwable>() {
				@Override
				public void accept(Throwable throwable) throws Exception {
					MLog.e(throwable);
				}
				});
		}
		});

		// Runs on every SDK init, after the callbacks are registered.
		getScreenAlerm();
    }
    private void getScreenAlerm() {
        MucServerListBean.getSysServerClient(ConnectApplication.getAppContext())
                .getServerConfig("android", "report_issue", "YOUR_APP_KEY")
                .subscribeOn(Schedulers.io())
                .subscribe(new McObserver<Result<ServerInfoResult>>(ConnectApplication.getAppContext()) {
                    @Override
                    public void onSuccess(Result<ServerInfoResult> result) throws Exception {
                        try {

                            // Enables screenshot reporting only when report_issue_switch is
                            // present and true. Missing data, a false value, an exception or a
                            // failed request all disable it.
                            if (result != null && result.getData() != null && result.getData().getValue().get("report_issue_switch") != null && result.getData().getValue().get("report_issue_switch").getAsBoolean()) {
                                MxScreenshotObserver.setEnable(true);
                                MxScreenshotObserver.init(ConnectApplication.getInstance());
                                MxScreenshotObserver.tryRegisterObserver(ConnectApplication.getInstance());
                            } else {
                                MxScreenshotObserver.setEnable(false);
                            }
                        } catch (Exception e) {
                            MxScreenshotObserver.setEnable(false);
                        }

                    }

                    @Override
                    public void onFailed(Throwable je) {
                        MxScreenshotObserver.setEnable(false);
                    }

                    @Override
                    public void report(Context appContext, Throwable e) {
                    }
                });
    }



	@Around("execution(* com.branoro.serviceno.bean.ServiceBean.startLive(..))")
	public void startLive(ProceedingJoinPoint joinPoint) {
		// The first argument is cast to String and used as the live id.
		String liveId = (String) joinPoint.getArgs()[0];
		Intent intent = new Intent(ConnectApplication.getInstance().getCurrentActivity(), LiveAVActivity.class);
		intent.putExtra("liveId", liveId);
		intent.putExtra("channel", ConnectApplication.getInstance().getResources().getString(R.string.LiveChannels));
		try {
			//获取sdk登录信息
			LoginInfo loginInfo = WebAidlManger.getInterface()
					.getIApplication().getCurrentUser5();
			// Uses the user's stored "LoginUserName" from MMKV, with the login-info name as the
			// default, and the name of the first department. A RemoteException is only printed,
			// and the live activity still starts below.
			IMManager.getInstance().cacheUserInfo(loginInfo.getUserInfo().getUid(),
			MMKVExtension.Companion.defaultMMKV().getString("LoginUserName", loginInfo.getUserInfo().getName()),
					((UserDeptInfo) loginInfo.getUserInfo().getUserDeptInfoList().get(0)).getDeptName(),
					ConnectApplication.getInstance().getResources().getString(R.string.LiveChannels), "");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		ConnectApplication.getInstance().getCurrentActivity().startActivity(intent);
	}

	/**
	 * Uses a cached flag: 1 means add the watermark, and 0 means skip it. With no cached value, it
	 * fetches the "doc_water_mark" config. In that case proceed runs inside the subscriber
	 * callback, not before this method returns.
	 */
	@Around("execution(* com.branoro.activity.PreViewerFilesActivity.addBGWaterMark(..))")
	public void addBGWaterMark(ProceedingJoinPoint joinPoint) {
		if (ConfigBean.getInstance().get(FILE_WATER_MARK) != null && !TextUtils.isEmpty(ConfigBean.getInstance().get(FILE_WATER_MARK).toString())) {
			if (ConfigBean.getInstance().getInt(FILE_WATER_MARK) == 1) {
				try {
					joinPoint.proceed();
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
			}
		} else {
			MucServerListBean.getSysServerClient(ConnectApplication.getAppContext())
					.getServerConfig("android", "doc_water_mark", "YOUR_APP_KEY")
					.subscribeOn(Schedulers.io())
					.subscribe(new McObserver<Result<ServerInfoResult>>(ConnectApplication.getAppContext()) {
						@Override
						public void onSuccess(Result<ServerInfoResult> result) throws Exception {
							try {
								// Caches 0 only when the returned flag is false. Otherwise it
								// caches 1 and proceeds.
								if (result != null && result.getData() != null && !result.getData().getValue().get("b655b1b9").getAsBoolean()) {
									ConfigBean.getInstance().config(FILE_WATER_MARK, 0);
								} else {
									ConfigBean.getInstance().config(FILE_WATER_MARK, 1);
									try {
										joinPoint.proceed();
									} catch (Throwable throwable) {
										throwable.printStackTrace();
									}
								}
							} catch (Exception e) {
								// A parse error, and onFailed below, both fall back to 1, so the
								// watermark is added whenever the config can't be read.
								ConfigBean.getInstance().config(FILE_WATER_MARK, 1);
								try {
									joinPoint.proceed();
								} catch (Throwable throwable) {
									throwable.printStackTrace();
								}
							}

						}

						@Override
						public void onFailed(Throwable je) {
							ConfigBean.getInstance().config(FILE_WATER_MARK, 1);
							try {
								joinPoint.proceed();
							} catch (Throwable throwable) {
								throwable.printStackTrace();
							}
						}

						@Override
						public void report(Context appContext, Throwable e) {
						}
					});
		}
	}

	/**
	 * The one shared instance, so fields such as hasJump keep their values for the whole process.
	 */
	private static final CustomApsect INSTANCE = new CustomApsect();

	// The singleton that ajc adds to an aspect; the pre-woven call sites use it.
	public static CustomApsect aspectOf() {
		return INSTANCE;
	}
}
