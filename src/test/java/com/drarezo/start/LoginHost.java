package com.drarezo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;

import com.branoro.bean.ConfigBean;
import com.branoro.ccs.R;
import com.branoro.common.sdk.util.URL;
import com.branoro.connect.BuildConfig;
import com.drarezo.base.AppManager;
import com.drarezo.im.server.ImServer;
import com.drarezo.mam.server.AppServer;
import com.drarezo.mdm.server.DeviceServer;
import com.drarezo.msg_center.rest.RestBean;
import com.drarezo.msg_center.server.MessageServer;
import com.drarezo.muc.server.SignInServer;
import com.drarezo.util.McPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test host of the login and lock jobs: the sign-in, device-management, app-management, message and
 * IM stand-ins served on this machine (the app's server settings point at them), the launcher, and
 * waits for what a screen starts.
 */
public class LoginHost {
    public final MockWebServer web = new MockWebServer();
    public final SignInServer signIn = new SignInServer("alice", "secret1", "u1");
    public final DeviceServer devices = new DeviceServer();
    /** While set, a bind request finds the connection closed. */
    public volatile boolean bindUnreachable;
    public final AppServer apps = new AppServer();
    public final MessageServer messages = new MessageServer(10);
    public final ImServer im = new ImServer();
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    public LoginHost start() throws Exception {
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                String body = request.getBody().clone().readUtf8();
                WebSocketListener socket = im.socket(path);
                if (socket != null) {
                    return new MockResponse().withWebSocketUpgrade(socket);
                }
                if (bindUnreachable && path.contains("/deviceBind/bind")) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
                }
                byte[] file = apps.file(path);
                if (file != null) {
                    return new MockResponse().setBody(new Buffer().write(file));
                }
                String reply = path.startsWith("/im/") ? im.handle(request.getMethod(), path, body)
                        : path.startsWith("/muc/login") ? signIn.handle(path, body)
                        : path.startsWith("/mdm/") || path.contains("/dataErase/") ? devices.handle(path, body)
                        : path.startsWith("/mc/") ? messages.handle(request.getRequestUrl()) : apps.handle(path);
                return reply == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(reply);
            }
        });
        web.start();
        BuildConfig.MUC_API = web.url("/muc/").toString();
        BuildConfig.IM_API = web.url("/im/").toString();
        BuildConfig.MAM_API = web.url("/mam/").toString();
        BuildConfig.MDM_API = web.url("/mdm/").toString();
        RestBean.baseUrl = web.url("/").toString();
        McPreferences.Companion.getDefault().clear();
        // Screens of earlier tests stay on the process-wide stack; this test's app starts with none.
        java.lang.reflect.Field stack = AppManager.class.getDeclaredField("activityStack");
        stack.setAccessible(true);
        ((List<?>) stack.get(null)).clear();
        ConfigBean.getInstance().config("sys_version_code", URL.APP_BUILD);
        return this;
    }

    /** Ends the screens opened here (their login listeners go with them) and the server. */
    public void stop() throws Exception {
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        web.shutdown();
    }

    /** The manifest's MAIN/LAUNCHER activity, started as the launcher does. */
    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        return open(new Intent(main).setClassName(app, info.activityInfo.name));
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        return screen.setup().get();
    }

    /** Runs the main looper until the condition holds, up to 20 s; whether it held. */
    public static boolean await(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** The next activity that the screen (or, for the web container, the app) starts, up to 20 s. */
    public Intent next(Activity activity) throws Exception {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                || (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The path and body of the first request made to the path, "" if none came within a second. */
    public String requested(String path) throws Exception {
        for (RecordedRequest request; (request = web.takeRequest(1, TimeUnit.SECONDS)) != null; ) {
            if (request.getPath().startsWith(path)) {
                return request.getPath() + " " + request.getBody().clone().readUtf8();
            }
        }
        return "";
    }

    /** Fills the login form and taps login. */
    public static void typeAndLogin(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_username_et)).setText(user);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        login.findViewById(R.id.login).performClick();
    }
}
