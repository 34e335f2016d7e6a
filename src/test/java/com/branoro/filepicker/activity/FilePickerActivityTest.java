/*
 * Drives FilePickerActivity on Robolectric's external storage, with a fake MediaStore provider
 * feeding the category tabs. Helpers write files of a given size, lay out a RecyclerView so its
 * rows exist, read the name shown in each row, and pick items from the latest dialog. Tests cover
 * the phone browser's sorting, hidden files, folder navigation with breadcrumbs, and result paths.
 * They also cover the ten-pick limit, vanished files, the category lists, and PickerUtil's
 * ordering rules directly. setUp clears the provider's static rows and switches off the app file
 * index before each test.
 */
package com.branoro.filepicker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branoro.filepicker.FilePickerSDK;
import com.branoro.filepicker.R;
import com.branoro.filepicker.utils.PickerUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilePickerActivityTest {

    /** The MediaStore as the category tabs read it: rows for files of this run. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, because the provider instance is created by Robolectric rather than by the test;
         * rows are positional, so each must have as many values as the caller's projection or
         * MatrixCursor rejects it.
         */
        static final List<Object[]> files = new ArrayList<>();
        static final List<Object[]> images = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Paths containing "/images/" get the image rows, paths ending in "/file" get the file
            // rows, and anything else gets an empty cursor.
            for (Object[] row : uri.getPath().contains("/images/") ? images : uri.getPath().endsWith("/file") ? files : new ArrayList<Object[]>()) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private File root;

    @Before
    public void setUp() throws IOException {
        // A static switch, set before each test so no earlier value carries over.
        FilePickerSDK.useAppFileIndex = false;
        root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        MediaProvider.files.clear();
        MediaProvider.images.clear();
        // Registered under MediaStore.AUTHORITY, so the activity's media queries reach this
        // provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    public static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Zero-filled bytes; only the length matters, for the size ordering.
            out.write(new byte[size]);
        }
        return file;
    }

    /** A session as the auth server leaves it after a login. */
    public static void login(String uid, String empId, String appKey) {
        // Writes the session JSON straight into the shared preferences; commit makes it readable
        // at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("muc_sdk", Context.MODE_PRIVATE).edit()
                .putString("login_info", "{\"accessToken\":\"t\",\"appKey\":\"" + appKey
                        + "\",\"userInfo\":{\"uid\":\"" + uid + "\",\"empId\":\"" + empId + "\"}}").commit();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void layout(RecyclerView list) {
        idle();
        // Measures exactly 480 by 2000 pixels and lays out, so the list binds child rows; only
        // items that fit in that height become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    public static List<String> names(RecyclerView list) {
        layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.file_picker_item_name);
            // File rows have file_picker_item_name and breadcrumb rows have file_picker_dir_name;
            // a row with neither would throw.
            names.add(name != null ? name.getText().toString()
                    : ((TextView) list.getChildAt(i).findViewById(R.id.file_picker_dir_name)).getText().toString());
        }
        return names;
    }

    static View row(RecyclerView list, String name) {
        // The names list and the children come from the same layout pass, so the index from one is
        // valid for the other.
        int i = names(list).indexOf(name);
        assertTrue(name + " listed", i >= 0);
        return list.getChildAt(i);
    }

    static void choose(int item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getListView().performItemClick(null, item, item);
        idle();
    }

    private ActivityController<FilePickerActivity> startAsUpload() {
        // as MCFileTransferPlugin's upload starts it: no extras, request code 1
        ActivityController<FilePickerActivity> controller = Robolectric.buildActivity(FilePickerActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        // Flushes work posted during setup so the first screen is populated.
        idle();
        return controller;
    }

    private RecyclerView openPhone(FilePickerActivity activity) {
        // Tapping the toolbar title opens a chooser, and entry 1 switches to the phone browser, as
        // the two visibility checks confirm.
        activity.findViewById(activity.getToolbarTitleId()).performClick();
        choose(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.file_picker_phone_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.file_picker_category_layout).getVisibility());
        return activity.findViewById(R.id.phone_recycler_view);
    }

    @Test
    public void phoneFoldersWithBreadcrumbSortHiddenAndSendGiveThePathsUnderData() throws IOException {
        File alpha = write(new File(root, "alpha.pdf"), 10);
        write(new File(root, "Zeta.txt"), 30);
        write(new File(root, ".hidden"), 1);
        File inner = write(new File(root, "docs/inner/deep.doc"), 5);
        FilePickerActivity activity = startAsUpload().get();
        RecyclerView list = openPhone(activity);
        RecyclerView crumbs = activity.findViewById(R.id.dir_recycler_view);

        // Default order puts folders first, then names without regard to case ("alpha" before
        // "Zeta"), and leaves out ".hidden".
        assertEquals(List.of("docs", "alpha.pdf", "Zeta.txt"), names(list));
        shadowOf(activity).clickMenuItem(R.id.action_more);
        choose(1); // by size
        // By size, docs stays first, then Zeta.txt (30 bytes) comes before alpha.pdf (10), so the
        // largest file comes first.
        assertEquals(List.of("docs", "Zeta.txt", "alpha.pdf"), names(list));
        shadowOf(activity).clickMenuItem(R.id.action_more);
        choose(3); // show hidden files
        assertTrue(names(list).contains(".hidden"));

        row(list, "docs").performClick();
        row(list, "inner").performClick();
        assertEquals(List.of("deep.doc"), names(list));
        // Three crumbs: root, docs and inner.
        assertEquals(3, names(crumbs).size());
        // deep.doc is the first pick, so it heads the result list.
        row(list, "deep.doc").performClick();
        // Back goes up from inner to docs and drops a crumb.
        activity.onBackPressed(); // up one folder
        assertEquals(List.of("inner"), names(list));
        assertEquals(2, names(crumbs).size());
        row(list, "inner").performClick();
        // Tapping the first crumb jumps to the root and drops all crumbs after it.
        crumbs.getChildAt(0).findViewById(R.id.file_picker_dir_name).performClick(); // cut back to the root
        assertEquals(1, names(crumbs).size());
        assertTrue(names(list).contains("alpha.pdf"));

        row(list, "alpha.pdf").performClick();
        // alpha.pdf is the second pick, so the send button shows a count of 2.
        assertEquals(activity.getString(R.string.file_picker_send, 2),
                ((TextView) activity.findViewById(R.id.file_picker_send)).getText().toString());
        activity.findViewById(R.id.file_picker_send).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Results keep pick order: deep.doc, then alpha.pdf.
        assertEquals(List.of(inner.getPath(), alpha.getPath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra(FilePickerActivity.DATA));
    }

    @Test
    public void theTenthPickIsTheLastAndAPickedFileThatNoLongerExistsIsRefused() throws IOException {
        // Creates 11 files, fa.txt to fk.txt ('a' plus 0 to 10).
        for (int i = 0; i < 11; i++) {
            write(new File(root, "f" + (char) ('a' + i) + ".txt"), 1);
        }
        FilePickerActivity activity = startAsUpload().get();
        RecyclerView list = openPhone(activity);
        // Picks fb to fk, ten files, which reaches the limit.
        for (int i = 1; i < 11; i++) {
            row(list, "f" + (char) ('a' + i) + ".txt").performClick();
        }
        assertTrue(activity.isPickerMax());
        // An eleventh pick is refused with the max toast.
        row(list, "fa.txt").performClick();
        idle();
        assertEquals(activity.getString(R.string.file_picker_max), ShadowToast.getTextOfLatestToast());
        assertEquals(false, activity.containsPath(new File(root, "fa.txt").getPath()));

        // Unpicking fk leaves nine picks, so the next refusal can only come from the missing file,
        // not the limit.
        row(list, "fk.txt").performClick(); // unpick one
        new File(root, "fa.txt").delete();
        row(list, "fa.txt").performClick();
        idle();
        assertEquals(activity.getString(R.string.file_picker_file_not_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(false, activity.containsPath(new File(root, "fa.txt").getPath()));

        // At the root there is no folder to go up to, so back closes the picker with
        // RESULT_CANCELED.
        activity.onBackPressed(); // at the root: the picker closes
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void categoriesListMediaStoreFilesThatStillExistAndPicturesSelect() throws IOException {
        File doc = write(new File(root, "report.pdf"), 8);
        File image = write(new File(root, "DCIM/a.png"), 8);
        MediaProvider.files.add(new Object[]{1, doc.getPath(), 8L, 100L});
        // deleted.pdf is listed by the provider but not on disk, so the documents list is expected
        // to show only report.pdf.
        MediaProvider.files.add(new Object[]{2, new File(root, "deleted.pdf").getPath(), 8L, 90L});
        MediaProvider.images.add(new Object[]{3, image.getPath(), 8L, 80L});
        FilePickerActivity activity = startAsUpload().get();

        RecyclerView documents = null;
        // Polls for up to 20 seconds because the category lists fill asynchronously; grid lists
        // are skipped here since the pictures use a GridLayoutManager.
        for (long end = System.currentTimeMillis() + 20000; documents == null && System.currentTimeMillis() < end; ) {
            idle();
            for (RecyclerView view : find(activity.findViewById(R.id.file_picker_category_layout))) {
                if (!(view.getLayoutManager() instanceof android.support.v7.widget.GridLayoutManager) && view.getAdapter() != null && view.getAdapter().getItemCount() > 0 && names(view).contains("report.pdf")) {
                    documents = view;
                }
            }
        }
        assertEquals(List.of("report.pdf"), names(documents));
        row(documents, "report.pdf").performClick();
        assertTrue(activity.containsPath(doc.getPath()));

        RecyclerView pictures = null;
        // The picture list is the one with a GridLayoutManager; if there were several, the last
        // one found would win.
        for (RecyclerView view : find(activity.findViewById(R.id.file_picker_category_layout))) {
            if (view.getLayoutManager() instanceof android.support.v7.widget.GridLayoutManager) {
                pictures = view;
            }
        }
        layout(pictures);
        assertEquals(1, pictures.getChildCount());
        pictures.getChildAt(0).performClick();
        assertTrue(activity.containsPath(image.getPath()));
        // Also runs SearchActivity through setup, which passes if no exception is thrown.
        Robolectric.buildActivity(SearchActivity.class).setup();
    }

    /**
     * Collects every RecyclerView in depth-first order without descending into a RecyclerView's
     * own children.
     */
    public static List<RecyclerView> find(View view) {
        List<RecyclerView> found = new ArrayList<>();
        if (view instanceof RecyclerView) {
            found.add((RecyclerView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    @Test
    public void foldersComeFirstThenNameDateOrSizeAndHiddenFilesOnlyOnRequest() throws IOException {
        File dir = new File(root, "sort");
        File b = write(new File(dir, "b.txt"), 1);
        File a = write(new File(dir, "A.txt"), 3);
        File c = write(new File(dir, "c.txt"), 2);
        new File(dir, "zdir").mkdirs();
        write(new File(dir, ".secret"), 9);
        // Timestamps make b.txt the newest (3000), then c.txt (2000), then A.txt (1000).
        a.setLastModified(1000);
        b.setLastModified(3000);
        c.setLastModified(2000);
        // Folder zdir comes first despite its name; files are ordered without regard to case, so
        // A.txt precedes b.txt.
        assertEquals(List.of("zdir", "A.txt", "b.txt", "c.txt"), fileNames(PickerUtil.orderByName(dir.getPath(), false)));
        // Date order is newest first: b, c, A.
        assertEquals(List.of("zdir", "b.txt", "c.txt", "A.txt"), fileNames(PickerUtil.orderByDate(dir.getPath(), false)));
        // With hidden files included, .secret (9 bytes) comes before A (3), c (2) and b (1):
        // largest first, after the folder.
        assertEquals(List.of("zdir", ".secret", "A.txt", "c.txt", "b.txt"), fileNames(PickerUtil.orderByLength(dir.getPath(), true)));
        // A missing directory gives an empty list rather than null or an exception.
        assertTrue(PickerUtil.orderByName(new File(root, "missing").getPath(), true).isEmpty());
    }

    static List<String> fileNames(List<File> files) {
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        return names;
    }
}
