/*
 * Tests McPreferences, a store opened by id and mode through its Companion. Values written through
 * chained puts are visible to a second instance with the same id, the default store does not see
 * them, and delete drops them. A second test checks that importing from a SharedPreferences copies
 * entries only on the first call.
 */
package com.drarezo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class McPreferencesTest {

    @Test
    public void storeKeepsValuesPerIdUntilDeleted() {
        McPreferences prefs = McPreferences.Companion.newInstance("user", McPreferences.SINGLE_PROCESS_MODE);
        // Each put returns the store, so the calls chain; a Rect goes in as a Parcelable and must
        // come back equal.
        prefs.putString("name", "li").putInt("age", 3).putParcelable("rect", new Rect(1, 2, 3, 4));

        McPreferences again = McPreferences.Companion.newInstance("user", McPreferences.SINGLE_PROCESS_MODE);
        assertEquals("li", again.getString("name", null));
        assertEquals(new Rect(1, 2, 3, 4), again.getParcelable("rect", Rect.class));
        // Every instance reports the same fixed crypt key, whatever its id.
        assertEquals("drarezo", again.cryptKey());
        assertFalse(McPreferences.Companion.getDefault().contains("name"));

        // After delete, a fresh instance with the same id starts empty.
        McPreferences.Companion.delete("user");
        assertNull(McPreferences.Companion.newInstance("user", McPreferences.SINGLE_PROCESS_MODE).getString("name", null));
    }

    @Test
    public void importFromSharedPreferencesRunsOnce() {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("old", Context.MODE_PRIVATE);
        sp.edit().putString("a", "1").commit();
        McPreferences prefs = McPreferences.Companion.newInstance("imported", McPreferences.SINGLE_PROCESS_MODE);

        prefs.importFromSharedPreferences(sp);
        sp.edit().putString("b", "2").commit();
        // A second import after key b was added copies nothing, so the store keeps only what the
        // first snapshot held.
        prefs.importFromSharedPreferences(sp);

        assertEquals("1", prefs.getString("a", null));
        assertNull(prefs.getString("b", null));
        assertEquals(2, prefs.size());
    }
}
