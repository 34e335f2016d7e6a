/*
 * Exercises BaseDao through an anonymous subclass whose getDao returns the logged-in user's
 * message DAO. Saving the same message id twice through createOrUpdate must update rather than
 * insert, leaving one row with the latest body. The login must happen before the DAO is used, and
 * tearDown disconnects so later tests start without a session.
 */
package com.branoro.common.sdk.dao;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.database.IUserHelper;
import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseDaoTest {

    @After
    public void tearDown() {
        MIMClient.disconnect();
    }

    @Test
    public void createOrUpdateKeepsOneRowPerIdAndQueryAllReadsThemBack() throws Exception {
        MIMClient.login("dao_user", "app");
        // Only getDao is supplied; createOrUpdate and queryAll come from BaseDao and work on
        // whatever DAO this returns.
        BaseDao<IMMessage, String> messages = new BaseDao<IMMessage, String>() {
            @Override
            public Dao<IMMessage, String> getDao() {
                return IUserHelper.get().getMessageDao();
            }
        };
        IMMessage message = new IMMessage();
        message.setMid("m1");
        message.setBody("first");
        messages.createOrUpdate(message);
        message.setBody("second");
        // Same mid "m1" as before, so the one row's body changes from "first" to "second" and the
        // count stays 1.
        messages.createOrUpdate(message);

        List<IMMessage> all = messages.queryAll();
        assertEquals(1, all.size());
        assertEquals("second", all.get(0).getBody());
    }
}
