/*
 * Tests FileIndexManager's store of saved files and FileIndexType's classification. One test saves
 * four entries for employee e1 and checks listing by type and by employee, de-duplication of a
 * path, skipping of a missing file, and deletion by source and by path. Another enables the app
 * index in the file picker and selects an indexed file from it. The third checks how suffix and
 * MIME type decide the type.
 */
package com.drarezo.fileindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branoro.commonui.CommonApplication;
import com.branoro.filepicker.FilePickerSDK;
import com.branoro.filepicker.R;
import com.branoro.filepicker.activity.FilePickerActivity;
import com.branoro.filepicker.activity.FilePickerActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileIndexManagerTest {

    @After
    public void tearDown() {
        // useAppFileIndex is static, so it is reset here and later tests see the picker without
        // the app index.
        FilePickerSDK.useAppFileIndex = false;
    }

    /**
     * Reads every row as a FileIndex path in cursor order and closes the cursor; each caller
     * passes a fresh cursor.
     */
    static List<String> paths(Cursor cursor) {
        List<String> paths = new ArrayList<>();
        while (cursor.moveToNext()) {
            paths.add(FileIndex.parse(cursor).getPath());
        }
        cursor.close();
        return paths;
    }

    @Test
    public void savedFilesAreListedPerEmployeeAndTypeOnceEachAndRemovable() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = context.getFilesDir();
        String pdf = FilePickerActivityTest.write(new File(dir, "a.pdf"), 4).getPath();
        String zip = FilePickerActivityTest.write(new File(dir, "b.zip"), 4).getPath();
        // The same pdf is saved twice, once without and once with a display name, and a path never
        // written is saved too; the listings below expect one pdf entry and none for gone.pdf.
        FileIndexManager.INSTANCE.save(context, "e1", null, pdf, "chat", null);
        FileIndexManager.INSTANCE.save(context, "e1", "report.pdf", pdf, "chat", null);
        FileIndexManager.INSTANCE.save(context, "e1", null, zip, "mail", null);
        FileIndexManager.INSTANCE.save(context, "e1", null, new File(dir, "gone.pdf").getPath(), "chat", null);

        assertEquals(List.of(pdf), paths(FileIndexManager.INSTANCE.listByType(context, "e1", FileIndexType.INSTANCE.getDOC())));
        // An array holding null selects files with no type; the zip has none, as the type() check
        // for zip shows.
        assertEquals(List.of(zip), paths(FileIndexManager.INSTANCE.listByType(context, "e1", new String[]{null})));
        // Asking for doc and no type together returns the pdf and the zip, 2 entries.
        assertEquals(2, paths(FileIndexManager.INSTANCE.listByType(context, "e1", "doc", null)).size());
        // Entries belong to one employee, so e2 sees none.
        assertTrue(paths(FileIndexManager.INSTANCE.listByType(context, "e2", "doc", null)).isEmpty());

        // Deleting the mail source drops the zip and deleting by path drops the pdf, leaving
        // nothing.
        FileIndexManager.INSTANCE.deleteBySource(context, "e1", "mail");
        FileIndexManager.INSTANCE.delete(context, "e1", pdf);
        assertTrue(paths(FileIndexManager.INSTANCE.listByType(context, "e1", "doc", null)).isEmpty());
    }

    @Test
    public void thePickerOffersTheAppIndexWhenEnabled() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File doc = FilePickerActivityTest.write(new File(context.getFilesDir(), "minutes.docx"), 4);
        FilePickerActivityTest.login("u1", "e9", "k1");
        // Saved under the employee id the app reports after the login just above.
        FileIndexManager.INSTANCE.save(context, CommonApplication.getApp().getEmpId(), null, doc.getPath(), "chat", null);
        FilePickerSDK.useAppFileIndex = true;
        FilePickerActivity activity = Robolectric.buildActivity(FilePickerActivity.class).setup().get();
        // Idling lets the picker's pending main-thread work run before its layout is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.file_picker_app_layout).getVisibility());

        // The first RecyclerView inside the app-index layout lists the indexed file by name.
        RecyclerView list = FilePickerActivityTest.find(activity.findViewById(R.id.file_picker_app_layout)).get(0);
        assertEquals(List.of("minutes.docx"), FilePickerActivityTest.names(list));
        // Ticking the item's check box adds its path to the picker's selection.
        list.getChildAt(0).findViewById(R.id.file_picker_item_check).performClick();
        assertTrue(activity.containsPath(doc.getPath()));
    }

    @Test
    public void theTypeFollowsTheSuffixFirstThenTheMimeType() {
        // The suffix wins: MP4, regardless of case, is video even though the MIME type says audio.
        assertEquals("video", type("MP4", "audio/mp4"));
        assertEquals("audio", type("flac", null));
        assertEquals("image", type("png", "image/png"));
        assertEquals("doc", type("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"));
        assertEquals("doc", type("txt", "text/plain"));
        // zip, and the unknown bin with no MIME type, fall into no type, so getType returns null.
        assertNull(type("zip", "application/zip"));
        assertNull(type("bin", null));
    }

    /**
     * Builds the two values getType reads, suffix and mimeType; a null MIME type is put as null.
     */
    static String type(String suffix, String mimeType) {
        ContentValues cv = new ContentValues();
        cv.put("suffix", suffix);
        cv.put("mimeType", mimeType);
        return FileIndexType.INSTANCE.getType(cv);
    }
}
