/*
 * Runs the IM client against a LoginHost test server, pushes group notification messages to it,
 * and checks what the TeamListener hears and what gets stored. The IO scheduler is swapped for
 * trampoline; before each test the client is initialised, logged in as me and given the listener,
 * and afterwards all of it is undone in reverse. The tests cover three cases: a P2P join fetches
 * the team from the server without storing the message, a removal of me causes a quit while each
 * notice is posted and stored, and an accept marks only the matching team's application.
 */
package com.drarezo.im.core;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.manager.GroupManager;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.database.IUserHelper;
import com.drarezo.start.LoginHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImGroupNoticeTest {

    private final LoginHost host = new LoginHost();
    /**
     * Synchronized because listener callbacks may arrive on another thread while await polls the
     * list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final TeamListener listener = new TeamListener() {
        @Override
        public void p2pJoined(TeamInfo teamInfo, IMMessage message) {
            events.add("joined:" + teamInfo.getName());
        }

        @Override
        public void quit(String teamId, String from, String teamName, String nickInTeam) {
            events.add("quit:" + teamId);
        }

        @Override
        public void interceptPostNotice(IMMessage message) {
            events.add("post:" + message.getMid());
        }
    };

    @Before
    public void setUp() throws Exception {
        // Trampoline makes work scheduled on io() run on the subscribing thread right away.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        host.start();
        MIMClient.init(RuntimeEnvironment.getApplication());
        MIMClient.login("me", "app");
        MIMClient.listener(listener).register();
    }

    @After
    public void tearDown() throws Exception {
        // Removes the listener before disconnecting, undoing the register() from setUp.
        ImListeners.remove(listener);
        MIMClient.disconnect();
        host.stop();
        RxJavaPlugins.reset();
    }

    /**
     * Every notice comes from boss in session team_t1 as a group notification; the tests vary the
     * sub type, the body and, where needed, the sender.
     */
    private static IMMessage notice(String mid, MessageType.SubType subType, String body) {
        IMMessage message = new IMMessage();
        message.setMid(mid);
        message.setSId("team_t1");
        message.setFId("boss");
        message.setMessageType(MessageType.MESSAGE_NOTIFICATION_GROUP);
        message.setMessageSubType(subType);
        message.setBody(body);
        return message;
    }

    /** Pushes the message over the client's connection once it is open there. */
    private void push(IMMessage message) throws Exception {
        // Fails the test if LoginHost.await gives up before the push goes through.
        assertTrue(LoginHost.await(() -> host.im.push("me", message)));
    }

    @Test
    public void joinFetchesTeamFromServerAndStoresNoMessage() throws Exception {
        TeamInfo team = new TeamInfo();
        team.setTeam_id("t1");
        team.setName("Team One");
        // Created_at is given in seconds; the stored team is expected to hold 1600000000000, the
        // same instant in milliseconds.
        team.setCreated_at(1600000000L);
        host.im.putTeam(team);

        push(notice("m1", MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_P2P_JOINED, "{\"team_id\":\"t1\"}"));
        assertTrue(LoginHost.await(() -> !events.isEmpty()));

        assertEquals(Collections.singletonList("joined:Team One"), events);
        TeamInfo stored = GroupManager.get().getTeam("t1", DataFetchType.LOCAL);
        assertEquals("Team One", stored.getName());
        assertEquals(1600000000000L, stored.getCreated_at());
        // The join notice itself must not be stored as a message.
        assertNull(MessageManager.get().queryByMid("m1"));
    }

    @Test
    public void removalOfMeQuitsAndEachNoticeIsPostedOnce() throws Exception {
        TeamInfo team = new TeamInfo();
        team.setTeam_id("t2");
        // t2 is stored locally first, so the removal concerns a team the client already knows.
        IUserHelper.get().getTeamInfoDao().createOrUpdate(team);

        push(notice("m2", MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_REMOVED,
                "{\"from\":\"boss\",\"team_id\":\"t2\",\"teamname\":\"T2\",\"targets\":[\"me\"]}"));
        push(notice("m3", MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE,
                "{\"from\":\"zhang\",\"team_id\":\"t2\"}"));
        // Three events: one quit plus one post per notice; sorting removes any dependence on the
        // order the two pushes are handled.
        assertTrue(LoginHost.await(() -> events.size() == 3));

        Collections.sort(events);
        assertEquals(java.util.Arrays.asList("post:m2", "post:m3", "quit:t2"), events);
        assertNotNull(MessageManager.get().queryByMid("m2"));
        assertNotNull(MessageManager.get().queryByMid("m3"));
    }

    private static String applyResult(String mid) {
        try {
            IMMessage apply = MessageManager.get().queryByMid(mid);
            // Returns null for a message not stored yet or when the lookup throws, so await can
            // keep polling.
            return apply == null ? null : apply.getLocalExtValue("applyTeamResult");
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void passingAnApplicationMarksOnlyThatTeamsApplication() throws Exception {
        push(notice("m4", MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE, "{\"from\":\"boss\",\"team_id\":\"t2\"}"));
        push(notice("m5", MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE, "{\"from\":\"boss\",\"team_id\":\"t22\"}"));
        // Waits for both apply notices to be posted, two events, before the accept goes out.
        assertTrue(LoginHost.await(() -> events.size() == 2));
        IMMessage pass = notice("m6", MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_ACCEPT_INVITE, "{\"from\":\"boss\",\"team_id\":\"t2\"}");
        // The accept comes from manager rather than boss.
        pass.setFId("manager");
        push(pass);
        // Accepting for t2 sets applyTeamResult to 2 on m4 only; m5 for t22 stays without a value,
        // even though t2 is a prefix of t22.
        assertTrue(LoginHost.await(() -> "2".equals(applyResult("m4"))));
        assertNull(applyResult("m5"));
    }
}
