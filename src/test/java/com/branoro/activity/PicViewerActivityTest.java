/*
 * Drives PicViewerActivity with PNG files written to the cache directory, checking the "n/count"
 * counter, the more-actions sheet offering the QR code found in the shown image, the chat intent
 * started for a vCard code, finishing on a tap, and that a contact's head view opens the sheet
 * without any URLs. Each test first hands WebService's binder to bind requests for that component,
 * since Robolectric binds no service by itself. GraphicsMode NATIVE gives bitmaps real pixels, so
 * encoding to PNG and reading a code back work on actual image data.
 */
package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.branoro.brcode.ScanImages;
import com.branoro.ccs.R;
import com.branoro.web.WebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicViewerActivityTest {

    /**
     * Compresses the bitmap as PNG (lossless, so the quality of 100 has no effect) into the cache
     * directory under the given name and returns its path; a repeated name overwrites the earlier
     * file.
     */
    static String png(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void photoBrowserShowsNofNAndTheSheetOffersTheQrCodeOfTheImage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), WebService.class),
                Robolectric.setupService(WebService.class).onBind(null));
        // A solid-colour image with no code in it, so only the second image carries a QR code.
        Bitmap plain = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        plain.eraseColor(0xff3366aa);
        // The vCard encoded into the second image; the test expects u42 from its X-IDENTIFY field
        // to arrive as the chat intent's uid.
        String card = "BEGIN:VCARD\nVERSION:3.0\nN:Li;Lei\nFN:Li Lei\nX-IDENTIFY:user#chat#u42#app7\nEND:VCARD";
        // as MideaCommonPlugin's photoBrowser starts it
        Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), "com.branoro.activity.PicViewerActivity"))
                .putExtra("urls", new String[]{png(plain, "plain.png"), png(ScanImages.bitmap(ScanImages.qr(card)), "card.png")})
                .putExtra("url_pos", 1);
        PicViewerActivity activity = Robolectric.buildActivity(PicViewerActivity.class, intent).setup().get();
        // url_pos 1 selects the second of the two images, so the counter reads "2/2".
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.pager_number)).getText().toString());

        activity.findViewById(R.id.photo_view_action_more).performClick();
        // The sheet's options fill in asynchronously; the wait ends once the dialog's list exists
        // and holds exactly one option.
        ScanImages.waitFor(() -> sheetList(activity) != null && sheetList(activity).getAdapter().getItemCount() == 1);
        RecyclerView list = sheetList(activity);
        // The dialog's list is measured and laid out by hand at 480x400 so getChildAt(0) returns a
        // bound row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 400);
        TextView qr = list.getChildAt(0).findViewById(R.id.mc_action_sheet_option);
        assertEquals(activity.getString(R.string.photo_view_action_more_qr), qr.getText().toString());
        qr.performClick();
        // The chat is started after the click returns, so peek waits without consuming it and
        // getNextStartedActivity then takes it.
        ScanImages.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.branoro.ccs.vcard", chat.getAction());
        assertEquals("u42", chat.getStringExtra("uid"));

        // A tap on the photo itself finishes the activity.
        activity.findViewById(R.id.photoView).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contactHeadViewerOpensTheSheetWithoutUrls() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), WebService.class),
                Robolectric.setupService(WebService.class).onBind(null));
        // No "urls" extra; only the vCard flag and the uid are given.
        Intent intent = new Intent().putExtra(PicViewerActivity.SHOW_VCARD_NAV, true).putExtra(PicViewerActivity.NAV_UID, "u42");
        PicViewerActivity activity = Robolectric.buildActivity(PicViewerActivity.class, intent).setup().get();

        activity.findViewById(R.id.photo_view_action_more).performClick();
        // The test passes once the sheet's list exists at all.
        ScanImages.waitFor(() -> sheetList(activity) != null);
    }

    /**
     * Returns the list from the first DialogFragment whose dialog exists, or null while none is
     * showing, which the waits treat as not ready yet.
     */
    static RecyclerView sheetList(PicViewerActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                return ((DialogFragment) fragment).getDialog().findViewById(R.id.mc_action_sheet_list);
            }
        }
        return null;
    }
}
