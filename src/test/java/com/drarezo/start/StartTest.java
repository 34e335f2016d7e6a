/*
 * Runs the start-up route through the manifest's Application and launcher activity under
 * Robolectric. setUp starts one MockWebServer, points BuildConfig.MUC_API at it and clears
 * McPreferences; each test then sets config, a stored session or ad keys, launches, and uses next
 * to poll for what the splash starts. Replies are queued with enqueue, so the server answers the
 * requests in the order they arrive. Activities launched here are set up by Robolectric but not
 * tracked or destroyed.
 */
package com.drarezo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.branoro.bean.ConfigBean;
import com.branoro.bean.SplashAdBean;
import com.branoro.ccs.R;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.BuildConfig;
import com.drarezo.base.McLifecycleProvider;
import com.drarezo.start.activity.GuidePageActivity;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.util.McPreferences;
import com.rd.PageIndicatorView;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Area S jobs, each through the program's own start: the manifest's Application, then the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Identifier the tests expect in WebHelper.IDENTIFIER_EXTRA when the main module opens.
     */
    private static final String MAIN_MODULE = "com.branoro.msd.wholesaleMall";
    /**
     * A new server per test instance; the ad test uses it for the map API as well as sign-in.
     */
    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start();
        BuildConfig.MUC_API = server.url("/muc/").toString();
        app = RuntimeEnvironment.getApplication();
        // Each test starts with empty McPreferences; the ad test writes its keys there.
        McPreferences.Companion.getDefault().clear();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Starts the manifest's MAIN/LAUNCHER activity as the launcher does. */
    private Activity launch() throws Exception {
        // Same launcher intent the system sends, limited to this package.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, new Intent(main).setClassName(app, info.activityInfo.name)).setup().get();
    }

    /** The next activity that the screen (or, for the web container, the app) starts, waiting up to 5 s. */
    private Intent next(Activity activity) throws Exception {
        // 50 rounds of idling and 100 ms sleeps give about 5 s; returns null if nothing starts.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started == null) {
                // Falls back to the app's started activities, used by the web container.
                started = shadowOf(app).getNextStartedActivity();
            }
            if (started != null) {
                return started;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void guideSeen() {
        // Storing the current build as sys_version_code marks the guide as seen; the first-run
        // test shows the splash writes this value itself.
        ConfigBean.getInstance().config("sys_version_code", URL.APP_BUILD);
    }

    private void storeSession() {
        // commit writes synchronously, so the session exists before the splash reads it.
        app.getSharedPreferences("muc_sdk", Context.MODE_PRIVATE).edit().putString("last_account", "alice")
                .putString("last_password", "secret").putString("login_info", "{\"accessToken\":\"t0\"}").commit();
    }

    /** S5 and the first-run route: splash -> guide g1..g9 with the indicator; skip and the last page's button go to login. */
    @Test
    public void firstRunShowsTheGuidePagesWhichRouteToLogin() throws Exception {
        // Without guideSeen the splash starts the guide, tagged as coming from "splash".
        Intent guide = next(launch());
        assertEquals(GuidePageActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("splash", guide.getStringExtra(GuidePageActivity.FROM_EXTRA));
        assertEquals(URL.APP_BUILD, ConfigBean.getInstance().getInt("sys_version_code"));

        // The guide intent is only recorded, so it is built and set up here.
        GuidePageActivity activity = Robolectric.buildActivity(GuidePageActivity.class, guide).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals(9, ((PageIndicatorView) activity.findViewById(R.id.pageIndicatorView)).getCount());
        // On this route the back text is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.back_tv).getVisibility());

        activity.findViewById(R.id.guide_skip).performClick();
        assertEquals(LoginActivity.class.getName(), next(activity).getComponent().getClassName());

        // Jumps to the last of the nine pages, index 8, without smooth scrolling; idling then lets
        // the indicator follow.
        pager.setCurrentItem(8, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, ((PageIndicatorView) activity.findViewById(R.id.pageIndicatorView)).getSelection());
        View start = activity.findViewById(R.id.guide_button);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(LoginActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    /** Guide seen and no stored login -> the login screen. */
    @Test
    public void withoutStoredLoginTheSplashOpensLogin() throws Exception {
        guideSeen();
        Activity splash = launch();
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** Stored login and auto-login on -> auto-login at the auth server, then the main module's start request. */
    @Test
    public void storedLoginAutoLogsInAndOpensTheMainModule() throws Exception {
        guideSeen();
        storeSession();
        ConfigBean.getInstance().config("CSS_KEY_AUTO_LOGIN", true);
        // The one queued reply, code 0 with a token and uid, accepts the login.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"accessToken\":\"t1\",\"userInfo\":{\"uid\":\"u1\"}}}"));

        Activity splash = launch();
        Intent module = next(splash);
        assertNotNull(module);
        assertEquals(MAIN_MODULE, module.getStringExtra(WebHelper.IDENTIFIER_EXTRA));
        // takeRequest returns the first request, the login, which carries the stored account.
        assertTrue(server.takeRequest().getBody().readUtf8().contains("\"account\":\"alice\""));
        assertTrue(splash.isFinishing());
    }

    /** A refused auto-login shows the code's message and goes to login. */
    @Test
    public void refusedAutoLoginGoesToLogin() throws Exception {
        guideSeen();
        storeSession();
        ConfigBean.getInstance().config("CSS_KEY_AUTO_LOGIN", true);
        // A non-zero code refuses the login.
        server.enqueue(new MockResponse().setBody("{\"code\":61003,\"msg\":\"wrong password\"}"));

        Intent next = next(launch());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The refusal shows the generic login-failure text, not the reply's msg.
        assertEquals(app.getString(R.string.tips_login_fail), ShadowToast.getTextOfLatestToast());
    }

    /** A kept ad shows with its countdown; skip routes on at once. */
    @Test
    public void splashShowsTheKeptAdWithCountdownAndSkip() throws Exception {
        McPreferences prefs = McPreferences.Companion.getDefault();
        // Kept-ad keys read at launch: image URL, type "1", a 3 s stay and skip allowed.
        prefs.putString("current_ad_url", "file:///android_asset/none.png");
        prefs.putString("current_type", "1");
        prefs.putInt("current_stay_duration", 3);
        prefs.putBoolean("current_ad_skip", true);

        Activity splash = launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ad_layout).getVisibility());
        TextView skip = splash.findViewById(R.id.skip_tips);
        assertEquals(app.getString(R.string.mc_skip_tips_format, 3), skip.getText().toString());
        // The countdown ticks each second of real time.
        String three = skip.getText().toString();
        // Sleeps 20 ms and idles the looper until the text changes, for at most 200 rounds, about
        // 4 s.
        for (int i = 0; i < 200 && three.equals(skip.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.mc_skip_tips_format, 2), skip.getText().toString());
        // At 2 seconds left nothing has been started yet.
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());

        skip.performClick();
        // Skip routes at once; with the guide not seen, the next screen is the guide.
        assertEquals(GuidePageActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    /** The start-page ad is fetched, its image downloaded, and kept for the next splash; a later answer without an ad clears it. */
    @Test
    public void refreshKeepsTheAdForTheNextSplash() throws Exception {
        // Three replies, in request order: the ad config whose contentUrl points at this server,
        // the image body, and a later answer with the ad disabled.
        server.enqueue(new MockResponse().setBody("{\"enable\":true,\"data\":{\"ads\":[{\"name\":\"Sale\",\"contentUrl\":\""
                + server.url("/ad.png") + "\",\"contentType\":\"1\"}]}}"));
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[]{(byte) 0x89, 'P', 'N', 'G'})));
        server.enqueue(new MockResponse().setBody("{\"enable\":false}"));
        // The app's own provider, reached through its authority and taken as a local instance.
        McLifecycleProvider provider = (McLifecycleProvider) app.getContentResolver()
                .acquireContentProviderClient(app.getPackageName() + ".McLifecycleProvider").getLocalContentProvider();
        String mapApi = server.url("/map/").toString();

        // The refresh finishes in the background, so the test polls the type for up to 20 s.
        SplashAdBean.refreshStartAdvertisement(provider, mapApi, "app", "start", app);
        // The type is the last field the refresh stores.
        for (int i = 0; i < 200 && !"1".equals(SplashAdBean.type()); i++) {
            Thread.sleep(100);
        }
        assertEquals(server.url("/ad.png").toString(), SplashAdBean.url());
        // The reply names no duration, so the 5 comes from the refresh code itself.
        assertEquals(5, SplashAdBean.duration());
        assertTrue(SplashAdBean.canSkip());
        assertEquals("1", SplashAdBean.type());
        // The config is fetched from the map API's ad/startPage path, then the image from its
        // contentUrl.
        assertEquals("/map/ad/startPage", server.takeRequest().getPath());
        assertEquals("/ad.png", server.takeRequest().getPath());

        // This refresh gets the third reply, with the ad disabled, and the poll waits until the
        // type is cleared.
        SplashAdBean.refreshStartAdvertisement(provider, mapApi, "app", "start", app);
        for (int i = 0; i < 200 && SplashAdBean.type() != null; i++) {
            Thread.sleep(100);
        }
        assertEquals(null, SplashAdBean.url());
        // The stored duration falls back to 0 once the ad is cleared.
        assertEquals(0, SplashAdBean.duration());
    }
}
