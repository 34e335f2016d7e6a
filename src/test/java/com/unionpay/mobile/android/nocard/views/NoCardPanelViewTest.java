/*
 * Checks NoCardPanelView built with a protocol title and URL. Clicking protocolView closes the
 * helper popup and opens the URL with the title as EXTRA_TITLE. The refresh view restores the
 * protocol text from the panel's data.
 */
package com.unionpay.mobile.android.nocard.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoCardPanelViewTest {

    @Test
    public void protocolClickOpensTheProtocolAndRefreshShowsThePanelAgain() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NoCardPanelView panel = new NoCardPanelView(host, "card_pay",
                new NoCardPanelView.Data("User protocol", "http://localhost/protocol"));
        host.setContentView(panel);
        // Shows the helper popup first so the test can see the protocol click dismiss it.
        panel.helper.showAtLocation(panel, 0, 0, 0);
        panel.protocolView.performClick();
        assertFalse(panel.helper.isShowing());
        // The started intent carries the URL as its data and the title in EXTRA_TITLE.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals("http://localhost/protocol", opened.getDataString());
        assertEquals("User protocol", opened.getStringExtra(Intent.EXTRA_TITLE));

        // Refresh shows the panel's data again.
        panel.protocolView.setText("");
        // Refresh rewrites protocolView from the Data given to the constructor, not from what the
        // view currently shows.
        panel.refreshView.performClick();
        assertEquals("User protocol", panel.protocolView.getText().toString());
    }
}
