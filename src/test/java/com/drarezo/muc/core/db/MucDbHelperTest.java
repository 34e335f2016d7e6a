/*
 * Checks that MucDbHelper.clear drops the shared helper so that the next getHelper returns a new
 * one, while rows written through the first helper's DAO stay stored and can be read through the
 * second.
 */
package com.drarezo.muc.core.db;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

@RunWith(RobolectricTestRunner.class)
public class MucDbHelperTest {

    @Test
    public void rowsOutliveClearAndComeBackThroughTheNextHelper() throws Exception {
        MucDbHelper first = MucDbHelper.getHelper();
        Dao<MucInfo, String> dao = first.getMucDao();
        dao.createOrUpdate(new MucInfo("lastUid", "u1"));

        MucDbHelper.clear();

        MucDbHelper second = MucDbHelper.getHelper();
        assertNotSame(first, second);
        assertEquals("u1", second.getMucDao().queryForId("lastUid").getValue());
    }
}
