/*
 * Drives SignatureActivity from an old signature to a sent new one. It checks the
 * remaining-characters counter, then after the send action that the activity finishes with
 * RESULT_OK and the text, that the contact server stored it for the user and that the cached local
 * user has it. A ContactServer served through StandIn answers CONTACT_API, and a logged-in user
 * plus a cached OrganizationUser with the same uid and appKey are set up first.
 */
package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.ccs.R;
import com.branoro.connect.BuildConfig;
import com.branoro.contactserver.ContactServer;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.filepicker.activity.FilePickerActivityTest;
import com.branoro.model.OrganizationUser;
import com.drarezo.http.StandIn;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignatureActivityTest {

    @Test
    public void sendSavesTheSignatureOnTheServerAndInTheLocalUserAndReturnsIt() throws Exception {
        ContactServer contacts = new ContactServer();
        // StandIn.serve returns a base URL ending in /contact/; each request's encoded path and
        // body go to contacts.handle.
        BuildConfig.CONTACT_API = StandIn.serve(r -> contacts.handle(r.getRequestUrl().encodedPath(), StandIn.body(r)), "/contact/");
        FilePickerActivityTest.login("u7", "e7", "k7");
        OrganizationUser user = new Gson().fromJson("{\"uid\":\"u7\",\"empId\":\"e7\",\"appKey\":\"k7\"}", OrganizationUser.class);
        // The user is cached so the local update has a record to change.
        OrgDaoFactory.getUserDao(RuntimeEnvironment.getApplication()).cacheUser(user);

        SignatureActivity activity = Robolectric.buildActivity(SignatureActivity.class,
                new Intent().putExtra("oldSignature", "old")).setup().get();
        EditText input = activity.findViewById(R.id.input);
        assertEquals("old", input.getText().toString());
        // The counter is 30 minus the text length: "old" has 3 characters, giving 27/30, and "it's
        // mine" has 9, giving 21/30.
        assertEquals("27/30", ((TextView) activity.findViewById(R.id.word_number)).getText().toString());
        input.setText("it's mine");
        assertEquals("21/30", ((TextView) activity.findViewById(R.id.word_number)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_send);
        // Waits up to 20 seconds, draining the main looper each round, without failing; the
        // assertions after the loop report the outcome.
        for (long end = System.currentTimeMillis() + 20000; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
            FilePickerActivityTest.idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("it's mine", shadowOf(activity).getResultIntent().getStringExtra(SignatureActivity.EXTRA_SIGNATURE));
        assertEquals("it's mine", contacts.signature("k7", "u7"));
        // The cached signature is expected with its apostrophe stored as a different quote
        // character than the one the result and the server keep.
        assertEquals("it\u2018s mine", OrgDaoFactory.getUserDao(RuntimeEnvironment.getApplication())
                .getUserFromCache("u7", "k7").getSignature());
    }
}
