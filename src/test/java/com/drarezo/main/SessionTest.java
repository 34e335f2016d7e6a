/*
 * Exercises MainHelper's session jobs, the data-erase flow and the session timeout against the
 * servers held by a LoginHost. Before each test the host is started, the "muc_sdk" preferences are
 * seeded with a saved account, password and login info holding access token "t0", and a
 * TestDataEraseActivity is built to be the screen that dialogs and started intents attach to.
 * Asynchronous outcomes are polled with LoginHost.await, and work posted to the main thread is run
 * by idling the shadow main looper.
 */
package com.drarezo.main;

import static com.drarezo.start.LoginHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.bean.ErrorTipBean;
import com.branoro.ccs.R;
import com.branoro.common.sdk.util.DeviceInfoUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.events.AidlKickedEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.drarezo.dev.TestDataEraseActivity;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.mam.MamSdk;
import com.drarezo.mdm.server.DeviceServer;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.start.LoginHost;
import com.drarezo.start.activity.LoginActivity;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Area L session jobs of MainHelper, data erase and the session timeout, against the server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private final LoginHost host = new LoginHost();
    private ActivityController<TestDataEraseActivity> screenControl;
    private TestDataEraseActivity screen;

    @Before
    public void setUp() throws Exception {
        host.start();
        // These seeded values give every test a logged-in session with token "t0". commit writes
        // synchronously, so the state is in place before the screen is built.
        host.app.getSharedPreferences("muc_sdk", Context.MODE_PRIVATE).edit().putString("last_account", "alice")
                .putString("last_password", "secret1").putString("login_info", "{\"accessToken\":\"t0\",\"userInfo\":{\"uid\":\"u1\"}}").commit();
        // setup drives the activity through create, start and resume, so dialogs can be shown on
        // it.
        screenControl = Robolectric.buildActivity(TestDataEraseActivity.class).setup();
        screen = screenControl.get();
    }

    @After
    public void tearDown() throws Exception {
        screenControl.pause().stop().destroy();
        host.stop();
    }

    public static class Kicks {
        boolean kicked;

        @Subscribe
        public void onEvent(AidlKickedEvent event) {
            kicked = true;
        }
    }

    /** Kicked by the IM server: the event goes out and the session ends; a failed IM login shows its message. */
    @Test
    public void imStatusKickedEndsTheSession() {
        Kicks kicks = new Kicks();
        // The subscriber is unregistered right after the call, so the event must be delivered
        // during onImResult for the flag to be set. EventBus's default posting-thread delivery
        // does that.
        EventBus.getDefault().register(kicks);
        MainHelper.Companion.onImResult(ConnectApplication.getInstance(), StatusCode.KICKED);
        EventBus.getDefault().unregister(kicks);
        assertTrue(kicks.kicked);
        // A kicked session also clears the stored access token.
        assertNull(MucSdk.accessToken());

        // A login failure with code 500 takes the other branch, which shows a toast with
        // ErrorTipBean's message for that status.
        StatusCode failed = StatusCode.loginFailed(500);
        MainHelper.Companion.onImResult(ConnectApplication.getInstance(), failed);
        assertEquals(ErrorTipBean.getErrMsg(host.app, failed), ShadowToast.getTextOfLatestToast());
    }

    /** The failed dialog's reconnect logs in again; logout ends the session and opens login. */
    @Test
    public void logoutAndReconnect() throws Exception {
        MainHelper.Companion.showFailedDialog(screen, StatusCode.loginFailed(500));
        // The first idle lets the dialog appear before its positive (reconnect) button is clicked.
        // The second idle runs the main-thread work that the click queues.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reconnect logs in with the account "alice" seeded in setUp, and afterwards the token
        // must no longer be the seeded "t0".
        assertTrue(host.requested("/muc/login").contains("\"account\":\"alice\""));
        assertTrue(await(() -> !"t0".equals(MucSdk.accessToken())));

        // logout returns an Rx stream that does nothing until subscribed. Once it runs, the
        // screen's next started intent must open LoginActivity and the token is cleared.
        MainHelper.Companion.logout().subscribe();
        assertEquals(LoginActivity.class.getName(), host.next(screen).getComponent().getClassName());
        assertNull(MucSdk.accessToken());
    }

    /** A newer version on the app-management server shows the update dialog; its button downloads the APK. */
    @Test
    public void updateCheckOffersAndDownloadsTheNewVersion() throws Exception {
        // The content only has to be recognisable by size, because the download is judged by
        // comparing the file length with this array's length.
        byte[] apk = {'P', 'K', 3, 4};
        // Publishes version 9.0.0, newer than the app's own version, with its APK served from the
        // host's web server.
        host.apps.publish("9.0.0", host.web.url("/mam/app.apk").toString(), "Fixes", false, apk);
        boolean[] hasNew = new boolean[1];
        // checkForUpgrade reports through the callback whether a newer version exists. The
        // one-element array lets the lambda store a value that await can read.
        MainHelper.Companion.getInstance(screen).checkForUpgrade(screen, ok -> hasNew[0] = ok, true);
        assertTrue(await(() -> hasNew[0]));
        ShadowDialog.getLatestDialog().findViewById(R.id.mc_update_positive).performClick();
        // The download is saved in URL.CACHE_PATH as "drarezo_ccs_release_v" + version + ".apk".
        // await polls until all four bytes are written.
        File file = new File(URL.CACHE_PATH, "drarezo_ccs_release_v9.0.0.apk");
        assertTrue(await(() -> file.length() == apk.length));
    }

    /** The checksum step installs an APK whose MD5 matches and refuses one that does not. */
    @Test
    public void apkChecksumGatesTheInstall() throws Exception {
        // Three known bytes are written into the cache dir. Each event's last argument carries the
        // expected MD5, and current equals total (3 of 3), which marks a finished download.
        File file = new File(host.app.getCacheDir(), "new.apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        String md5 = "5289df737df57326fcdd22597afb1fac";
        new ApkMd5InstallConsumer(new MdEvent.RefreshAppUpdateProgressEvent(3, 3, file.getPath(), "0"), screen).accept(null);
        // The event carrying "0" as its checksum gets the checksum-error toast.
        assertEquals(host.app.getString(R.string.p_main_apk_md5_checksums_error), ShadowToast.getTextOfLatestToast());
        // With the matching MD5, the consumer starts the package installer, seen as an intent with
        // the APK MIME type.
        new ApkMd5InstallConsumer(new MdEvent.RefreshAppUpdateProgressEvent(3, 3, file.getPath(), md5), screen).accept(null);
        assertEquals("application/vnd.android.package-archive", shadowOf(screen).getNextStartedActivity().getType());
    }

    /** The notifications-off tip's button opens the app's settings page. */
    @Test
    public void notificationTipOpensTheAppSettings() {
        AlertDialog dialog = new AlertDialog.Builder(screen).create();
        // The listener is driven directly with the positive button, and the dialog is only the
        // onClick argument.
        new SettingFirstTimeOpenListener(screen).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    /** An erase order for this device logs out; the login page then erases the data and reports it done. */
    @Test
    public void remoteEraseWipesAndReportsDone() throws Exception {
        // The device server queues an erase order and returns its id. waitingExecute asks for
        // orders pending for this device id and app key.
        String id = host.devices.orderErase();
        // Results arrive on the main thread. DataEraseObserver stores the order id under
        // "DataErase" in the default preferences and starts the login screen, as the assertions
        // below show.
        MamSdk.restClient().waitingExecute(DeviceInfoUtil.getDeviceId(screen), MucSdk.appKey())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.Observer) new DataEraseObserver(screen, screen));
        // host.next yields the screen's next started intent, which here is the login page.
        Intent login = host.next(screen);
        assertEquals(id, PreferenceManager.getDefaultSharedPreferences(host.app).getString("DataErase", null));
        assertTrue(host.requested("/mam/dataErase/waitingExecute").contains("deviceId=" + DeviceInfoUtil.getDeviceId(host.app)));

        // Opening the login page with that intent makes it act on the stored order and report it
        // done. idleFor gives its delayed work two seconds of looper time.
        host.open(login);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(await(() -> host.devices.erase(id) == DeviceServer.Erase.DONE));
    }

    /** The test screen queries the batch, then reports it erased or failed. */
    @Test
    public void dataEraseTestScreen() throws Exception {
        String id = host.devices.orderErase();
        // The query button fetches the pending batch, and the result view shows "ok" once the
        // query has returned.
        screen.findViewById(com.branoro.connect.R.id.queryBtn).performClick();
        TextView result = screen.findViewById(com.branoro.connect.R.id.resultTv);
        assertTrue(await(() -> "ok".equals(result.getText().toString())));
        // The OK button reports the batch erased: the screen toasts its success text and the
        // server marks the order DONE.
        screen.findViewById(com.branoro.connect.R.id.okBtn).performClick();
        assertTrue(await(() -> "擦除成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(DeviceServer.Erase.DONE, host.devices.erase(id));

        // A second order covers the failure path. getTasksId must hold this id before Fail is
        // pressed so the failure goes to this order, and the server records the screen's fixed
        // reason text.
        String second = host.devices.orderErase();
        screen.findViewById(com.branoro.connect.R.id.queryBtn).performClick();
        assertTrue(await(() -> second.equals(screen.getTasksId())));
        screen.findViewById(com.branoro.connect.R.id.failBtn).performClick();
        assertTrue(await(() -> host.devices.erase(second) == DeviceServer.Erase.FAILED));
        assertEquals("测试失败", host.devices.reason(second));
    }

    /** Back after longer than the server's logout time, the app sends the user to login. */
    @Test
    public void sessionTimeoutFromTheServerSettingSendsToLogin() throws Exception {
        // The server config sets the logout time under "css_configer_logout" to "60", given as a
        // string.
        JsonObject logout = new JsonObject();
        logout.addProperty("css_configer_logout_time", "60");
        host.apps.config("css_configer_logout", logout);
        // Pause and stop put the screen in the background. Idling 61 seconds of looper clock
        // leaves it away one second past the limit.
        screenControl.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Returning to the foreground triggers the check: login is started and the screen
        // finishes.
        screenControl.start().resume();
        Intent[] next = new Intent[1];
        assertTrue(await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null));
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
