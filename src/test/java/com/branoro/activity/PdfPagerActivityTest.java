/*
 * Drives PdfPagerActivity under Robolectric against a MockWebServer that serves a minimal one-page
 * PDF. It checks the "n/count" toolbar counter and the per-row title, the retry button after a
 * failed download, how the list intercepts one- and two-finger drags, and the save action's label
 * and failure toast. Each test sets the dispatcher before starting the server, then builds the
 * activity from an intent holding URL (and optionally title) arrays. Downloads finish off the test
 * thread while their UI updates are posted to the main looper, so results are polled with waitFor.
 * tearDown shuts the server down after every test.
 */
package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.branoro.ccs.R;
import com.drarezo.widget.McEmptyLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class PdfPagerActivityTest {
    /**
     * A hand-written PDF with one catalog, a page tree whose Count is 1 and a single 200x200 page,
     * so each successful download has exactly one page to render.
     */
    static final String PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\n"
            + "trailer<</Root 1 0 R>>\n%%EOF\n";
    private final MockWebServer server = new MockWebServer();
    /**
     * Volatile because the dispatcher reads it on the server's thread while the test thread clears
     * it so that the retry succeeds.
     */
    private volatile boolean aFails = true;

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Checks the condition first, so one that already holds returns without sleeping; otherwise it
     * asserts the 10 second deadline, drains the main looper so posted UI work runs, sleeps 10 ms
     * and checks again, failing with "timed out".
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void onePdfPerRowWithCounterRetryAfterAFailedDownloadAndSaveLabel() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only /a.pdf fails, and only while aFails is set; startsWith still matches if a
                // query string follows the path.
                if (request.getPath().startsWith("/a.pdf") && aFails) {
                    return new MockResponse().setResponseCode(500);
                }
                return new MockResponse().setBody(new Buffer().writeUtf8(PDF));
            }
        });
        server.start();
        Intent intent = new Intent().putExtra(PdfPagerActivity.TITLE_ARRAY, new String[]{"January", "February"})
                .putExtra(PdfPagerActivity.URL_ARRAY, new String[]{server.url("/a.pdf").toString(), server.url("/b.pdf").toString()})
                .putExtra("forward", "Save");
        PdfPagerActivity activity = Robolectric.buildActivity(PdfPagerActivity.class, intent).setup().get();
        PdfRecyclerView list = activity.findViewById(R.id.recycle_view);
        // The first row showing its empty layout is the failed-download state for a.pdf, the only
        // URL that fails.
        waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.mc_empty_layout) != null
                && list.getChildAt(0).findViewById(R.id.mc_empty_layout).getVisibility() == View.VISIBLE);
        // With two URLs and the first row shown, the counter reads position plus one over the
        // count: "1/2".
        assertEquals("1/2", ((TextView) activity.findViewById(activity.getToolbarTitleId())).getText().toString());
        assertEquals("January", ((TextView) activity.findViewById(R.id.document_title)).getText().toString());

        McEmptyLayout retry = list.getChildAt(0).findViewById(R.id.mc_empty_layout);
        // The request count is taken before the click so the assertion below can prove the retry
        // went back to the server.
        int requests = server.getRequestCount();
        aFails = false;
        retry.findViewById(R.id.mc_empty_button).performClick();
        // The empty layout hides as soon as the button is clicked, before the new download has
        // finished.
        assertEquals(View.GONE, retry.getVisibility());
        // The first child of the row's pdf view is the container that receives rendered pages; the
        // wait below ends when one appears.
        android.view.ViewGroup page = (android.view.ViewGroup) ((android.view.ViewGroup) list.getChildAt(0).findViewById(R.id.viewer_pdf_view)).getChildAt(0);
        waitFor(() -> page.getChildCount() > 0);
        assertTrue(server.getRequestCount() > requests);

        // a single finger on a page that can't scroll: the list takes the drag; a second finger: it never does
        long t = SystemClock.uptimeMillis();
        // The result of the DOWN is ignored; only whether the following 200 px upward MOVE is
        // intercepted matters.
        list.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        assertTrue(list.onInterceptTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0)));
        list.onInterceptTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 200, 0));
        list.onInterceptTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, 100, 400, 0));
        // POINTER_DOWN with pointer index 1 shifted into the index bits is a second finger
        // landing, after which the MOVE must not be intercepted.
        list.onInterceptTouchEvent(MotionEvent.obtain(t, t + 31, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 400, 0));
        assertFalse(list.onInterceptTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 200, 0)));

        // The title follows the scrolled row asynchronously, so the test waits for "February"
        // before reading the counter "2/2".
        list.scrollToPosition(1);
        waitFor(() -> "February".contentEquals(((TextView) activity.findViewById(R.id.document_title)).getText()));
        assertEquals("2/2", ((TextView) activity.findViewById(activity.getToolbarTitleId())).getText().toString());

        // The "forward" extra becomes the text of the first menu item's action view.
        View save = activity.getToolbar().getMenu().getItem(0).getActionView();
        assertEquals("Save", ((TextView) save).getText().toString());
    }

    @Test
    public void savingPdfsThatCannotBeFetchedToastsTheFailure() throws Exception {
        // Every request gets a 404, so the save has nothing it can fetch.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // No TITLE_ARRAY is passed here; one URL and the save label are enough for the save path.
        Intent intent = new Intent().putExtra(PdfPagerActivity.URL_ARRAY, new String[]{server.url("/gone.pdf").toString()})
                .putExtra("forward", "Save");
        PdfPagerActivity activity = Robolectric.buildActivity(PdfPagerActivity.class, intent).setup().get();
        activity.getToolbar().getMenu().getItem(0).getActionView().performClick();
        // Waits for any toast, then compares it with the expected failure text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("\u4fdd\u5b58\u5931\u8d25", ShadowToast.getTextOfLatestToast());
    }
}
