/*
 * Robolectric tests for GroupUtil's group notification texts. getNotice turns a notification's
 * subtype and JSON body into one sentence, or "[Unsupported message]" when the body is not JSON.
 * prepareForNotice must run first when a nickname is empty. It asks the organization server for
 * the user and writes the found name into the body. That server is an OrgServer served by StandIn,
 * whose address is written into the Organization client's config.
 */
package com.branoro.utils;

import android.content.Context;

import com.branoro.core.impl.Organization;
import com.branoro.model.OrganizationUser;
import com.branoro.orgserver.OrgServer;
import com.drarezo.http.StandIn;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GroupUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a group notification message with the given subtype and raw body.
     */
    private static IMMessage notice(MessageType.SubType type, String body) {
        IMMessage message = new IMMessage();
        message.setMessageType(MessageType.MESSAGE_NOTIFICATION_GROUP);
        message.setMessageSubType(type);
        message.setBody(body);
        return message;
    }

    @Test
    public void groupNoticeTextTakesMissingNicknamesFromTheOrganizationServer() {
        OrganizationUser user = new OrganizationUser();
        user.setUid("gu_removed");
        user.setAppKey("app");
        user.setCn("Li Lei");
        // The organization server knows a single user, gu_removed of app "app", named "Li Lei".
        OrgServer org = new OrgServer();
        org.putUser(user);
        // the organization client stays across tests: point it at the server stand-in again
        Organization.getInstance(context).config().edit().putString("host", StandIn.serve(r -> org.handle(r.getRequestUrl(), StandIn.body(r)), "/")).commit();
        IMMessage removed = notice(MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_REMOVED,
                "{\"from\":\"gu_removed\",\"fApp\":\"app\",\"nick_in_team\":\"\",\"reason\":1}");

        // nick_in_team is empty, so the name is fetched for gu_removed and written into the
        // message body itself, where getNotice then reads it.
        GroupUtil.prepareForNotice(context, removed);

        assertTrue(removed.getBody().contains("\"nick_in_team\":\"Li Lei\""));
        assertEquals("Li Lei was removed from the group", GroupUtil.getNotice(context, removed));
    }

    @Test
    public void noticeTextsFollowTheirSubtypes() {
        assertEquals("Ann left the group", GroupUtil.getNotice(context, notice(MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_P2P_LEAVED,
                "{\"from\":\"gu_ann\",\"fApp\":\"app\",\"nick_in_team\":\"Ann\"}")));
        // Several joiners take their names from nick_in_teamArr and are joined with the
        // ideographic comma U+3001, not ", ".
        assertEquals("Ann, Bob joined the group".replace(", ", "\u3001"), GroupUtil.getNotice(context, notice(MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_ADDED,
                "{\"fromArr\":[\"gu_ann\",\"gu_bob\"],\"fAppArr\":[\"app\",\"app\"],\"nick_in_teamArr\":[\"Ann\",\"Bob\"]}")));
        // The actor's name is taken from "from" as it stands, while the new owner's name comes
        // from nick_in_team.
        assertEquals("Ann made Bob the group owner", GroupUtil.getNotice(context, notice(MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_CREATOR_CHANGED,
                "{\"from\":\"Ann\",\"to\":\"gu_bob\",\"fApp\":\"app\",\"nick_in_team\":\"Bob\"}")));
        // A body that is not JSON yields the unsupported text rather than an exception.
        assertEquals("[Unsupported message]", GroupUtil.getNotice(context, notice(MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_INFO_CHANGED, "not json")));
    }
}
