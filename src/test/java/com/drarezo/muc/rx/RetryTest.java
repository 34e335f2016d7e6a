/*
 * Tests the Retry transformer on a request built by HttpClientFactory, with one MockWebServer
 * answering both the login path under /muc/ and the data path under /app/. setUp logs in once with
 * token t1 and takes that request off the server. Each test then queues replies in the order the
 * flow sends its requests: data, login, data again. A 401 is expected to trigger one new login and
 * one resend, while a second 401 and other errors end the request.
 */
package com.drarezo.muc.rx;

import com.branoro.connect.BuildConfig;
import com.drarezo.http.core.HttpClientFactory;
import com.drarezo.http.error.AccessTokenExpiredException;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;
import com.drarezo.muc.api.MucSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.http.GET;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Retry: a request refused for its token is sent again after one new login. */
@RunWith(RobolectricTestRunner.class)
public class RetryTest {

    /**
     * This is a minimal Retrofit interface. Its path resolves under /app/, so the recorded paths
     * separate data requests from login requests.
     */
    interface Api {
        @GET("data")
        Observable<Result<String>> data();
    }

    private final MockWebServer server = new MockWebServer();
    private Api api;

    @Before
    public void setUp() throws Exception {
        server.start();
        BuildConfig.MUC_API = server.url("/muc/").toString();
        server.enqueue(login("t1"));
        MucSdk.getInstance().pwdLogin("alice", "secret").blockingFirst();
        // This drops the setUp login from the recorded requests, so each test's first takeRequest
        // is the data request.
        server.takeRequest();
        api = new HttpClientFactory.Builder().url(server.url("/app/").toString()).build(Api.class);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static MockResponse login(String token) {
        return new MockResponse().setBody("{\"code\":0,\"data\":{\"accessToken\":\"" + token + "\",\"userInfo\":{\"uid\":\"u1\"}}}");
    }

    /**
     * subscribeOn moves the request, and any new login it triggers, onto the io scheduler. await
     * then blocks until the stream ends, so the assertions see the final state.
     */
    private TestObserver<Result<String>> request() throws InterruptedException {
        return api.data().subscribeOn(Schedulers.io()).compose(new Retry<>()).test().await();
    }

    @Test
    public void expiredTokenLogsInAgainAndSendsTheRequestAgain() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(401));
        server.enqueue(login("t2"));
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":\"ok\"}"));
        TestObserver<Result<String>> test = request();
        test.assertNoErrors();
        assertEquals("ok", test.values().get(0).getData());
        assertEquals("/app/data", server.takeRequest().getPath());
        assertEquals("/muc/login", server.takeRequest().getPath());
        assertEquals("/app/data", server.takeRequest().getPath());
        assertEquals("t2", MucSdk.accessToken());
    }

    @Test
    public void aSecondRefusalEndsTheRequestWithItsError() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(401));
        server.enqueue(login("t2"));
        server.enqueue(new MockResponse().setResponseCode(401));
        request().assertError(AccessTokenExpiredException.class);
        // getRequestCount includes the setUp login, so one is subtracted. Data, login and data
        // again make 3.
        assertEquals(3, server.getRequestCount() - 1);
    }

    @Test
    public void otherErrorsEndTheRequestWithoutALogin() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        TestObserver<Result<String>> test = request();
        test.assertError(McHttpException.class);
        assertEquals(500, ((McHttpException) test.errors().get(0)).getErrorCode());
        assertTrue(!(test.errors().get(0) instanceof AccessTokenExpiredException));
        // Here the count is 1: only the data request was sent, and no login followed the 500.
        assertEquals(1, server.getRequestCount() - 1);
    }
}
