/*
 * Starts WebService under Robolectric and points the MUC, MAM and organization endpoints at one
 * mock server. It registers the service's binder so that WebAidlManger.bind connects to it, then
 * drives IApplication across that binder. One test logs in through MucSdk with a canned reply,
 * then reads session state, avatar and extras lookups, and logout. The other test serves an update
 * check and an APK through a dispatcher and follows the update dialog through to the downloaded
 * file. setUp has to register the binder before application() binds.
 */
package com.branoro.web.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.branoro.IApplication;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.bean.ConfigBean;
import com.branoro.ccs.R;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.BuildConfig;
import com.branoro.core.impl.Organization;
import com.branoro.web.WebAidlManger;
import com.branoro.web.WebService;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.start.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The main process's state and app update as the web container gets them from the bound WebService. */
@RunWith(RobolectricTestRunner.class)
public class IApplicationImplTest {
    /**
     * One server answers every endpoint, so replies are taken in enqueue order whichever API asks.
     */
    private final MockWebServer server = new MockWebServer();
    private Application app;
    private ServiceController<WebService> service;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        // Each API gets its own path prefix on the same server, which lets the update test's
        // dispatcher tell MAM requests apart by "/mam/".
        BuildConfig.MUC_API = server.url("/muc/").toString();
        BuildConfig.MAM_API = server.url("/mam/").toString();
        Organization.getInstance(app).config().edit().putString("host", server.url("/").toString()).commit();
        service = Robolectric.buildService(WebService.class).create();
        // Robolectric does not run a real service bind, so the binder from onBind is registered
        // here for bindService to deliver.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebService.class),
                service.get().onBind(null));
    }

    @After
    public void tearDown() throws Exception {
        // The service is destroyed before the server stops, so nothing it started talks to a
        // closed port.
        service.destroy();
        Organization.getInstance(app).redirect();
        server.shutdown();
    }

    /** The container's view of the main process: WebService bound as ModuleWebActivity binds it. */
    private IApplication application() throws Exception {
        WebAidlManger.bind(app);
        // The connection callback is posted to the main looper, so the looper is idled before the
        // interface is read.
        shadowOf(Looper.getMainLooper()).idle();
        return WebAidlManger.getInterface().getIApplication();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 400 times with 50 ms sleeps, about 20 seconds in all. Each pass idles the
        // main looper so posted work can run. The final assertTrue fails the test if the condition
        // never held.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    @Test
    public void loggedInUsersStateAndLogout() throws Exception {
        // This body is the source of the uid u1, the access token t1 and the extra token idm1
        // checked below.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"accessToken\":\"t1\",\"idmToken\":\"idm1\","
                + "\"userInfo\":{\"uid\":\"u1\",\"empId\":\"e1\"}}}"));
        // blockingFirst waits for the login to finish, so the session is stored before the binder
        // is queried.
        MucSdk.getInstance().pwdLogin("alice", "secret").blockingFirst();
        IApplication application = application();

        assertEquals("u1", application.getLastUid());
        assertEquals("u1", application.getMapUid());
        assertEquals("t1", application.getAccessToken());
        assertEquals("idm1", application.getExtraToken());
        // The password comes back exactly as it was passed to pwdLogin.
        assertEquals("secret", application.getUserPassword());
        assertTrue(application.isMapLogin());
        assertEquals("u1", application.getCurrentUser5().getUserInfo().getUid());

        // The avatar comes from the org store, which asks the org server once for a person it lacks.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"uid\":\"u1\",\"photo\":\"http://img/u1.png\"}}"));
        assertEquals("http://img/u1.png", application.getAvatar("u1", "org1"));
        assertEquals("http://img/u1.png", application.getAvatar("u1", "org1"));
        server.enqueue(new MockResponse().setBody("{\"code\":404,\"msg\":\"no such user\"}"));
        // A reply with a non-zero code gives an empty string, not null.
        assertEquals("", application.getAvatar("ghost", "org1"));
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"uid\":\"u1\",\"extras\":\"{\\\"title\\\":\\\"boss\\\"}\"}}"));
        // The extras are a JSON string inside the JSON reply, and they come back unescaped.
        assertEquals("{\"title\":\"boss\"}", application.getOrgUserExtras5("u1"));
        // Requests are read in order: login, the first avatar lookup, the ghost lookup, then
        // extras. Only one avatar request appears, so the second getAvatar call was answered from
        // the store.
        server.takeRequest();
        assertEquals("/org/user?empId=u1&orgId=org1", server.takeRequest().getPath());
        // Skips the ghost lookup.
        server.takeRequest();
        assertTrue(server.takeRequest().getPath().startsWith("/org/v5/user?empId=u1"));
        server.enqueue(new MockResponse().setResponseCode(500));
        // An HTTP 500 also gives an empty string.
        assertEquals("", application.getOrgUserExtras5("u1"));

        application.logout();
        // Logout works asynchronously, so the test waits for the login flag to drop before looking
        // for the started screen.
        await(() -> !application.isMapLogin());
        Intent login = null;
        // Same polling as await, but it keeps the first activity that was started.
        for (int i = 0; i < 400 && login == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            login = shadowOf(app).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(application.getAccessToken());
        // The account's password stays for the login screen.
        assertEquals("secret", application.getUserPassword());
    }

    @Test
    public void updateAskedForByThePageIsOfferedAndDownloaded() throws Exception {
        // The APK URL is on the same mock server, so the download goes to the dispatcher below.
        String bundle = server.url("/apk/app.apk").toString();
        String check = "{\"code\":0,\"data\":{\"latestVersion\":{\"version\":\"9.9.9\",\"bundle\":\""
                + bundle + "\",\"releaseNote\":\"Faster\",\"forceUpdate\":true}}}";
        // Every open container asks (another test's may still listen).
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any path outside /mam/ gets the three-byte body "APK", which is the length the
                // download wait checks for.
                return new MockResponse().setBody(request.getPath().startsWith("/mam/") ? check : "APK");
            }
        });
        IApplication application = application();
        // setup drives the container to resumed, so it can show the update dialog.
        ActivityController<ModuleWebActivity> container = Robolectric.buildActivity(ModuleWebActivity.class,
                new Intent().putExtra(WebHelper.URL_EXTRA, "http://localhost/page.html")).setup();

        // The dialog appears asynchronously, so the test waits for it to appear.
        application.postUpdateAppEvent();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is the version tip filled with 9.9.9, a newline, then the release note.
        assertEquals(app.getString(R.string.tips_version_update, "9.9.9") + "\nFaster",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A forced update can't be put off.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // forceUpdate true in the reply is stored in ConfigBean as well as changing the dialog.
        assertTrue(ConfigBean.getInstance().getBoolean("isForceUpdate"));
        // The first request recorded in this test is the update check.
        assertEquals("/mam/app/checkUpdate?appKey=YOUR_APP_KEY&platform=android", server.takeRequest().getPath());
        assertEquals("9.9.9", application.getVersionInfo().getVersion());
        // Given this bundle, getDownloadUrl returns the same full URL.
        assertEquals(bundle, application.getDownloadUrl(application.getVersionInfo().getBundle()));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The APK is saved in URL.CACHE_PATH under a name that includes the offered version.
        File apk = new File(URL.CACHE_PATH, "MideaConnect9.9.9.apk");
        // The wait ends once all three bytes of "APK" are written.
        await(() -> apk.length() == 3);
        // Takes the container through its teardown so it stops listening at the end of the test.
        container.pause().stop().destroy();
    }
}
