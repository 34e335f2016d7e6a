/*
 * Drives the login screens under Robolectric against LoginHost's local servers. setUp starts the
 * host, which points the app's API settings at one MockWebServer and clears preferences and the
 * activity stack; tearDown ends every screen opened through the host, then the server. Most tests
 * reach LoginActivity through loginScreen, fill the form with typeAndLogin, and poll with await or
 * host.next for toasts, dialogs and started activities. Bind dialogs sit in DeviceBindFragment's
 * child fragment manager, which dialogOf searches. The link, share and push tests enter through
 * McLaunchActivity instead, and some first store a session in the "muc_sdk" preferences.
 */
package com.drarezo.start;

import static com.drarezo.start.LoginHost.await;
import static com.drarezo.start.LoginHost.typeAndLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.branoro.bean.ConfigBean;
import com.branoro.ccs.R;
import com.branoro.ccs.aop.CustomApsect;
import com.branoro.commonui.util.WebHelper;
import com.branoro.fragment.MCLoginFragment;
import com.branoro.map.sdk.MapSDK;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.start.activity.McLaunchActivity;
import com.drarezo.start.fragment.DeviceBindFragment;
import com.drarezo.util.AlgorithmUtils;
import com.drarezo.util.LocaleHelper;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Area L login jobs, from the launcher (or the external entry) against the server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Identifier that the tests expect in WebHelper.IDENTIFIER_EXTRA on every intent that opens
     * the main module.
     */
    private static final String MAIN_MODULE = "com.branoro.msd.wholesaleMall";
    /**
     * JUnit 4 makes a new test instance per test method, so each test gets its own host, servers
     * and list of opened screens.
     */
    private final LoginHost host = new LoginHost();

    @Before
    public void setUp() throws Exception {
        // Must run before any screen opens: it sets the API addresses, clears preferences and the
        // activity stack, and marks the guide as seen.
        host.start();
    }

    @After
    public void tearDown() throws Exception {
        // Only screens opened through host.open are ended here; an activity Robolectric merely
        // records as started is never created and needs no cleanup.
        host.stop();
    }

    private LoginActivity loginScreen() throws Exception {
        // The launcher goes straight to login because start() stored the current build as
        // sys_version_code, so no guide page is shown; if nothing starts within 20 s, host.next
        // returns null and getComponent throws.
        Intent login = host.next(host.launch());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Robolectric only records the started intent, so it is built and set up here, and the
        // host keeps it for stop.
        return host.open(login);
    }

    /**
     * Ticks the agreement box; without it the first test shows that login sends nothing to the
     * server.
     */
    private static void agree(Activity login) {
        ((CheckBox) login.findViewById(R.id.remember_protocol)).setChecked(true);
    }

    /**
     * Finds a dialog fragment of the given type among the binder's children, polling the main
     * looper for up to 20 s; returns null when none appears, and callers then fail on getDialog.
     */
    private static DialogFragment dialogOf(DeviceBindFragment binder, Class<?> type) throws Exception {
        // One-element array so the lambda can hand its match out; if several match, the last one
        // is kept.
        DialogFragment[] found = new DialogFragment[1];
        await(() -> {
            for (Fragment f : binder.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f)) {
                    found[0] = (DialogFragment) f;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A fresh install reaches the agreement login page; login waits for the box; the links open the portal routes. */
    @Test
    public void freshInstallReachesTheAgreementLoginPage() throws Exception {
        // The agreement box is left unticked here.
        LoginActivity login = loginScreen();
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.login_layout) instanceof MCLoginFragment);
        assertEquals(View.VISIBLE, login.findViewById(R.id.lv_protocol).getVisibility());

        typeAndLogin(login, "alice", "secret1");
        // Tapping login without agreement shows a dialog instead of sending the request.
        assertNotNull(ShadowDialog.getLatestDialog());
        // Gives any request that was wrongly sent time to reach the server before the count is
        // read.
        Thread.sleep(300);
        assertEquals(0, host.web.getRequestCount());

        login.findViewById(R.id.tv_register).performClick();
        // host.next looks at both this screen's and the app's started activities, as the web
        // container may be started from the app context.
        Intent register = host.next(login);
        assertEquals(MAIN_MODULE, register.getStringExtra(WebHelper.IDENTIFIER_EXTRA));
        assertEquals("#/register", register.getStringExtra(WebHelper.CONTENT_EXTRA));
    }

    /** A wrong password and an unknown user show the code's messages. */
    @Test
    public void wrongPasswordShowsTheCodesError() throws Exception {
        LoginActivity login = loginScreen();
        agree(login);
        typeAndLogin(login, "alice", "wrong1");
        String wrong = login.getString(R.string.p_start_password_error);
        assertTrue(await(() -> wrong.equals(ShadowToast.getTextOfLatestToast())));
        Thread.sleep(1000);
        // An unknown user yields a different message; await only passes once the latest toast has
        // changed to it.
        typeAndLogin(login, "bob", "secret1");
        String unknown = login.getString(R.string.p_start_username_error);
        assertTrue(await(() -> unknown.equals(ShadowToast.getTextOfLatestToast())));
        // A failed login keeps the screen open.
        assertFalse(login.isFinishing());
    }

    /** The right password, remembered; the device is bound; then the main module's start request. */
    @Test
    public void rightPasswordBindsTheDeviceAndOpensTheMainModule() throws Exception {
        // Set before the screen opens, as this route expects the bind dialog to follow login.
        host.signIn.deviceBind(true);
        LoginActivity login = loginScreen();
        agree(login);
        ((CheckBox) login.findViewById(R.id.auto_login)).setChecked(true);
        typeAndLogin(login, "alice", "secret1");

        // The binder is found by its tag in the activity's own fragment manager; its dialogs live
        // in the binder's children.
        DeviceBindFragment binder = (DeviceBindFragment) login.getSupportFragmentManager().findFragmentByTag(DeviceBindFragment.TAG);
        DialogFragment bind = dialogOf(binder, DeviceBindFragment.BindDialogFragment.class);
        ((AlertDialog) bind.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent module = host.next(login);
        assertEquals(MAIN_MODULE, module.getStringExtra(WebHelper.IDENTIFIER_EXTRA));
        assertEquals(1, host.devices.binds());
        assertTrue(login.isFinishing());
        assertEquals("u1", MIMClient.getUsername());
        assertEquals("alice", ConfigBean.getInstance().get("sys_last_login_page_username"));
        assertTrue(ConfigBean.getInstance().getBoolean(CustomApsect.CSS_KEY_AUTO_LOGIN));
        // The saved password is DES-encrypted with the base app key; decrypting it here must give
        // back the typed password.
        assertEquals("secret1", AlgorithmUtils.DES.decryptString(MapSDK.getBaseAppKey(), ConfigBean.getInstance().get(CustomApsect.CSS_KEY_SAVE_PW)));
        // The main module's identifier is also kept in the "ccs_pref" preferences under
        // "ccs_identify".
        assertEquals(MAIN_MODULE, host.app.getSharedPreferences("ccs_pref", Context.MODE_PRIVATE).getString("ccs_identify", null));
    }

    /** A bind that can't reach the server offers the bind again, and agreeing binds. */
    @Test
    public void aBindThatFailsIsOfferedAgain() throws Exception {
        host.signIn.deviceBind(true);
        // While this is true the dispatcher cuts the bind request's connection at start, so the
        // first bind fails at the network level.
        host.bindUnreachable = true;
        LoginActivity login = loginScreen();
        agree(login);
        typeAndLogin(login, "alice", "secret1");
        DeviceBindFragment binder = (DeviceBindFragment) login.getSupportFragmentManager().findFragmentByTag(DeviceBindFragment.TAG);
        DialogFragment bind = dialogOf(binder, DeviceBindFragment.BindDialogFragment.class);
        ((AlertDialog) bind.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The same dialog fragment shows its dialog again after the failure; getDialog is read
        // afresh each poll.
        assertTrue(await(() -> bind.getDialog() != null && bind.getDialog().isShowing()));
        host.bindUnreachable = false;
        ((AlertDialog) bind.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> host.devices.binds() == 1));
    }

    /** Refusing the bind shows the notice, which leads back to login. */
    @Test
    public void refusingTheBindLeadsBackToLogin() throws Exception {
        host.signIn.deviceBind(true);
        LoginActivity login = loginScreen();
        agree(login);
        typeAndLogin(login, "alice", "secret1");
        DeviceBindFragment binder = (DeviceBindFragment) login.getSupportFragmentManager().findFragmentByTag(DeviceBindFragment.TAG);
        ((AlertDialog) dialogOf(binder, DeviceBindFragment.BindDialogFragment.class).getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Refusing leads to the reject notice, another child dialog of the binder.
        DialogFragment notice = dialogOf(binder, DeviceBindFragment.RejectTipsFragment.class);
        ((AlertDialog) notice.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), host.next(login).getComponent().getClassName());
        // No bind is recorded after a refusal.
        assertEquals(0, host.devices.binds());
    }

    /** A saved password with auto-login on fills the form and logs in by itself (login reached with the session kept). */
    @Test
    public void savedPasswordLogsInByItself() throws Exception {
        // The aspect's hasJump flag is set to false through reflection on its shared instance
        // before the screen opens.
        java.lang.reflect.Field jumped = CustomApsect.class.getDeclaredField("hasJump");
        jumped.setAccessible(true);
        jumped.set(CustomApsect.aspectOf(), false);
        // Marks migration done, turns auto-login on and stores the password encrypted the same way
        // the bind test decrypts it.
        ConfigBean.getInstance().config(CustomApsect.CSS_KEY_HAS_MIGRATED, true);
        ConfigBean.getInstance().config(CustomApsect.CSS_KEY_AUTO_LOGIN, true);
        ConfigBean.getInstance().config(CustomApsect.CSS_KEY_SAVE_PW, AlgorithmUtils.DES.encryptString(MapSDK.getBaseAppKey(), "secret1"));
        ConfigBean.getInstance().config("sys_last_login_page_username", "alice");
        // commit writes synchronously, so the stored account, password and access token are in
        // place when the screen reads them.
        host.app.getSharedPreferences("muc_sdk", Context.MODE_PRIVATE).edit().putString("last_account", "alice")
                .putString("last_password", "secret1").putString("login_info", "{\"accessToken\":\"t0\"}").commit();

        // Opened directly from LoginActivity's intent builder, without going through the launcher.
        LoginActivity login = host.open(LoginActivity.intent(host.app).get());
        assertEquals("secret1", ((EditText) login.findViewById(R.id.login_password_et)).getText().toString());
        assertTrue(((CheckBox) login.findViewById(R.id.remember_password)).isChecked());
        assertEquals(MAIN_MODULE, host.next(login).getStringExtra(WebHelper.IDENTIFIER_EXTRA));
        // requested skips recorded requests until one matches the path; it returns "" after a
        // second with none, which fails contains.
        assertTrue(host.requested("/muc/login").contains("\"password\":\"secret1\""));
    }

    /** The language sheet switches to Japanese and restarts login with the typed input. */
    @Test
    public void languageSwitchRestartsLogin() throws Exception {
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.login_username_et)).setText("alice");
        // Opens the language sheet; the poll below waits until the latest dialog holds the
        // Japanese row.
        login.findViewById(R.id.layout_language).performClick();
        View[] row = new View[1];
        // The dialog is null until the sheet shows, which keeps findViewById from being called on
        // null.
        assertTrue(await(() -> (row[0] = ShadowDialog.getLatestDialog() == null ? null
                : ShadowDialog.getLatestDialog().findViewById(R.id.language_jp)) != null));
        row[0].performClick();
        Intent restarted = host.next(login);
        assertEquals(LoginActivity.class.getName(), restarted.getComponent().getClassName());
        // The restarted login carries the typed user name in its "user" extra.
        assertEquals("alice", restarted.getStringExtra("user"));
        assertEquals("ja", LocaleHelper.getLanguage(host.app));
    }

    /** A link while logged out asks for login for a result; back cancels it, OK opens the main module. */
    @Test
    public void linkWhileLoggedOutLogsInThenOpensTheMainModule() throws Exception {
        // A view link whose scheme is the package name, resolved through the package manager as
        // the system would.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(host.app.getPackageName() + "://open"));
        link.setPackage(host.app.getPackageName());
        Intent resolved = new Intent(link).setClassName(host.app,
                host.app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        McLaunchActivity launch = host.open(resolved);
        // Logged out, the launch activity asks for login with startActivityForResult.
        Intent login = shadowOf(launch).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // A separate login screen marked as needing user login shows that back returns
        // RESULT_CANCELED.
        LoginActivity needLogin = host.open(LoginActivity.intent(host.app).needUserLogin(true).get());
        needLogin.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(needLogin).getResultCode());

        // The OK result is handed to the launch activity directly, so no real login takes place on
        // this path.
        shadowOf(launch).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(MAIN_MODULE, host.next(launch).getStringExtra(WebHelper.IDENTIFIER_EXTRA));
        assertTrue(launch.isFinishing());
    }

    /** A link while a session is kept logs in again by itself, then opens the main module. */
    @Test
    public void linkWithASessionAutoLogsIn() throws Exception {
        host.app.getSharedPreferences("muc_sdk", Context.MODE_PRIVATE).edit().putString("last_account", "alice")
                .putString("last_password", "secret1").putString("login_info", "{\"accessToken\":\"t0\"}").commit();
        // With a stored session, the launch activity opened by class with the link data starts the
        // main module after an automatic login.
        McLaunchActivity launch = host.open(new Intent(host.app, McLaunchActivity.class)
                .setData(Uri.parse(host.app.getPackageName() + "://open")));
        assertEquals(MAIN_MODULE, host.next(launch).getStringExtra(WebHelper.IDENTIFIER_EXTRA));
        // The automatic login sends the stored account.
        assertTrue(host.requested("/muc/login").contains("\"account\":\"alice\""));
    }

    /** A share of ten images is refused; one file goes on to login. */
    @Test
    public void shareLimits() throws Exception {
        ArrayList<Uri> images = new ArrayList<>();
        // Ten distinct content URIs, one more share than the accepted one's single file.
        for (int i = 0; i < 10; i++) {
            images.add(Uri.parse("content://media/" + i));
        }
        McLaunchActivity refused = host.open(new Intent(Intent.ACTION_SEND_MULTIPLE).setClass(host.app, McLaunchActivity.class)
                .setType("image/png").putParcelableArrayListExtra(Intent.EXTRA_STREAM, images));
        assertEquals(host.app.getString(R.string.p_start_image_share_limit_msg), ShadowToast.getTextOfLatestToast());
        // A refused share shows its limit toast and ends the launch activity.
        assertTrue(refused.isFinishing());

        McLaunchActivity accepted = host.open(new Intent(Intent.ACTION_SEND_MULTIPLE).setClass(host.app, McLaunchActivity.class)
                .setType("application/pdf").putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(images.subList(0, 1))));
        // A single file is not refused and goes on to login for a result.
        assertEquals(LoginActivity.class.getName(), shadowOf(accepted).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** A tapped push carrying an IM message opens the main module; one naming a message opens it from the message server too. */
    @Test
    public void tappedPushOpensTheMainModule() throws Exception {
        host.app.getSharedPreferences("muc_sdk", Context.MODE_PRIVATE).edit().putString("last_account", "alice")
                .putString("last_password", "secret1").putString("login_info", "{\"accessToken\":\"t0\"}").commit();
        // The push action is resolved through the package manager to the activity that declares
        // it.
        Intent push = new Intent(McLaunchActivity.ACTION_PUSH).setPackage(host.app.getPackageName());
        Intent resolved = new Intent(push).setClassName(host.app, host.app.getPackageManager().resolveActivity(push, 0).activityInfo.name);
        // An IMMessage in the "msg" extra opens the main module.
        McLaunchActivity launch = host.open(new Intent(resolved).putExtra("msg", new IMMessage()));
        assertEquals(MAIN_MODULE, host.next(launch).getStringExtra(WebHelper.IDENTIFIER_EXTRA));

        host.messages.service(9, "HR");
        host.messages.push(9, "{\"pushId\":\"5\",\"msgList\":[{\"msgId\":77,\"msgType\":1,\"title\":\"T\"}]}");
        // The push naming message 77 is opened through its "msgId" extra.
        launch = host.open(new Intent(resolved).putExtra("msgId", "77"));
        // Two started intents are read and their extras joined, so the check does not depend on
        // their order.
        String opened = host.next(launch).getExtras() + " " + host.next(launch).getExtras();
        assertTrue(opened, opened.contains(MAIN_MODULE) && opened.contains("id=77&") && opened.contains("sid=9&"));
    }
}
