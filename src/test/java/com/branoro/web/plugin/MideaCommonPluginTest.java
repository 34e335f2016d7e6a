/*
 * Drives MideaCommonPlugin the way a page in the web container would. Each test opens a
 * ModuleWebActivity on a local page with WebService bound. It pushes an action and JSON arguments
 * through Cordova's JavaScript bridge, runs the main looper, and reads back the callback script
 * the WebView last evaluated. call, answer, exec and await carry that path: call makes a unique
 * callback id, answer parses the matching cordova.callbackFromNative script into "ok" or "error"
 * plus the JSON message, and await polls for answers produced off the main thread. Side effects
 * are checked through Robolectric shadows: started intents, dialogs, toasts, logs, sensors, the
 * clipboard and files.
 */
package com.branoro.web.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.branoro.activity.ModuleWebActivity;
import com.branoro.bean.SettingBean;
import com.branoro.ccs.R;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.commonui.widget.WaterMarkDrawable;
import com.branoro.connect.BuildConfig;
import com.branoro.fragment.MCShareFragment;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.mapserver.ModuleHost;
import com.branoro.serviceno.ServiceChatActivity;
import com.branoro.web.WebService;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.start.activity.LockActivity;
import com.drarezo.util.FileUtil;
import com.drarezo.util.LocaleHelper;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.apache.cordova.engine.SystemWebViewEngine;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** MideaCommonPlugin as a page in the web container calls it through the bridge, one test per action group. */
@RunWith(RobolectricTestRunner.class)
public class MideaCommonPluginTest {

    private Application app;
    /**
     * Created before any activity is built, so the binder it returns can be registered before
     * ModuleWebActivity binds to it; destroyed after each test in tearDown.
     */
    private ServiceController<WebService> service;
    private ModuleWebActivity activity;
    /**
     * Counter shared by every call in a test and appended to the action name, e.g. exec("copy")
     * then exec("paste") use ids "copy1" and "paste2".
     */
    private int calls;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(WebService.class).create();
        // Robolectric does not bind services by itself, so the binder from onBind is registered
        // under WebService's component; ModuleWebActivity's bind then connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebService.class),
                service.get().onBind(null));
        // Every test starts from this activity, so the plugin is already reachable through its
        // WebView's bridge.
        activity = open(new Intent().putExtra(WebHelper.URL_EXTRA, "http://localhost/page.html"));
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /**
     * setup() takes the activity through create, start and resume; idling the main looper then
     * runs the work posted during startup before the test touches the activity.
     */
    private static ModuleWebActivity open(Intent intent) {
        ModuleWebActivity opened = Robolectric.buildActivity(ModuleWebActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    private static WebView webView(Activity on) {
        // Depth-first search from the decor view; the bridge and the evaluated scripts are both
        // read from this WebView's shadow.
        return find(on.getWindow().getDecorView(), WebView.class::isInstance);
    }

    /** The page's cordova.exec("MideaCommonPlugin", action, args); returns the call's id. */
    private String call(ModuleWebActivity on, String action, String args) {
        // Only the last evaluated script is kept, so a fresh id per call stops an earlier call's
        // answer from being taken for this one.
        String id = action + (++calls);
        // Cordova registers its bridge object as a JavaScript interface under BRIDGE_NAME; calling
        // exec on it directly stands in for the page's cordova.exec.
        SystemWebViewEngine.Bridge bridge = (SystemWebViewEngine.Bridge)
                shadowOf(webView(on)).getJavascriptInterface(SystemWebViewEngine.BRIDGE_NAME);
        bridge.exec("MideaCommonPlugin", action, id, args);
        // Answers the plugin posts to the main thread reach the WebView only once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    /** What the page got for the call: "ok message" or "error message" (message as JSON), null if nothing yet. */
    private static String answer(Activity on, String id) {
        // Only the most recent script is examined, so when a later callback has been evaluated
        // this call's answer is no longer seen and null comes back.
        String js = shadowOf(webView(on)).getLastEvaluatedJavascript();
        // The whole script must be exactly one callback with this id, a true/false success flag, a
        // numeric status, the message in square brackets and keepCallback false. For example
        // cordova.callbackFromNative("copy1",true,1,["OK"],false); yields ok "OK".
        Matcher m = Pattern.compile("cordova\\.callbackFromNative\\(\"" + id + "\",(true|false),\\d+,\\[(.*)\\],false\\);")
                .matcher(js == null ? "" : js);
        // Group 2 is the message JSON with the brackets stripped, so a string message keeps its
        // quotes.
        return m.matches() ? ("true".equals(m.group(1)) ? "ok " : "error ") + m.group(2) : null;
    }

    private String exec(String action, String args) {
        return answer(activity, call(activity, action, args));
    }

    /** The answer of work done off the main thread. */
    private String await(Activity on, String id) {
        // Polls for up to ten seconds, idling the main looper each round so results posted from
        // worker threads are delivered; null if no answer arrives in time.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (answer(on, id) != null) {
                return answer(on, id);
            }
        }
        return null;
    }

    private Intent started() {
        // Each read consumes the intent, so successive calls return activities in the order they
        // were started, and null once none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, java.util.function.Predicate<View> what) {
        if (what.test(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), what);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String q(String text) {
        // Gives the quoted, escaped JSON form that a string message takes inside the callback, so
        // expected answers can be built from raw text such as file paths.
        return JSONObject.quote(text);
    }

    private static void logIn(String password) throws Exception {
        // The mock server has one successful login body queued. Pointing BuildConfig.MUC_API at it
        // before pwdLogin sends the login request there. blockingFirst waits for the login to
        // finish before the server is shut down, and the changed MUC_API stays set after this
        // returns.
        MockWebServer muc = new MockWebServer();
        muc.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"accessToken\":\"t\",\"userInfo\":{\"uid\":\"u1\"}}}"));
        muc.start();
        BuildConfig.MUC_API = muc.url("/muc/").toString();
        MucSdk.getInstance().pwdLogin("alice", password).blockingFirst();
        muc.shutdown();
    }

    @Test
    public void clipboardCopyAndPaste() {
        // copy answers "OK" and writes to the system clipboard; paste then reads the same text
        // back from it.
        assertEquals("ok \"OK\"", exec("copy", "[\"copied text\"]"));
        assertEquals("copied text", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("ok \"copied text\"", exec("paste", "[]"));
    }

    @Test
    public void showWidgetOpensTheModuleAndGetExtraHandsItsExtraOverOnce() {
        assertEquals("ok \"OK\"", exec("showWidget", "[\"com.other.module\",{\"H5CallBackFunction\":\"back\"}]"));
        Intent opened = started();
        assertEquals("com.other.module", opened.getStringExtra(WebHelper.IDENTIFIER_EXTRA));
        assertTrue(opened.getBooleanExtra(WebHelper.UPDATE_CHECK, false));
        // The extras passed to showWidget come back under showWidgetKey; the second read answers
        // {}, so the extra is handed over only once.
        assertEquals("ok {\"showWidgetKey\":{\"H5CallBackFunction\":\"back\"}}", exec("getExtra", "[]"));
        assertEquals("ok {}", exec("getExtra", "[]"));

        // Only the started activity is checked here, not any answer.
        call(activity, "selectWidget", "[]");
        assertEquals("com.drarezo.app.activity.AppStoreActivity", started().getComponent().getClassName());
    }

    @Test
    public void showWidgetWithoutIdentifierIsRefused() {
        // An empty identifier is refused with the localized tip text, quoted as JSON.
        assertEquals("error " + q(app.getString(R.string.tips_module_id_null)), exec("showWidget", "[\"\"]"));
    }

    @Test
    public void getPackageRootAnswersOnceTheModuleIsDownloadedAndUnpacked() throws Exception {
        ModuleHost host = new ModuleHost();
        // The fourth argument differs between this H5 module (0) and the native one in the next
        // test (1); the map holds the package's files.
        host.modules.putModule("Apps", "com.pkg", "Pkg", 0, "2", Collections.singletonMap("index.html", "<p>pkg</p>"));
        // The expected root is www/<identifier>/ under the external files dir; getAbsolutePath
        // drops the trailing slash, so it is added back to match the answer.
        File root = new File(app.getExternalFilesDir(""), "www/com.pkg/");
        // The first request must download and unpack the module off the main thread, hence await
        // rather than exec.
        String id = call(activity, "getPackageRoot", "[\"com.pkg\"]");
        assertEquals("ok " + q(root.getAbsolutePath() + "/"), await(activity, id));
        assertTrue(new File(root, "index.html").isFile());
        // Unpacked and up to date: answered at once.
        assertEquals("ok " + q(root.getAbsolutePath() + "/"), exec("getPackageRoot", "[\"com.pkg\"]"));
        host.close();
    }

    /** Hears that the module store fetched its list again. */
    public static class ModuleChanges {
        /**
         * Set by the subscriber and read by the polling loop below.
         */
        volatile boolean heard;

        /**
         * MAIN mode delivers on the main looper, so onEvent only runs while the test idles it.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(RefreshModuleChangeEvent event) {
            heard = true;
        }
    }

    @Test
    public void getPackageRootRefusesUnknownAndNonH5Modules() throws Exception {
        ModuleHost host = new ModuleHost();
        host.modules.putModule("Apps", "com.native", "Native", 1, "1", Collections.emptyMap());
        // A module the store knows but that is not H5 is refused with one message; an unknown
        // identifier below gets a different one.
        assertEquals("error \"不支持\"", await(activity, call(activity, "getPackageRoot", "[\"com.native\"]")));
        ModuleChanges changes = new ModuleChanges();
        // Registered only after the native-module call, so a refresh seen here can only come from
        // the unknown-module request.
        EventBus.getDefault().register(changes);
        assertEquals("error \"没权限\"", await(activity, call(activity, "getPackageRoot", "[\"com.unknown\"]")));
        // An unknown module has the store fetch its list again.
        for (long end = System.currentTimeMillis() + 10000; !changes.heard && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        EventBus.getDefault().unregister(changes);
        assertTrue(changes.heard);
        host.close();
    }

    @Test
    public void callPhoneAndSendSms() {
        // The permission is granted up front, so the test gets to check the ACTION_CALL intent
        // itself.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        assertEquals("ok {\"result\":\"OK\"}", exec("callPhone", "[\"10086\"]"));
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        assertEquals("ok {\"result\":\"OK\"}", exec("sendSms", "[\"10086\",\"hello\"]"));
        Intent sms = started();
        assertEquals("smsto://10086", sms.getDataString());
        assertEquals("hello", sms.getStringExtra("sms_body"));
        // With no number in the arguments, callPhone answers an error with the localized tip.
        assertEquals("error " + q(app.getString(R.string.tips_plugin_call_phone_fail)), exec("callPhone", "[]"));
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        // With the app locale set to zh, language answers "cn".
        LocaleHelper.setLocale(app, "zh");
        assertEquals("ok {\"language\":\"cn\"}", exec("language", "[]"));
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        assertEquals("ok {\"width\":" + width + ",\"height\":" + height + "}", exec("screen", "[]"));
        assertEquals("ok {\"webviewWidth\":" + width + ",\"webviewHeigh\":" + height + "}", exec("webview", "[]"));
        // substring(3) strips the "ok " prefix, leaving the message JSON for parsing.
        JSONObject device = new JSONObject(exec("getDeviceInfo", "[]").substring(3));
        assertEquals("android", device.getString("platform"));
        assertEquals(URL.APP_VERSION, device.getString("appVersion"));
        // apk answers the strings "true" or "false" according to whether the package is installed;
        // the test app's own package always is.
        assertEquals("ok \"true\"", exec("apk", "[\"" + app.getPackageName() + "\"]"));
        assertEquals("ok \"false\"", exec("apk", "[\"no.such.app\"]"));
    }

    @Test
    public void navigationAndChromeGoThroughTheHost() {
        Toolbar toolbar = find(activity.getWindow().getDecorView(), Toolbar.class::isInstance);
        call(activity, "hideNav", "[]");
        assertEquals(View.GONE, toolbar.getVisibility());
        // hideNav also records WEB_NO_TITLE as the FROM extra on the activity's own intent,
        // besides hiding the toolbar.
        assertEquals(From.WEB_NO_TITLE, activity.getIntent().getSerializableExtra(WebHelper.FROM_EXTRA));
        call(activity, "showNav", "[]");
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        call(activity, "showMenu", "[]");
        assertTrue(toolbar.isOverflowMenuShowing());
        View floating = activity.findViewById(R.id.module_web_float);
        call(activity, "showFloat", "[]");
        assertEquals(View.VISIBLE, floating.getVisibility());
        // Clicking the floating button opens a popup menu; choosing its reload item must reload
        // the WebView exactly once.
        floating.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_reload));
        assertEquals(1, shadowOf(webView(activity)).getReloadInvocations());
        call(activity, "hideFloat", "[]");
        assertEquals(View.GONE, floating.getVisibility());
        // Accepted without an answer (no "invalid action").
        assertNull(exec("closeWaitView", "[]"));
        assertEquals("ok \"OK\"", exec("setBounces", "[]"));
        call(activity, "exit", "[]");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void orientationAndStatusBar() {
        // Argument 1 asks for landscape, and 2 for sensor-driven rotation, which also turns on the
        // system's accelerometer rotation setting.
        call(activity, "orientation", "[1]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        call(activity, "orientation", "[2]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));

        // The first three values are compared with Color.rgb(10, 20, 30).
        assertEquals("ok \"OK\"", exec("statusBarColor", "[10,20,30,1]"));
        assertEquals(Color.rgb(10, 20, 30), activity.getWindow().getStatusBarColor());
        // Not four values: the colour stays.
        assertEquals("ok \"OK\"", exec("statusBarColor", "[200,200,200]"));
        assertEquals(Color.rgb(10, 20, 30), activity.getWindow().getStatusBarColor());
    }

    @Test
    public void loginCallbackAndExitToLoginPage() {
        // h5LoginCallBack sets RESULT_OK with the token in the "result" extra, finishes the
        // activity and answers an empty string.
        assertEquals("ok \"\"", exec("h5LoginCallBack", "[\"token-1\"]"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("token-1", shadowOf(activity).getResultIntent().getStringExtra("result"));
        assertTrue(activity.isFinishing());

        exec("exitToLoginPage", "[]");
        // exitToLoginPage is checked only by the confirmation dialog it shows, whose message is
        // the logout tips string.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.logout_tips), message.getText().toString());
    }

    /**
     * Goes through the password-dialog path: calls authPassword, types into the dialog's password
     * field, presses the positive button, then idles so the answer is evaluated.
     */
    private String authByDialog(String password) {
        String id = call(activity, "authPassword", "[]");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_password)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return answer(activity, id);
    }

    @Test
    public void authPasswordChecksTheLoginPasswordOrThePatternLock() throws Exception {
        // Logs in first so there is a login password for the dialog to be checked against.
        logIn("secret");
        // A matching password answers ok "1"; a wrong one answers error "0".
        assertEquals("ok \"1\"", authByDialog("secret"));
        assertEquals("error \"0\"", authByDialog("wrong"));

        // With the pattern lock on, authPassword starts an activity for result instead of showing
        // the dialog.
        SettingBean.getInstance().setLockPatternEnable(true);
        String id = call(activity, "authPassword", "[]");
        Intent lock = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The intent is checked by the activity it resolves to, and mode 6 must be passed as an
        // extra.
        assertEquals(LockActivity.class.getName(), app.getPackageManager().resolveActivity(lock, 0).activityInfo.name);
        assertEquals(6, lock.getIntExtra("mode", 0));
        // A RESULT_OK result with unlock=true is turned into the answer "1" for the pending call.
        shadowOf(activity).receiveResult(lock, Activity.RESULT_OK, new Intent().putExtra("unlock", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ok \"1\"", answer(activity, id));
    }

    @Test
    public void shakeAnswersOnceTheDeviceIsShaken() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer must exist in the shadow sensor manager before shake is called, or
        // there is no sensor to listen to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        String id = call(activity, "shake", "[]");
        // Nothing is answered until a shake is detected.
        assertNull(answer(activity, id));
        // A reading of 25 on x with gravity on z counts as a shake and answers the pending call.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{25f, 0f, 9.8f}).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ok \"\"", answer(activity, id));
        // After answering, the plugin has unregistered its listener; shakeStop still answers with
        // nothing registered.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertEquals("ok \"\"", exec("shakeStop", "[]"));
    }

    @Test
    public void otherAppsBrowserFilesAndSettingsAreOpened() {
        // openSysBrowser starts an intent carrying the given URL as its data.
        call(activity, "openSysBrowser", "[\"https://example.com/a\"]");
        assertEquals("https://example.com/a", started().getDataString());
        // The word "wifi" is mapped to the system Wi-Fi settings action.
        call(activity, "gotoSystemSetting", "[\"wifi\"]");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started().getAction());
        // openMimeType sends no answer; the started intent's MIME type comes from the file's .pdf
        // extension.
        assertNull(exec("openMimeType", "[{\"url\":\"file:///sdcard/report.pdf\"}]"));
        assertEquals("application/pdf", started().getType());
        // startApp opens a download page whose URL is built from the package name and the appKey
        // argument.
        call(activity, "startApp", "[\"com.branoro.test.app\",\"key1\"]");
        assertEquals("http://appstest.vendor.example/map/mam/apps/download/com.branoro.test.app/android?appKey=key1",
                started().getDataString());
        // Launching the test app's own package answers OK and starts an intent in the launcher
        // category.
        assertEquals("ok \"OK\"", exec("launchExternalAPP", "[\"" + app.getPackageName() + "\"]"));
        assertEquals(Intent.CATEGORY_LAUNCHER, started().getCategories().iterator().next());
    }

    @Test
    public void launchExternalAppNeedsAnInstalledPackage() {
        // An empty package name and a package that is not installed get different error messages.
        assertEquals("error \"请传递包名\"", exec("launchExternalAPP", "[\"\"]"));
        assertEquals("error \"找不到程序，请确认是否已安装\"", exec("launchExternalAPP", "[\"no.such.app\"]"));
    }

    @Test
    public void nativeScreensAreOpened() {
        // Two pictures and position 2 (past the last index, 1): the viewer receives both URLs and
        // url_pos falls back to 0.
        call(activity, "photoBrowser", "[[\"http://img/1.png\",\"http://img/2.png\"],2]");
        Intent viewer = started();
        assertEquals("com.branoro.activity.PicViewerActivity", viewer.getComponent().getClassName());
        assertArrayEquals(new String[]{"http://img/1.png", "http://img/2.png"}, viewer.getStringArrayExtra("urls"));
        assertEquals(0, viewer.getIntExtra("url_pos", -1));
        // The view name "aboutView" opens the About screen and answers an empty string.
        assertEquals("ok \"\"", exec("showAppView", "[\"aboutView\"]"));
        assertEquals("com.drarezo.me.activity.AboutActivity", started().getComponent().getClassName());

        // openServiceNo starts the chat for result with the number as the "sid" extra; a cancelled
        // result with a "msg" extra becomes an error answer carrying that message.
        String id = call(activity, "openServiceNo", "[7]");
        Intent chat = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ServiceChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(7, chat.getIntExtra("sid", 0));
        shadowOf(activity).receiveResult(chat, Activity.RESULT_CANCELED, new Intent().putExtra("msg", "closed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("error \"closed\"", answer(activity, id));
    }

    @Test
    public void nativeScreensRefuseMissingPicturesAndMainBeforeLogin() {
        // An empty picture list is refused, and the "main" view is refused while no one is logged
        // in.
        assertEquals("error \"请传入图片\"", exec("photoBrowser", "[[],0]"));
        assertEquals("error \"尚未登录\"", exec("showAppView", "[\"main\"]"));
    }

    @Test
    public void openUrlAnswersWithWhatTheOpenedPageReturns() {
        // Passing title 0 opens the page without a title bar, recorded as WEB_NO_TITLE in the
        // started intent.
        String id = call(activity, "openUrl", "[\"http://localhost/second.html\",{\"title\":0}]");
        Intent opened = started();
        assertEquals("http://localhost/second.html", opened.getStringExtra(WebHelper.URL_EXTRA));
        assertEquals(From.WEB_NO_TITLE, opened.getSerializableExtra(WebHelper.FROM_EXTRA));
        // The started intent is opened as a second activity; its openUrlResult answers the first
        // activity's pending openUrl with the same JSON and finishes itself.
        ModuleWebActivity second = open(opened);
        call(second, "openUrlResult", "[{\"picked\":3}]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ok {\"picked\":3}", answer(activity, id));
        assertTrue(second.isFinishing());

        // When openUrlResult carries no arguments, the pending openUrl gets an error with an empty
        // message.
        String again = call(activity, "openUrl", "[\"http://localhost/third.html\"]");
        call(open(started()), "openUrlResult", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("error \"\"", answer(activity, again));
    }

    @Test
    public void h5InfoIsSavedReadAndCleaned() {
        assertEquals("ok \"\"", exec("saveH5Info", "[\"k\",\"v1\"]"));
        assertEquals("ok \"v1\"", exec("getH5Info", "[\"k\"]"));
        assertEquals("ok \"\"", exec("cleanH5Info", "[\"k\"]"));
        // After cleanH5Info the key reads back as JSON null, not as an empty string.
        assertEquals("ok null", exec("getH5Info", "[\"k\"]"));
    }

    @Test
    public void analyticsEventsReachTheHostAndTheOperationPlatform() {
        // Logs are cleared first so get(0) is the line written for this call.
        ShadowLog.clear();
        call(activity, "onEvent", "[{\"key\":\"page\",\"value\":\"home\"},{\"duration\":3}]");
        // The host logs the event's key/value map together with its duration under its own tag.
        assertEquals("event {page=home} duration 3", ShadowLog.getLogsForTag("ModuleWebActivity").get(0).msg);
        // The action data is passed as one JSON-encoded string, not as a JSON object.
        assertEquals("ok \"OK\"", exec("uploadUserActionData", "[\"{\\\"page\\\":\\\"home\\\"}\"]"));
    }

    @Test
    public void getBase64sReadsFiles() throws Exception {
        File file = new File(app.getFilesDir(), "a.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("hi".getBytes());
        }
        // The two bytes of "hi" (0x68, 0x69) encode to "aGk=", returned inside a base64 array.
        assertEquals("ok {\"base64\":[\"aGk=\"]}", exec("getBase64s", "[" + q(file.getPath()) + "]"));
        assertTrue(exec("getBase64s", "[" + q(file.getPath() + ".missing") + "]").startsWith("error "));
    }

    @Test
    public void saveToGalleryStoresTheDownloadedPicture() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A real 8x8 PNG is served by the mock server so the download yields a decodable picture.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        MockWebServer images = new MockWebServer();
        images.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        images.start();
        String id = call(activity, "saveToGallery", "[" + q(images.url("/p.png").toString()) + "]");
        assertEquals("ok \"OK\"", await(activity, id));
        images.shutdown();
        // The picture is stored in the public Pictures folder under a directory named after the
        // package, and exactly one file must be there.
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getPackageName());
        assertEquals(1, gallery.list().length);
        // Named by its type, not by Glide's cache file.
        assertTrue(gallery.list()[0], gallery.list()[0].endsWith(".png"));

        // fileDownload refuses an empty download path.
        assertEquals("error \"文件下载路径不能为空\"", exec("fileDownload", "[\"\"]"));
    }

    @Test
    public void videoRecordAnswersWithTheRecordedFiles() throws Exception {
        // Camera and audio are granted so the plugin starts the recorder directly.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The argument 15 is passed through as the record_time_limit extra.
        String id = call(activity, "videoRecord", "[15]");
        Intent record = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(app.getPackageName() + ".VideoRecordActivity", record.getAction());
        assertEquals(15, record.getIntExtra("record_time_limit", 0));
        File dir = app.getExternalFilesDir("");
        // Result code 101 carries the picture and video paths and the duration; the plugin answers
        // with fileProvider content URIs for both files plus the duration.
        shadowOf(activity).receiveResult(record, 101, new Intent().putExtra("data_picture", new File(dir, "v.jpg").getPath())
                .putExtra("data_video", new File(dir, "v.mp4").getPath()).putExtra("data_duration", 4));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject reply = new JSONObject(answer(activity, id).substring(3));
        assertTrue(reply.getString("picture").matches("content://" + app.getPackageName() + ".fileProvider/.*/v\\.jpg"));
        assertTrue(reply.getString("video").matches("content://" + app.getPackageName() + ".fileProvider/.*/v\\.mp4"));
        assertEquals(4, reply.getInt("duration"));
    }

    @Test
    public void cacheSizeAndCleanup() throws Exception {
        // The cache is emptied and given exactly one 5-byte file, so the size answer is "5", sent
        // as a string.
        FileUtil.deleteFile(URL.CACHE_PATH, false);
        new File(URL.CACHE_PATH).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(URL.CACHE_PATH, "c.bin"))) {
            out.write(new byte[5]);
        }
        assertEquals("ok \"5\"", exec("getCacheSize", "[]"));
        // As Cordova's bridge does, on a thread of its own.
        SystemWebViewEngine.Bridge bridge = (SystemWebViewEngine.Bridge)
                shadowOf(webView(activity)).getJavascriptInterface(SystemWebViewEngine.BRIDGE_NAME);
        // The id "clean1" is chosen by hand because the call bypasses call(); join waits for exec
        // to return, but the answer can still be posted later, hence await.
        Thread javaBridge = new Thread(() -> bridge.exec("MideaCommonPlugin", "cleanCache", "clean1", "[]"));
        javaBridge.start();
        javaBridge.join(10000);
        assertEquals("ok \"0\"", await(activity, "clean1"));
        // The cache directory itself remains, emptied of its files.
        assertEquals(0, new File(URL.CACHE_PATH).list().length);
    }

    @Test
    public void shareSheetAndSocialShare() {
        assertEquals("ok \"\"", exec("showShare", "[{\"title\":\"T\",\"url\":\"http://s/1\",\"actionType\":1}]"));
        // The extra idle lets the fragment transaction commit before the fragment list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof MCShareFragment);

        // Platform 1 addresses the share intent to one fixed package, and the shared text contains
        // the URL.
        assertEquals("ok \"OK\"", exec("socialShare", "[{\"platform\":1,\"actionType\":1,\"title\":\"T\",\"url\":\"http://s/1\"}]"));
        Intent share = started();
        assertEquals("com.tencent.mm", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://s/1"));
    }

    @Test
    public void shareRefusesWhatItCannotShare() {
        // Action type 5 without a picture is refused, as are platform 9 and a WeChat share that
        // has only shareType.
        assertEquals("error \"图片地址不对\"", exec("showShare", "[{\"actionType\":5}]"));
        assertEquals("error \"Unsupported platform\"", exec("socialShare", "[{\"platform\":9,\"actionType\":1}]"));
        assertEquals("error \"\"", exec("shareToWeChat", "[{\"shareType\":1}]"));
    }

    @Test
    public void watermarkIsShownAndHiddenByTheHost() {
        call(activity, "showGlobalWaterPrint", "[{\"waterMark\":\"alice\"}]");
        shadowOf(Looper.getMainLooper()).idle();
        // The watermark view is found by its WaterMarkDrawable background rather than by id.
        View mark = find(activity.getWindow().getDecorView(), v -> v.getBackground() instanceof WaterMarkDrawable);
        assertEquals(View.VISIBLE, mark.getVisibility());
        call(activity, "hiddenGlobalWaterPrint", "[]");
        assertEquals(View.GONE, mark.getVisibility());
        // addWaterMark without a waterMark field is refused with this exact message.
        assertEquals("error \"no necessary parma: waterMark\"", exec("addWaterMark", "[{}]"));
    }

    @Test
    public void getSignSignsTheWords() throws Exception {
        // The expected sign is the MD5 of a fixed string followed by the words in braces; %032x
        // keeps leading zeros that BigInteger drops, giving 32 lowercase hex characters.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("YOUR_SIGN_SECRET{a=1&b=2}".getBytes("UTF-8"));
        assertEquals("ok " + q(String.format("%032x", new BigInteger(1, md5))), exec("getSign", "[\"a=1&b=2\"]"));
        // An empty string is refused with an object holding result false and a message, not a
        // plain string.
        assertEquals("error {\"result\":false,\"msg\":\"参数错误\"}", exec("getSign", "[\"\"]"));
    }

    @Test
    public void remoteTestToastAndUnreadCount() {
        // The argument is shown as a toast, and the answer is a fixed acknowledgement text.
        assertEquals("ok \"接收成功!\"", exec("remoteTestToast", "[\"ping\"]"));
        assertEquals("ping", ShadowToast.getTextOfLatestToast());
        // Accepted, never answered.
        assertNull(exec("getMessageUnread", "[]"));
    }

    /** The file is downloaded into umeng_cache, then handed to the wx app and the page answered; a failed download is told to the page. */
    @Test
    public void downloadConsumerFetchesTheFileThenSendsItToAChat() throws Exception {
        // Robolectric binds no service by itself: FileDownloader's download service is handed to it.
        Class<FileDownloadService.SeparateProcessService> downloads = FileDownloadService.SeparateProcessService.class;
        // The download service's binder is registered the same way as WebService in setUp, so
        // FileDownloader can bind to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, downloads),
                Robolectric.buildService(downloads).create().get().onBind(new Intent()));
        call(activity, "setBounces", "[]");
        // appView is read by reflection to reach the CordovaWebView's PluginManager and the plugin
        // instance the page itself uses.
        java.lang.reflect.Field view = ModuleWebActivity.class.getDeclaredField("appView");
        view.setAccessible(true);
        MideaCommonPlugin plugin = (MideaCommonPlugin) ((org.apache.cordova.CordovaWebView) view.get(activity))
                .getPluginManager().getPlugin("MideaCommonPlugin");
        // Results can be sent from download threads while the test polls, so a copy-on-write list
        // holds them.
        java.util.List<String> answers = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The callback context has no web view, and sendPluginResult is overridden to record each
        // result's status and encoded message instead.
        org.apache.cordova.CallbackContext page = new org.apache.cordova.CallbackContext("dl", null) {
            @Override
            public void sendPluginResult(org.apache.cordova.PluginResult result) {
                answers.add(result.getStatus() + " " + result.getEncodedMessage());
            }
        };
        MockWebServer files = new MockWebServer();
        // Only /r.pdf has a body; every other path answers 404, so the second download fails.
        files.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                return request.getPath().equals("/r.pdf") ? new MockResponse().setBody("report") : new MockResponse().setResponseCode(404);
            }
        });
        files.start();
        // accept takes the file name; the file is expected under umeng_cache in the activity's
        // external files dir.
        new DownloadConsumer(plugin, files.url("/r.pdf").toString(), page).accept("r.pdf");
        for (long end = System.currentTimeMillis() + 10000; answers.isEmpty() && System.currentTimeMillis() < end; ) {
            // idleFor also advances the main looper's clock by 50 ms per round, so delayed posts
            // from the downloader run as well.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        File file = new File(activity.getExternalFilesDir(null), "umeng_cache/r.pdf");
        assertEquals("report", new String(java.nio.file.Files.readAllBytes(file.toPath())));
        // The recorded status is the enum name, so a success reads "OK" followed by the encoded
        // message.
        assertEquals("OK \"OK\"", answers.get(0));

        new DownloadConsumer(plugin, files.url("/gone.pdf").toString(), page).accept("gone.pdf");
        for (long end = System.currentTimeMillis() + 10000; answers.size() < 2 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        files.shutdown();
        // The 404 is reported to the page as an error with the message "download failed".
        assertEquals("ERROR \"download failed\"", answers.get(1));
    }
}
