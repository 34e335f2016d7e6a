/*
 * Points Organization's host setting at a MockWebServer and checks UserDao lookups by uid and app
 * key. A user fetched once from the server is cached, so a second lookup makes no request. A
 * refused lookup returns null and caches nothing. tearDown calls redirect before shutting the
 * server down.
 */
package com.branoro.core.impl;

import android.content.Context;

import com.branoro.database.dao.UserDao;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class OrganizationTest {

    private final MockWebServer server = new MockWebServer();
    private Context context;

    @Before
    public void setUp() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the host is in place before any DAO is created.
        Organization.getInstance(context).config().edit().putString("host", server.url("/").toString()).commit();
    }

    @After
    public void tearDown() throws Exception {
        Organization.getInstance(context).redirect();
        server.shutdown();
    }

    @Test
    public void unknownUserIsFetchedFromServerOnceAndCached() throws Exception {
        // Only one reply is queued; the request count of 1 below shows the second lookup was
        // served without a request.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"uid\":\"u1\",\"appKey\":\"app\",\"cn\":\"Li Lei\"}}"));
        UserDao dao = OrgDaoFactory.getUserDao(context);

        assertEquals("Li Lei", dao.searchUserByUid("u1", "app", OrgRequestHeaderBuilder.min()).getCn());
        assertEquals("Li Lei", dao.searchUserByUid("u1", "app").getCn());

        assertEquals(1, server.getRequestCount());
        RecordedRequest request = server.takeRequest();
        // The uid is sent as empId and the app key as orgId; min() puts "min" in the HEADER_FIELDS
        // header.
        assertEquals("/org/user?empId=u1&orgId=app", request.getPath());
        assertEquals("min", request.getHeader(OrgRequestHeaderBuilder.HEADER_FIELDS));
    }

    @Test
    public void refusedLookupGivesNoUserAndCachesNothing() {
        // HTTP 200 with a body code of 404 counts as a refusal.
        server.enqueue(new MockResponse().setBody("{\"code\":404,\"msg\":\"no such user\"}"));
        UserDao dao = OrgDaoFactory.getUserDao(context);

        assertNull(dao.searchUserByUid("ghost", "app", OrgRequestHeaderBuilder.min()));
        // getUserFromCache reads only the cache, so null here shows the refusal was not stored.
        assertNull(dao.getUserFromCache("ghost", "app"));
    }
}
