/*
 * Drives the message centre end to end under Robolectric. A web page's bridge call opens
 * MsgCenterActivity, whose service numbers and push history come from a MessageServer and whose
 * login comes from a SignInServer, both answered by one MockWebServer. start wires these servers,
 * the RestBean base URL, the login API and inline Rx schedulers, logs in and binds WebService, and
 * stop undoes the service, schedulers and server. Each request is logged as "path query" in a
 * thread-safe list so tests can check what was sent.
 */
package com.drarezo.msg_center;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.branoro.activity.ModuleWebActivity;
import com.branoro.ccs.R;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.BuildConfig;
import com.branoro.liteavlib.LiveAVActivity;
import com.branoro.serviceno.info.ServicePushInfo;
import com.branoro.web.WebService;
import com.drarezo.msg_center.adapter.CcsNotificationListAdapter;
import com.drarezo.http.StandIn;
import com.drarezo.msg_center.rest.RestBean;
import com.drarezo.msg_center.server.MessageServer;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.server.SignInServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import org.apache.cordova.engine.SystemWebViewEngine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message centre as a page opens it, against a message server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class MsgCenterActivityTest {

    /**
     * Each row is {pushId, sourceType, raw JSON fragment for the message}, and each push drives a
     * different open path. Push 0 has openType 0, push 1 has a sourceType and a liveId, push 2 has
     * a router extra and a widget identifier, and push 3 has a jump URL.
     */
    private static final String[][] PUSHES = {{"0", "", "\"openType\":0"},
            {"1", "MideaLiveStream", "\"extras\":\"{\\\"liveId\\\":\\\"L9\\\"}\""},
            {"2", "", "\"extras\":\"{\\\"router\\\":\\\"detail\\\",\\\"id\\\":\\\"7\\\"}\",\"mc_widget_identifier\":\"com.test.mod\""},
            {"3", "", "\"jumpUrl\":\"https://pages.example/a\""}};

    private final MockWebServer server = new MockWebServer();
    /**
     * Copy-on-write because the server's dispatcher thread appends while the test thread reads.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private Application app;
    private ServiceController<WebService> service;

    /**
     * Builds one push JSON with a single message titled "T" + pushId and openType 1. message is
     * spliced in raw after createTime, so it must be JSON members without a leading comma.
     */
    static String push(String pushId, boolean read, String sourceType, String message) {
        return "{\"pushId\":\"" + pushId + "\",\"isRead\":" + read + ",\"sourceType\":\"" + sourceType + "\",\"msgList\":[{\"title\":\"T"
                + pushId + "\",\"openType\":1,\"createTime\":\"2020-01-02 08:30:00\"," + message + "}]}";
    }

    /** Points the app's message and auth settings at their servers on this machine (keeps the requests) and logs in. */
    public static ServiceController<WebService> start(MockWebServer server, List<String> requests) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MessageServer messages = new MessageServer(3);
        // For service 7 (HR) only push 0 is read, while service 442 (Policy) has all four read.
        // That leaves HR with 3 unread pushes, the badge asserted in the first test.
        for (int sid : new int[]{7, 442}) {
            messages.service(sid, sid == 7 ? "HR" : "Policy");
            for (String[] push : PUSHES) {
                messages.push(sid, push(push[0], sid != 7 || "0".equals(push[0]), push[1], push[2]));
            }
        }
        SignInServer signIn = new SignInServer("alice", "pw", "u1").dept("IT");
        // One dispatcher serves both APIs. Each request is logged, then paths under /muc/ go to
        // the sign-in server and every other path goes to the message server.
        server.setDispatcher(new StandIn(r -> {
            String path = r.getRequestUrl().encodedPath();
            requests.add(path + " " + r.getRequestUrl().query());
            return path.startsWith("/muc/") ? signIn.handle(path, StandIn.body(r)) : messages.handle(r.getRequestUrl());
        }));
        server.start();
        RestBean.baseUrl = server.url("/").toString();
        // Clearing RestBean's static mClient by reflection makes the next request build a client
        // for the base URL set above.
        Field client = RestBean.class.getDeclaredField("mClient");
        client.setAccessible(true);
        client.set(null, null);
        BuildConfig.MUC_API = server.url("/muc/").toString();
        // Trampoline schedulers run io and main-thread work inline on the calling thread.
        // Responses are therefore handled before the next statement, and the tests need no
        // waiting.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // The blocking login stores the access token that message requests append, which the first
        // test checks.
        MucSdk.getInstance().pwdLogin("alice", "pw").blockingFirst();
        ServiceController<WebService> service = Robolectric.buildService(WebService.class).create();
        // The shadow application hands anyone binding WebService this service's own binder, so
        // pages that bind it get a live service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebService.class), service.get().onBind(null));
        return service;
    }

    public static void stop(MockWebServer server, ServiceController<WebService> service) throws Exception {
        service.destroy();
        // The Rx plugins are reset so the trampoline scheduling set in start does not reach other
        // test classes.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        server.shutdown();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = start(server, requests);
    }

    @After
    public void tearDown() throws Exception {
        stop(server, service);
    }

    private static void layout(View view) {
        // A fixed 1080x4000 measure and layout makes the RecyclerView create and bind its child
        // rows. Without this layout pass, getChildAt would return null.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /** What a page's cordova.exec does: the call through the web container's bridge; the page's answer. */
    public static String exec(ModuleWebActivity page, String plugin, String action, String args) {
        WebView webView = page.getWebView();
        ((SystemWebViewEngine.Bridge) shadowOf(webView).getJavascriptInterface(SystemWebViewEngine.BRIDGE_NAME))
                .exec(plugin, action, "C1", args);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private boolean sent(String prefix) {
        // Prefix match against entries logged as "path query".
        return requests.stream().anyMatch(r -> r.startsWith(prefix));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aPageOpensTheMessageCentreWhichListsTheServiceNumbers() {
        ModuleWebActivity page = Robolectric.buildActivity(ModuleWebActivity.class,
                new Intent().putExtra(WebHelper.URL_EXTRA, "http://localhost/page.html")).setup().get();
        // Idling lets the web container and its plugins finish starting before exec is called.
        shadowOf(Looper.getMainLooper()).idle();
        exec(page, "MideaMessageCenter", "showMessageCenter", "[]");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MsgCenterActivity.class.getName(), started.getComponent().getClassName());
        // Tested as a bit mask because the intent may carry other flags as well.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        MsgCenterActivity centre = Robolectric.buildActivity(MsgCenterActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = centre.findViewById(R.id.msg_center_list);
        layout(list);
        // The first row is HR, with 3 unread pushes, and its content shows the newest title, T3.
        assertEquals("HR", text(list.getChildAt(0), R.id.title));
        assertEquals("3", text(list.getChildAt(0), R.id.badge));
        assertEquals("T3", text(list.getChildAt(0), R.id.content));
        assertTrue(requests.toString(), sent("/mpm/v5/app/notify/getUnreadMsgSummary showAll=true&appKey=YOUR_APP_KEY&locale="));
        // The most recent request ends its query with the access token from the login in start.
        assertTrue(requests.toString(), requests.get(requests.size() - 1).endsWith("&accessToken=" + MucSdk.accessToken()));
    }

    @Test
    public void aServiceNumbersHistoryPagesKeepsReadMarksAndOpensItsNotifications() {
        MsgCenterActivity centre = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView services = centre.findViewById(R.id.msg_center_list);
        layout(services);
        // Clicking the HR row opens its history fragment in msg_center_container and sets the
        // toolbar title.
        services.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("HR", ((TextView) centre.findViewById(R.id.mc_toolbar_title)).getText().toString());
        View history = centre.getSupportFragmentManager().findFragmentById(R.id.msg_center_container).getView();
        RecyclerView list = ((PullToRefreshRecyclerView) history.findViewById(R.id.refresh_layout)).getRefreshableView();
        layout(list);
        CcsNotificationListAdapter adapter = (CcsNotificationListAdapter) list.getAdapter();
        // The adapter holds 4 items after two history pages (pageNum 1 and 2). confirmReceived is
        // then sent with lastId=3, and that confirmation triggers another summary request.
        assertEquals(4, adapter.getItemCount());
        assertTrue(requests.toString(), sent("/mpm/v5/app/notify/getPushHistory sid=7&endPushId=&pageNum=1&"));
        assertTrue(requests.toString(), sent("/mpm/v5/app/notify/getPushHistory sid=7&endPushId=&pageNum=2&"));
        assertTrue(requests.toString(), sent("/mpm/v5/app/push/confirmReceived sid=7&lastId=3&"));
        // the confirmation refreshes the service numbers
        assertTrue(requests.stream().filter(r -> r.contains("getUnreadMsgSummary")).count() >= 2);

        // Row 0 is push 3 and opens its jumpUrl in the web activity. Row 1 is push 2, whose router
        // "detail" and id "7" become the content "detail?id=7" for module com.test.mod.
        list.getChildAt(0).findViewById(R.id.item_layout).performClick();
        assertEquals("https://pages.example/a", shadowOf(app).getNextStartedActivity().getStringExtra(WebHelper.URL_EXTRA));
        list.getChildAt(1).findViewById(R.id.item_layout).performClick();
        Intent module = shadowOf(app).getNextStartedActivity();
        assertEquals("com.test.mod", module.getStringExtra(WebHelper.IDENTIFIER_EXTRA));
        assertEquals("detail?id=7", module.getStringExtra(WebHelper.CONTENT_EXTRA));

        // The refreshed list is shorter than the two-page one and carries the read marks the
        // server now reports.
        history.findViewById(R.id.refresh).performClick();
        List<ServicePushInfo> reloaded = adapter.getData();
        assertEquals(3, reloaded.size());
        assertEquals("[true, true, false]", "[" + reloaded.get(0).isRead() + ", " + reloaded.get(1).isRead() + ", "
                + reloaded.get(2).isRead() + "]");

        layout(list);
        // After the refresh, row 2 holds the push with a liveId. Opening it starts LiveAVActivity
        // with liveId "L9" and channel "ccs".
        list.getChildAt(2).findViewById(R.id.item_layout).performClick();
        Intent room = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveAVActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("L9", room.getStringExtra("liveId"));
        assertEquals("ccs", room.getStringExtra("channel"));

        shadowOf(Looper.getMainLooper()).idle();
        // With no active network, the refresh shows the empty-network layout.
        shadowOf((ConnectivityManager) centre.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        history.findViewById(R.id.refresh).performClick();
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty_net_layout).getVisibility());
    }

    @Test
    public void aRowReusedForAPushWithoutMessagesShowsAndOpensNothingOfTheLastOne() {
        // createTime is parsed with this pattern.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        ServicePushInfo full = gson.fromJson("{\"msgList\":[{\"title\":\"Pay day\",\"createTime\":\"2024-01-01 10:00:00\"}]}", ServicePushInfo.class);
        ServicePushInfo empty = gson.fromJson("{\"msgList\":[]}", ServicePushInfo.class);
        CcsNotificationListAdapter adapter = new CcsNotificationListAdapter();
        adapter.setData(new ArrayList<>(Arrays.asList(full, empty)));
        List<ServicePushInfo> opened = new ArrayList<>();
        adapter.setOnItemClickListener((push, message, read) -> opened.add(push));
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        // One holder is bound to the full push and then rebound to the empty one, as a recycled
        // row would be.
        CcsNotificationListAdapter.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("Pay day", text(row.itemView, R.id.title));
        adapter.onBindViewHolder(row, 1);
        // Rebinding to a push with an empty msgList clears the title, and the click reaches no
        // listener, so neither text nor target from the previous push survives.
        assertEquals("", text(row.itemView, R.id.title));
        row.itemView.findViewById(R.id.item_layout).performClick();
        assertTrue(opened.isEmpty());
    }
}
