/*
 * Robolectric tests for ServiceBean and ServiceNoBean. A MockWebServer dispatches each request to
 * a ServiceNoServer, and ServiceDao and ServicePushDao read back what was stored. setUp makes
 * RxJava's io and main schedulers trampolines so most calls finish before they return. It also
 * resets ServiceBean's static singleton and sidMap by reflection, then registers the test on
 * EventBus to record every event. Each test stores data, calls the beans, and checks requests,
 * stored rows, events, toasts, dialogs and started activities.
 */
package com.branoro.serviceno.bean;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.branoro.bean.ServiceNoBean;
import com.branoro.commonui.util.WebHelper;
import com.branoro.serviceno.SNSDK;
import com.branoro.serviceno.dao.ServiceDao;
import com.branoro.serviceno.dao.ServicePushDao;
import com.branoro.serviceno.dao.db.ServiceDatabaseHelper;
import com.branoro.serviceno.event.ReadTodoMsgEvent;
import com.branoro.serviceno.event.ServiceDisableEvent;
import com.branoro.serviceno.event.ServiceMessageChangeEvent;
import com.branoro.serviceno.event.ServiceRecModeChangeRequestEvent;
import com.branoro.serviceno.event.ServiceSavePushEvent;
import com.branoro.serviceno.event.ServiceSubscribeChangeEvent;
import com.branoro.serviceno.event.SubscribeRefreshFailEvent;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.branoro.serviceno.server.ServiceNoServer;
import com.drarezo.http.StandIn;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.start.bean.PushMessage;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ServiceBean's service numbers against a service-number server on this machine, and ServiceNoBean's pushes. */
@RunWith(RobolectricTestRunner.class)
public class ServiceBeanTest {

    private final MockWebServer server = new MockWebServer();
    private final ServiceNoServer sn = new ServiceNoServer();
    /**
     * While true, the dispatcher's function returns null instead of asking sn. Tests use this to
     * reach the failure paths: a SubscribeRefreshFailEvent, or a result code of -100.
     */
    private boolean down;
    /**
     * Every EventBus event posted while the test is registered, in posting order.
     */
    private final List<Object> events = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The flag is read on each request, so switching it in the middle of a test affects the
        // next request.
        server.setDispatcher(new StandIn(r -> down ? null : sn.handle(r.getRequestUrl())));
        server.start();
        // "KEY" must come back as the appKey query parameter and as base_appkey in opened article
        // URLs. The pages URL is the base those article URLs are built on.
        SNSDK.init("KEY", server.url("/sn").toString(), "https://pages.example/detail.html");
        // Trampoline schedulers run io and main-thread work on the calling thread, so a request
        // and its storing finish before the next assertion.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // The singleton is static and outlives a test in the same JVM. The old instance is
        // unregistered so it stops taking events, then cleared so getInstance builds a new one.
        Field instance = ServiceBean.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            EventBus.getDefault().unregister(instance.get(null));
            instance.set(null, null);
        }
        // The static sidMap is emptied so names cached by an earlier test cannot answer
        // getServiceNoName.
        Field sidMap = ServiceBean.class.getDeclaredField("sidMap");
        sidMap.setAccessible(true);
        ((Map<?, ?>) sidMap.get(null)).clear();
        ServiceBean.getInstance();
        // Registered after the fresh singleton exists, so events from the test body land in
        // events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        // doLogout empties the service store, as the last test shows, so the next test starts with
        // no stored services.
        ServiceBean.doLogout();
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        server.shutdown();
    }

    /**
     * With EventBus's default event inheritance, an Object parameter receives every posted event
     * type.
     */
    @Subscribe
    public void on(Object event) {
        events.add(event);
    }

    private static ServiceInfo service(int sid, String title) {
        ServiceInfo info = new ServiceInfo();
        info.setSid(sid);
        info.setTitle(title);
        return info;
    }

    /**
     * Returns the recorded events of one type, cast to it, in posting order.
     */
    private <T> List<T> events(Class<T> type) {
        return events.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    /**
     * Polls up to 400 times with 50 ms sleeps, about 20 s in all. It then asserts once more, so a
     * timeout fails on the condition's last value. Used where the result arrives after the call
     * returns.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    @Test
    public void reloadStoresTheServicesWithPinyinLettersAndNamesThem() throws Exception {
        sn.put("{\"sid\":7,\"title\":\"服务\"}", true);
        sn.put("{\"sid\":8,\"title\":\"Mail\"}", true);
        ServiceBean.getInstance().loadService();

        RecordedRequest request = server.takeRequest();
        assertEquals("/sn/subscribe/list", request.getRequestUrl().encodedPath());
        assertEquals("KEY", request.getRequestUrl().queryParameter("appKey"));
        assertTrue(request.getRequestUrl().queryParameterNames().contains("locale"));
        // The Chinese title is stored with its pinyin letters in upper case. The Latin titles in
        // other tests come back as themselves upper-cased, such as NEWS and BUS.
        assertEquals("FUWU", new ServiceDao(app).queryForSid(7).getLetter());
        assertEquals(ServiceSubscribeChangeEvent.Action.REFRESH, events(ServiceSubscribeChangeEvent.class).get(0).getAction());
        assertEquals("服务", ServiceBean.getInstance().getServiceNoName(7, "fallback"));
        // Sid 9 was never loaded, so the given fallback name is returned.
        assertEquals("fallback", ServiceBean.getInstance().getServiceNoName(9, "fallback"));

        // A failed reload posts one SubscribeRefreshFailEvent and leaves both stored services in
        // place.
        down = true;
        ServiceBean.getInstance().loadService();
        assertEquals(1, events(SubscribeRefreshFailEvent.class).size());
        assertEquals(2, new ServiceDao(app).getDao().countOf());
    }

    @Test
    public void subscribingAndUnsubscribingChangeTheServerAndTheStore() throws Exception {
        boolean[] ran = {false};
        sn.put("{\"sid\":5,\"title\":\"News\"}", false);
        ServiceBean.getInstance().addSubscribe(service(5, "News"), () -> ran[0] = true);
        // The main looper is run so the work posted to it, such as the callback and toast, takes
        // place before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Everything from the first "&" is dropped, so only the sid parameter is compared.
        assertEquals("/sn/subscribe/add?sid=5", server.takeRequest().getPath().replaceAll("&.*", ""));
        assertEquals("NEWS", new ServiceDao(app).queryForSid(5).getLetter());
        assertTrue(ran[0]);
        assertEquals("5", events(ServiceSubscribeChangeEvent.class).get(0).getServiceId());
        assertEquals("Subscribed", ShadowToast.getTextOfLatestToast());

        // A stored push for sid 5 lets the test see delSubscribe remove it: queryLatestPushInfo
        // then returns null.
        ServiceBean.getInstance().saveText(5, false, "hello");
        ServiceBean.getInstance().delSubscribe(new ServiceDao(app).queryForSid(5));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("/sn/subscribe/del?sid=5", server.takeRequest().getPath().replaceAll("&.*", ""));
        assertNull(new ServiceDao(app).queryForSid(5));
        assertNull(ServiceBean.getInstance().queryLatestPushInfo(5));
        // Unsubscribing also asks for recommendation mode 0, and the DELETE change is the second
        // subscribe event after the first test's add.
        assertEquals(0, events(ServiceRecModeChangeRequestEvent.class).get(0).getMode());
        assertEquals(ServiceSubscribeChangeEvent.Action.DELETE, events(ServiceSubscribeChangeEvent.class).get(1).getAction());
        assertEquals("Unsubscribed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnsubscribeTheServerRefusesShowsItsMessageAndKeepsTheService() throws Exception {
        // A FragmentActivity is started before the refused unsubscribe, whose message is then read
        // from the latest dialog.
        Robolectric.buildActivity(FragmentActivity.class).setup();
        new ServiceDao(app).insert(service(6, "Pay"));
        // Sid 6 is mandatory on the server, so the unsubscribe is refused. The dialog shows the
        // server's message, the store keeps "Pay", and no subscribe change event is posted.
        sn.put("{\"sid\":6,\"title\":\"Pay\",\"mandatory\":true}", true);
        ServiceBean.getInstance().delSubscribe(service(6, "Pay"));
        shadowOf(Looper.getMainLooper()).idle();

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("This service cannot be left", message.getText().toString());
        assertEquals("Pay", new ServiceDao(app).queryForSid(6).getTitle());
        assertTrue(events(ServiceSubscribeChangeEvent.class).isEmpty());
    }

    @Test
    public void welcomeSavesTheServersTextOrElseTheGivenOne() throws Exception {
        ServiceInfo info = service(4, "HR");
        new ServiceDao(app).insert(info);
        sn.put("{\"sid\":4,\"title\":\"HR\",\"welcome\":\"Welcome aboard\"}", true);
        // The request carries uid then sid before appKey. The server's welcome text becomes the
        // latest push for sid 4.
        ServiceBean.getInstance().welcome("u1", 4, info, "Hello");
        assertEquals("uid=u1&sid=4", server.takeRequest().getRequestUrl().query().replaceAll("&appKey.*", ""));
        assertEquals("Welcome aboard", ServiceBean.getInstance().queryLatestPushInfo(4).getContent());

        // A welcome of only spaces counts as missing, so the caller's "Hello" is saved instead.
        // Each of the two welcomes posts one ServiceMessageChangeEvent.
        sn.put("{\"sid\":4,\"title\":\"HR\",\"welcome\":\"  \"}", true);
        ServiceBean.getInstance().welcome("u1", 4, info, "Hello");
        assertEquals("Hello", ServiceBean.getInstance().queryLatestPushInfo(4).getContent());
        assertEquals(2, events(ServiceMessageChangeEvent.class).size());
    }

    @Test
    public void lookupsAnswerFromTheServerAndTheStore() throws Exception {
        new ServiceDao(app).insert(service(3, "Old"));
        List<Object> answers = new ArrayList<>();
        sn.put("{\"sid\":3,\"title\":\"New\"}", true);
        sn.put("{\"sid\":11,\"title\":\"Mail\"}", false);
        // With the server up, the answer is the server's title "New", and the stored "Old" is
        // overwritten. With it down, info is null and the result code is -100.
        ServiceBean.getInstance().fetchSubscribe(3, (info, result) -> answers.add(info.getTitle()), false);
        down = true;
        ServiceBean.getInstance().fetchSubscribe(3, (info, result) -> answers.add(info == null ? result.getCode() : info), false);

        assertEquals("[New, -100]", answers.toString());
        // The local lookups and the id list now read the updated row.
        assertEquals("New", ServiceBean.getInstance().fetchSubscribeLocal(3).getTitle());
        assertEquals("New", ServiceBean.getInstance().getServiceNo(3).getTitle());
        assertEquals(3, ServiceBean.getInstance().getAllServiceNoIds().get(0).getSid());

        down = false;
        // MockWebServer records every request, including those answered while down. The two
        // takeRequest calls therefore discard the two fetches, and the third is the name search.
        assertEquals(11, ServiceBean.getInstance().getServiceForName("mail", 1, 20).blockingFirst().getData().getList().get(0).getSid());
        server.takeRequest();
        server.takeRequest();
        assertEquals("name=mail&pageIndex=1&pageSize=20", server.takeRequest().getRequestUrl().query().replaceAll("&appKey.*", ""));
    }

    @Test
    public void aPushIsStoredOnceWithItsMessagesPerLanguage() throws Exception {
        ServiceInfo info = service(2, "IT");
        new ServiceDao(app).insert(info);
        // Both saves use pushId "p1". The second is ignored: one ServiceSavePushEvent and one
        // stored row.
        String json = "{\"pushId\":\"p1\",\"msgList\":[{\"title\":\"zh\"}],\"enMsgList\":[{\"title\":\"en\"},{\"title\":\"en2\"}]}";
        ServiceBean.getInstance().savePush(new Gson().fromJson(json, ServicePushInfo.class), info);
        ServiceBean.getInstance().savePush(new Gson().fromJson(json, ServicePushInfo.class), info);

        assertEquals(1, events(ServiceSavePushEvent.class).size());
        assertEquals(1, new ServicePushDao(app).getDao().countOf());
        ServicePushInfo stored = ServiceBean.getInstance().queryLatestPushInfo(2);
        // Classifying the stored row restores the lists per language: one zh message, two en
        // messages, and no jp list since none was sent.
        ServiceBean.classifyServiceMessageInfo(stored);
        assertEquals("zh", stored.getMsgList().get(0).getTitle());
        assertEquals(2, stored.getEnMsgList().size());
        assertNull(stored.getJpMsgList());
        // An empty push for sid 2 still carries the stored service as its subscribe.
        assertEquals("IT", ServiceBean.getInstance().createEmptyPushInfo(2).getSubscribe().getTitle());
    }

    @Test
    public void toDoCountsFollowTheReadState() throws Exception {
        ServiceInfo info = service(3, "Flow");
        new ServiceDao(app).insert(info);
        // "local_todo" and "emailnotify" count as to-dos and "text" does not, giving 2 unread. The
        // ids take the form "service_no_<sid>", and "service_no_x" matches no stored service, so
        // it adds nothing.
        String[][] pushes = {{"11", "local_todo"}, {"12", "emailnotify"}, {"13", "text"}};
        for (String[] p : pushes) {
            ServicePushInfo push = new ServicePushInfo();
            push.setPushId(p[0]);
            push.setPushType(p[1]);
            ServiceBean.getInstance().savePush(push, info);
        }
        assertEquals(2, ServiceBean.getInstance().getTodoUnread("service_no_3", "service_no_x"));

        // Marking push 11 read posts a ReadTodoMsgEvent for 11 and drops the count to 1. Marking
        // it unread brings it back to 2.
        ServiceBean.getInstance().readTodoMsg(11, true);
        assertEquals(11, events(ReadTodoMsgEvent.class).get(0).getPushId());
        assertEquals(1, ServiceBean.getInstance().getTodoUnread("service_no_3"));
        ServiceBean.getInstance().readTodoMsg(11, false);
        assertEquals(2, ServiceBean.getInstance().getTodoUnread("service_no_3"));
        // Push id 0 belongs to no stored push, and the call returns 0.
        assertEquals(0, ServiceBean.updateReadState(0, true));
    }

    @Test
    public void anImPushIsStoredAndItsUnknownServiceLearned() throws Exception {
        IMMessage message = new IMMessage();
        // The body's data field is itself a JSON string. Its content "c", pushTime and msgList
        // become the stored push for sid 21.
        message.setBody("{\"sid\":21,\"pushId\":\"900\",\"msgType\":\"text\",\"data\":\"{\\\"content\\\":\\\"c\\\","
                + "\\\"pushTime\\\":\\\"2020-01-02 08:30:00\\\",\\\"msgList\\\":[{\\\"title\\\":\\\"t\\\"}]}\"}");
        // Sid 21 is not stored locally. sn knows it as "Bus", and the service is looked up and
        // stored after savePushByIM has returned, hence await.
        sn.put("{\"sid\":21,\"title\":\"Bus\"}", false);
        ServiceNoBean.savePushByIM(message);

        assertEquals("c", ServiceBean.getInstance().queryLatestPushInfo(21).getContent());
        await(() -> new ServiceDao(app).queryForSid(21) != null);
        assertEquals("BUS", new ServiceDao(app).queryForSid(21).getLetter());

        ServiceInfo disabled = service(21, "Bus");
        disabled.setIsBlock(1);
        // A ServiceDisableEvent with isBlock 1 marks the stored copy of sid 21 as blocked.
        EventBus.getDefault().post(new ServiceDisableEvent(disabled));
        await(() -> new ServiceDao(app).queryForSid(21).getIsBlock() == 1);
    }

    @Test
    public void openingAServiceMessageRoutesByItsKind() throws Exception {
        IMMessage article = new IMMessage();
        // An article message (msgType 1, msgId 77) opens the detail page. The URL carries id,
        // base_appkey, sid, pushId and snoVersion v4.
        article.setBody("{\"sid\":9,\"pushId\":\"5\",\"data\":{\"msgList\":[{\"msgType\":1,\"msgId\":77,\"pushId\":5}]}}");
        ServiceNoBean.openServicePush(article);
        Intent web = shadowOf(app).getNextStartedActivity();
        String url = web.getStringExtra(WebHelper.URL_EXTRA);
        assertTrue(url, url.startsWith("https://pages.example/detail.html?"));
        assertTrue(url, url.contains("id=77") && url.contains("base_appkey=KEY") && url.contains("sid=9")
                && url.contains("pushId=5") && url.contains("snoVersion=v4"));

        IMMessage live = new IMMessage();
        // A live-stream source whose extras hold liveId "L1" starts the LiveAVActivity action with
        // that liveId.
        live.setBody("{\"sid\":9,\"data\":{\"sourceType\":\"MideaLiveStream\",\"msgList\":[{\"extras\":\"{\\\"liveId\\\":\\\"L1\\\"}\"}]}}");
        ServiceNoBean.openServicePush(live);
        Intent room = shadowOf(app).getNextStartedActivity();
        assertEquals("com.branoro.ccs.LiveAVActivity", room.getAction());
        assertEquals("L1", room.getStringExtra("liveId"));

        // The push's extras is a JSON string. transform turns it into a ServicePushInfo whose
        // service title comes from the push title.
        PushMessage push = new Gson().fromJson("{\"title\":\"Meet\",\"extras\":\"{\\\"sid\\\":9,\\\"data\\\":{\\\"msgList\\\":"
                + "[{\\\"mc_widget_identifier\\\":\\\"com.branoro.mission.videoConference\\\"}]}}\"}", PushMessage.class);
        ServicePushInfo info = ServiceNoBean.transform(push);
        assertEquals("Meet", info.getSubscribe().getTitle());
        // A message tagged with the video-conference widget identifier opens
        // VideoConferenceActivity.
        EventBus.getDefault().post(new com.branoro.serviceno.event.ServiceOpenContentEvent(info.getMsgList().get(0), info.getSubscribe()));
        assertEquals("com.branoro.videoconference.activity.VideoConferenceActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A message whose service is unknown opens too, with the sid that the message carries.
        ServiceMessageInfo alone = new Gson().fromJson("{\"msgType\":1,\"msgId\":78,\"sid\":9}", ServiceMessageInfo.class);
        EventBus.getDefault().post(new com.branoro.serviceno.event.ServiceOpenContentEvent(alone, null));
        String opened = shadowOf(app).getNextStartedActivity().getStringExtra(WebHelper.URL_EXTRA);
        assertTrue(opened, opened.contains("id=78") && opened.contains("sid=9"));
    }

    @Test
    public void logoutEmptiesTheStoreAndClearingKeepsTheServices() throws Exception {
        new ServiceDao(app).insert(service(1, "A"));
        ServiceBean.getInstance().saveText(1, true, "x");
        // clearData removes the pushes but keeps the stored services.
        ServiceBean.getInstance().clearData();
        assertNull(ServiceBean.getInstance().queryLatestPushInfo(1));
        assertEquals("A", new ServiceDao(app).queryForSid(1).getTitle());

        ServiceBean.getInstance().saveText(1, true, "y");
        // doLogout empties both the service table and the push table.
        ServiceBean.doLogout();
        assertEquals(0, new ServiceDao(app).getDao().countOf());
        assertFalse(new ServicePushDao(app).getDao().countOf() > 0);
    }
}
