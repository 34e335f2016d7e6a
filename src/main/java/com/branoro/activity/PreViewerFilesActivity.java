/*
 * Shows documents passed as a JSON list, one entry at a time: onCreate parses the list and shows
 * the first entry, and the options menu switches between entries. showDoc first tears down any
 * previous download, pending fragment creation and fragment. It then places an image fragment
 * directly, or builds a document fragment on an io thread and registers this activity as its load
 * listener. In onDocumentViewCreated, local paths are opened directly and http(s) paths are first
 * downloaded into the external cache. The listener callbacks drive the loading dialog, and a
 * watermark goes onto the container's foreground through an aspect wrapped around addBGWaterMark.
 */
package com.branoro.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.decorate.WaterMarkHelperKt;
import com.drarezo.filedownloader.MideaFileDownloader;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.FileUtils;
import com.drarezo.viewer.DocumentFragment;
import com.drarezo.viewer.DocumentFragmentFactory;
import com.drarezo.viewer.DocumentLoadListener;
import com.drarezo.viewer.FileNotSupportException;
import com.drarezo.widget.dialog.McTipsDialogDelegate;
import com.branoro.ccs.R;
import com.branoro.ccs.aop.CustomApsect;
import com.branoro.utils.FragmentUtil;
import com.branoro.web.plugin.DocumentFile;
import com.branoro.widget.watermark.WaterContainer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class PreViewerFilesActivity extends McBaseActivity implements DocumentLoadListener {
    public static final String SCHEME_HTTP = "http";
    public static final String SCHEME_HTTPS = "https";
    public static final String EXTRA_FILES = "files";

    // Static join point describing the execution of addBGWaterMark, passed to the watermark advice
    private static JoinPoint.StaticPart addBgWaterMarkPart;

    static {
        // Runs once at class load, so addBgWaterMarkPart is set before any instance calls
        // addBGWaterMark.
        initJoinPoints();
    }

    /**
     * Fields for the current entry; onDocumentViewCreated reads path and type from these fields
     * rather than from showDoc's arguments, so both callers update the fields before calling
     * showDoc.
     */
    String type = "";
    String path = "";
    String title = "";
    /**
     * Assigned on the main thread when showDoc's background creation finishes; null while nothing
     * is placed yet or after teardown.
     */
    DocumentFragment documentFragment;
    /**
     * Current http(s) download; completed compares each finished task against this field, so a
     * download from a replaced entry never opens into the new fragment.
     */
    private BaseDownloadTask downloadTask;
    /**
     * Pending background fragment creation, disposed when another entry is shown.
     */
    private Disposable docDisposable;
    /**
     * Entries parsed from EXTRA_FILES; menu item ids are indexes into this list.
     */
    private List<DocumentFile> jsonArray;
    private PicViewerFragment picViewerFragment;

    private static void initJoinPoints() {
        Factory factory = new Factory("PreViewerFilesActivity.java", PreViewerFilesActivity.class);
        addBgWaterMarkPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addBGWaterMark", "com.branoro.activity.PreViewerFilesActivity", "", "", "",
                        "void"), 81);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_session_document_viewer);
        String files = getIntent().getStringExtra(EXTRA_FILES);
        Gson gson = new Gson();
        // EXTRA_FILES must hold a non-empty JSON array of DocumentFile, because the first element
        // is read straight away; showing index 0 matches itemId's starting value.
        jsonArray = gson.fromJson(files, new TypeToken<List<DocumentFile>>() {
        }.getType());

        type = jsonArray.get(0).getType();
        title = jsonArray.get(0).getTitle();
        path = jsonArray.get(0).getPath();
        showDoc(title, type, path);
        // Runs after showDoc has started; the drawable goes on the container's foreground, so it
        // draws above whatever fragment is later replaced into that container.
        addBGWaterMark();
    }

    @McAspect
    private void addBGWaterMark() {
        // Builds the join point and passes the aspect a closure whose state carries this activity
        // and that join point; the body runs only when the aspect invokes the closure.
        JoinPoint joinPoint = Factory.makeJP(addBgWaterMarkPart, this, this);
        CustomApsect aspect = CustomApsect.aspectOf();
        Object[] args = {this, joinPoint};
        aspect.addBGWaterMark(new AddBgWaterMarkClosure(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * Fetches the watermark text for the current user; empty text leaves the container untouched,
     * otherwise a default drawable made from the text becomes the container's foreground.
     */
    static final void addBgWaterMarkBody(PreViewerFilesActivity activity, JoinPoint joinPoint) {
        String watermark = WaterMarkHelperKt.getWaterMarkDocument(activity.getContext(), MucSdk.uid(), MucSdk.curUserInfo().getName());
        if (!TextUtils.isEmpty(watermark)) {
            Drawable drawable = WaterContainer.getDefaultDrawable(activity.getContext(), watermark);
            FrameLayout container = (FrameLayout) activity.findViewById(com.exmidea.R.id.container);
            container.setForeground(drawable);
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        // Only makes sure the loading dialog is visible; the progress value is not displayed.
        if (!isShowing()) {
            showLoading();
        }
    }

    @Override
    public void onWrongPassword() {
        this.showTips(3, "Invalid password");
    }

    @Override
    public void onError(@Nullable File file, @Nullable String extension, Throwable e) {
        // Unsupported formats get a tip; any other error is logged and the dialog is closed.
        if (e instanceof FileNotSupportException) {
            showTips(3, getString(R.string.p_session_unsupported_document));
        } else {
            MLog.e(e);
            hideTipsDialog();
        }
    }

    @Override
    public void onDocumentLoaded(int totalPageCount) {
        hideTipsDialog();
    }

    @Override
    public void onPageChange(int curr, int total) {
        // For example, page 3 of 10 shows "3/10" as the subtitle.
        setToolbarSubtitle(curr + "/" + total);
    }

    @Override
    public void onDocumentViewCreated(@NonNull View view) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Remote paths are downloaded before opening; any other path is opened in place with the
        // entry's type.
        if (path.startsWith(SCHEME_HTTP) || path.startsWith(SCHEME_HTTPS)) {
            // The cache name is the path's hash code plus the type, e.g. hash 12345 and type pdf
            // gives 12345.pdf, so the same URL always maps to the same cache file.
            String cachePath = new File(getExternalCacheDir(), path.hashCode() + "." + type).getAbsolutePath();
            downloadTask = MideaFileDownloader.getInstance().newTask(path, cachePath, new FileDownloadLargeFileListener() {
                @Override
                protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    showLoading(getString(R.string.downloading), true);
                }

                @Override
                protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    // A negative total means the size is unknown, so no percentage is computed;
                    // otherwise, e.g., 512 of 2048 bytes gives 0.25, shown as "25%".
                    if (totalBytes < 0)
                        return;
                    float percentage = soFarBytes * 1.0f / totalBytes;
                    showProgress(((int) (percentage * 100)) + "%");
                }

                private void showProgress(String status) {
                    // Dialog work is posted to the UI thread: an open dialog has its tip text
                    // replaced, and otherwise a loading dialog is opened showing the status.
                    runOnUiThread(() -> {
                        if (isShowing()) {
                            TextView tipView = (TextView) ((McTipsDialogDelegate) getDialogDelegate()).getDialog().findViewById(R.id.dialog_tip);
                            if (tipView != null) {
                                tipView.setText(status);
                            }
                        } else {
                            showLoading(status, true);
                        }
                    });
                }

                @Override
                protected void completed(BaseDownloadTask task) {
                    runOnUiThread(() -> {
                        // Skips tasks replaced by showDoc, which nulls downloadTask, and skips the
                        // case where no fragment has been placed.
                        if (task == downloadTask && documentFragment != null) {
                            documentFragment.open(task.getTargetFilePath());
                        }
                    });
                }

                @Override
                protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                }

                @Override
                public void error(BaseDownloadTask task, Throwable e) {
                    showTips(3, getString(R.string.p_session_download_document_failed));
                }

                @Override
                protected void warn(BaseDownloadTask task) {

                }
            });
            downloadTask.start();
        } else {
            documentFragment.open(path, null,  type);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses any download still held, so it stops when the screen goes away.
        if (downloadTask != null) {
            downloadTask.pause();
        }
    }

    /**
     * Keeps the no-argument showLoading from stacking dialogs; it is set there and cleared only in
     * hideTipsDialog, while the download callbacks' showLoading(String, boolean) calls neither
     * check nor set it.
     */
    private boolean mIsShowing = false;

    @Override
    public void showLoading() {
        if (!mIsShowing) {
            mIsShowing = true;
            super.showLoading();
        }
    }

    @Override
    public void hideTipsDialog() {
        mIsShowing = false;
        super.hideTipsDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one item per entry, with group, id and order all equal to the index so the id maps
        // back into jsonArray; titles longer than 8 characters are cut, e.g. "Quarterly report"
        // becomes "Quarterl".
        for (int i = 0; i < jsonArray.size(); i++) {
            String name = jsonArray.get(i).getTitle();
            if (!TextUtils.isEmpty(name) && name.length() > 8) {
                name = name.substring(0, 8);
            }
            menu.add(i, i, i, name);
        }
        return true;
    }

    /**
     * Index of the entry shown; starts at 0 to match the entry onCreate shows.
     */
    private int itemId = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Re-selecting the entry already shown does nothing.
        if (this.itemId != itemId) {
            this.itemId = itemId;
            // Any exception from the lookup or from showDoc is printed instead of propagating out
            // of the menu handler.
            try {
                DocumentFile entity = jsonArray.get(itemId);
                title = entity.getTitle();
                type = entity.getType();
                path = entity.getPath();
                showDoc(title, type, path);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return true;
    }

    /**
     * Callers pass the entry title as the first argument; it becomes the toolbar title and the
     * label for UnsupportedFileFragment.
     */
    private void showDoc(String url, String type, String path) {
        // Teardown runs before anything new is created: stop the download, cancel pending
        // creation, then remove both fragments, so no stale result lands in the container.
        if (downloadTask != null) {
            downloadTask.pause();
            downloadTask = null;
        }
        if (docDisposable != null) {
            docDisposable.dispose();
            docDisposable = null;
        }
        if (documentFragment != null) {
            FragmentUtil.removeFragment(getSupportFragmentManager(), documentFragment);
            documentFragment = null;
        }
        if (picViewerFragment != null) {
            FragmentUtil.removeFragment(getSupportFragmentManager(), picViewerFragment);
            picViewerFragment = null;
        }

        // Only the exact lowercase types jpg, png and jpeg take the image branch; every other
        // type, including an empty one, goes through the document fragment path.
        if (!(TextUtils.equals("jpg", type) || TextUtils.equals("png", type) || TextUtils.equals("jpeg", type))) {
            if (!TextUtils.isEmpty(path)) {
                File file = null;
                // Only non-http paths become a File, which is used for the fallback title and for
                // guessing the extension.
                if (!path.startsWith(SCHEME_HTTP) && !path.startsWith(SCHEME_HTTPS)) {
                    file = new File(path);
                }
                // A missing title falls back to the whole path for remote entries or to the file
                // name for local ones, e.g. /sdcard/docs/report.pdf gives report.pdf.
                if (TextUtils.isEmpty(url)) {
                    if (file == null) {
                        url = path;
                    } else {
                        url = file.getName();
                    }
                }
                setToolbarTitle(url);
                File finalFile = file;
                String finalUrl = url;
                // Runs on an io thread: an empty type is taken from the local file's extension,
                // remote paths without a type get null, and when the factory returns no fragment
                // an UnsupportedFileFragment is created instead.
                docDisposable = Observable.fromCallable(() -> {
                    String finalType = type;
                    DocumentFragment fragment = null;
                    if (TextUtils.isEmpty(finalType)) {
                        if (finalFile != null) {
                            finalType = FileUtils.getFileExtension(finalFile);
                        } else {
                            finalType = null;
                        }
                    }
                    if (!TextUtils.isEmpty(finalType)) {
                        fragment = DocumentFragmentFactory.newDocumentFragment(getAppContext(), finalType);
                    }
                    if (fragment == null) {
                        fragment = UnsupportedFileFragment.newInstance(finalUrl, finalType);
                    }
                    return fragment;
                })
                        .subscribeOn(Schedulers.io())
                        .doOnSubscribe(disposable -> showLoading())
                        .compose(bindToLifecycle())
                        .doFinally(this::hideTipsDialog)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(fragment -> {
                            // Runs on the main thread; the fragment replaces the container's
                            // content and this activity becomes its load listener, which is how
                            // the DocumentLoadListener callbacks above get called.
                            documentFragment = fragment;
                            if (documentFragment != null) {
                                FragmentUtil.replaceFragment(getSupportFragmentManager(), documentFragment, com.exmidea.R.id.container);
                                documentFragment.setDocumentLoadListener(PreViewerFilesActivity.this);
                            } else {
                                showTips(3, getString(R.string.p_session_unsupported_document));
                            }
                        }, throwable -> {
                            // Creation errors are only logged; the loading dialog is still closed
                            // by doFinally.
                            MLog.e("newDocumentFragment error:" + throwable.getMessage());
                        });
            }
        } else {//显示一个图片
            // Image entries skip the background step and are placed at once with the title and
            // path.
            picViewerFragment = PicViewerFragment.newInstance(url, path);
            FragmentUtil.replaceFragment(getSupportFragmentManager(), picViewerFragment, com.exmidea.R.id.container);
        }
    }
}
