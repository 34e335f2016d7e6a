/*
 * Shows one or more images in a swipeable full-screen pager, set up from intent extras that are
 * read before the base activity is created. Each page loads its url through Glide, or a contact
 * head when vCard navigation and a uid are given, and tapping an image closes the screen. The
 * more-actions button opens an action sheet driven by a shared list of string resource ids. A
 * background job scans the current image for a QR code and appends a QR option to that list when
 * it finds one. The save and transfer handlers download the current url through Glide off the main
 * thread.
 */
package com.branoro.activity;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.zxing.Result;
import com.drarezo.base.StatusBarUtil;
import com.drarezo.decorate.WaterMarkHelperKt;
import com.drarezo.im.api.manager.AndroidManager;
import com.drarezo.log.MLog;
import com.drarezo.scan.MideaScanCallback;
import com.drarezo.util.FileUtils;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.dialog.McActionSheet;
import com.branoro.brcode.activity.CodeUtils;
import com.branoro.ccs.R;
import com.branoro.commonui.widget.HackyViewPager;
import com.branoro.glide.GlideApp;
import com.branoro.glide.GlideUtil;
import com.branoro.utils.GalleryUtil;
import com.branoro.widget.watermark.WaterContainer;
import com.tencent.mars.xlog.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class PicViewerActivity extends McBaseActivity {

    /**
     * Intent extra keys read by injectExtras; each extra is optional and leaves its field at the
     * default when absent.
     */
    public static final String URLS_EXTRA = "urls";
    public static final String POS_EXTRA = "url_pos";
    public static final String NO_ACTION_BAR_EXTRA = "noActionBar";
    public static final String SHOW_VCARD_NAV = "show_vcard_nav";
    public static final String NAV_UID = "nav_uid";

    /**
     * Image urls, one per page; when null the adapter still reports a single page and the counter
     * is hidden.
     */
    String[] urls;

    /**
     * Index of the current page, first taken from POS_EXTRA and then updated by the page listener;
     * QR, save and transfer all read urls[pos].
     */
    int pos = 0;

    /**
     * Defaults to hiding the action bar, and hasActionbar returns its negation.
     */
    boolean hideActionBar = true;

    boolean showVCardNav = false;

    String uid;

    @BindView(R.id.photo_view_pager)
    HackyViewPager photoViewPager;
    @BindView(R.id.pager_number)
    TextView pagerNum;
    @BindView(R.id.photo_view_action_more)
    View actionMore;
    @BindString(R.string.photo_viewer)
    String photo_viewer;

    private PhotoPageAdapter adapter;
    /**
     * Watermark passed to the gallery save; it stays null when the watermark text is empty.
     */
    private Drawable waterDrawable = null;
    McActionSheet actionSheet = null;
    /**
     * Result of the latest QR scan of the current image; it is cleared on each action-more click
     * and used by qrCode.
     */
    private Result qrResult = null;

    /**
     * Resource ids of the action sheet options in display order; the sheet adapter reads it by
     * position, so any change needs notifyDataSetChanged.
     */
    ArrayList<Integer> photo_view_action_more_res_array;

    /**
     * Pending QR scan, disposed before a new one starts and whenever a page image is loaded.
     */
    private Disposable qrCodeDisposable;

    @Override
    public boolean hasActionbar() {
        return !hideActionBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate because injectExtras may call setTheme, and a
        // theme must be set before the window is created.
        injectExtras();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        // Binding must follow setContentView so the bound views exist.
        ButterKnife.bind(this);
        photo_view_action_more_res_array = new ArrayList<>();
        photo_view_action_more_res_array.add(R.string.photo_view_action_more_transfer);
        photo_view_action_more_res_array.add(R.string.photo_view_action_more_save);

        // transfer and save options are currently disabled
        photo_view_action_more_res_array.remove(Integer.valueOf(R.string.photo_view_action_more_transfer));
        photo_view_action_more_res_array.remove(Integer.valueOf(R.string.photo_view_action_more_save));

        // add watermark
        String imageWaterMark = WaterMarkHelperKt.getImageWaterMark();
        if (!TextUtils.isEmpty(imageWaterMark)){
            this.waterDrawable = WaterContainer.getDefaultDrawable(getContext(), imageWaterMark);
        }
        afterViews();
    }

    @OnClick(R.id.photo_view_action_more)
    void clickActionMore() {
        // Removes any QR option left by an earlier image so it is only offered again if this image
        // decodes.
        photo_view_action_more_res_array.remove(Integer.valueOf(R.string.photo_view_action_more_qr));
        qrResult = null;
        // The sheet opens at once, and a QR option is added later if the scan below succeeds.
        showActionSheet();
        if (qrCodeDisposable != null) {
            qrCodeDisposable.dispose();
        }
        // Urls ending in gif are skipped; other images are loaded at no more than 1000 by 1000 on
        // an IO thread, taken as a bitmap and scanned.
        if (urls != null && !urls[pos].endsWith("gif")) {
            qrCodeDisposable = Observable.just(urls[pos]).subscribeOn(Schedulers.io())
                    .map(s -> ((BitmapDrawable) GlideApp.with(PicViewerActivity.this).load(s).override(1000, 1000).submit().get()).getBitmap())
                    .compose(bindToLifecycle())
                    .map(bitmap -> CodeUtils.analyzeBitmap(PicViewerActivity.this, bitmap))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(qrResult -> {
                        // A found code adds the QR option, refreshes the showing sheet and keeps
                        // the result for qrCode.
                        if (null != qrResult) {
                            photo_view_action_more_res_array.add(R.string.photo_view_action_more_qr);
                            actionSheetAdapter.notifyDataSetChanged();
                            PicViewerActivity.this.qrResult = qrResult;
                        }
                    }, MLog::e);
        }
    }

    void afterViews() {
        // With an action bar the toolbar gets the viewer title; without one the status bar is made
        // transparent full screen.
        if (!hideActionBar) {
            setToolbarTitle(photo_viewer);
        } else {
            StatusBarUtil.transparentFullscreenStatusBar(this);
        }
        if (showVCardNav) {
            // Matches the translucent theme that injectExtras sets for vCard navigation.
            findViewById(R.id.fl_content).setBackgroundColor(Color.TRANSPARENT);
        }
        adapter = new PhotoPageAdapter();
        refreshView();
    }

    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(URLS_EXTRA)) {
                urls = extras.getStringArray(URLS_EXTRA);
            }
            if (extras.containsKey(POS_EXTRA)) {
                pos = extras.getInt(POS_EXTRA);
            }
            if (extras.containsKey(NO_ACTION_BAR_EXTRA)) {
                hideActionBar = extras.getBoolean(NO_ACTION_BAR_EXTRA, true);
            }
            if (extras.containsKey(SHOW_VCARD_NAV)) {
                showVCardNav = extras.getBoolean(SHOW_VCARD_NAV, false);
                // The translucent theme is applied only when the flag is true, and before
                // super.onCreate runs.
                if (showVCardNav) {
                    setTheme(R.style.TranslucentFullScreenTheme);
                }
            }
            if (extras.containsKey(NAV_UID)) {
                this.uid = extras.getString(NAV_UID);
            }
        }
    }

    void refreshView() {
        photoViewPager.setAdapter(adapter);
        // ViewPager clamps the index to the adapter range, so the counter reads the item back from
        // the pager instead of using pos.
        photoViewPager.setCurrentItem(pos);
        showPagerNum(photoViewPager.getCurrentItem());
        photoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps pos in step with the visible page so the action handlers act on the image
                // shown.
                pos = position;
                showPagerNum(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    void showPagerNum(int position) {
        if (urls != null) {
            // One-based counter: position 0 of three urls shows 1/3.
            pagerNum.setText((position + 1) + "/" + adapter.getCount());
        } else {
            pagerNum.setVisibility(View.GONE);
        }
    }


    void showPhotoImage(PhotoView photoView, TextView progressView, String url) {
        // Cancels any pending QR scan whenever a page loads its image, including neighbouring
        // pages that the pager creates off screen.
        if (qrCodeDisposable != null) {
            qrCodeDisposable.dispose();
        }
        GlideApp.with(photoView.getContext())
                .load(url)
                .placeholder(R.drawable.wrap_default_image_placeholder)
                .error(R.drawable.wrap_default_image_error)
                .into(photoView);

        // The progress text is hidden as soon as the load starts; Glide shows the placeholder
        // until the image arrives.
        progressView.setVisibility(View.GONE);
    }

    class PhotoPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Without urls the pager still has a single page.
            return urls != null ? urls.length : 1;
        }

        @NonNull
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_photo_item, container, false);
            PhotoView photoView = (PhotoView) view
                    .findViewById(R.id.photoView);
            TextView progressView = (TextView) view.findViewById(R.id.progress_tv);

            // The contact head is used only when vCard navigation is on and a uid was given;
            // otherwise the page loads its own url.
            if (showVCardNav && !TextUtils.isEmpty(uid)) {
                progressView.setVisibility(View.GONE);
                GlideUtil.createContactHead(photoView,uid,false,null);
            } else {
                showPhotoImage(photoView, progressView, urls[position]);
            }
            // The page view is added to the container and also returned as the key that
            // isViewFromObject compares.
            container.addView(view);
            photoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PicViewerActivity.this.finish();
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check, because instantiateItem returns the page view itself as its key.
            return view == object;
        }

    }

    void showActionSheet() {
        // A new sheet is built on each click but shares the single adapter, so QR updates reach
        // the sheet that is showing.
        actionSheet = new McActionSheet.Builder().setAdapter(actionSheetAdapter).build();
        actionSheet.show(getSupportFragmentManager());
    }


    private RecyclerView.Adapter<McActionSheet.ItemHolder> actionSheetAdapter = new RecyclerView.Adapter<McActionSheet.ItemHolder>() {
        @NonNull
        @Override
        public McActionSheet.ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new McActionSheet.ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mc_ui_recycler_item_action_sheet_option, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull McActionSheet.ItemHolder holder, int position) {

            holder.option.setText(photo_view_action_more_res_array.get(position));
            holder.option.setOnClickListener(view -> {
                // The id is read from the list again at click time and dispatched by resource id,
                // so handlers do not depend on option order.
                switch (photo_view_action_more_res_array.get(position)) {
                    case R.string.photo_view_action_more_qr:
                        qrCode();
                        break;
                    case R.string.photo_view_action_more_save:
                        storeIntoLocal();
                        break;
                    case R.string.photo_view_action_more_transfer:
                        transfer();
                        break;
                }
                // The sheet closes after any option, including ids that match no case.
                if (null != actionSheet) {
                    actionSheet.dismiss();
                }
            });

        }

        @Override
        public int getItemCount() {
            // Returns zero until onCreate has created the option list.
            if (null == photo_view_action_more_res_array) {
                return 0;
            }
            return photo_view_action_more_res_array.size();
        }
    };

    @Override
    public void finish() {
        super.finish();
        // For vCard navigation the exit animation is turned off; it has to follow super.finish to
        // take effect.
        if (showVCardNav) {
            overridePendingTransition(0, 0);
        }
    }


    void storeIntoLocal() {
        // The url and file name are captured before the chain runs, so a page change during the
        // download does not affect this save.
        final String targetUrl = urls[pos];
        final String fileName = FilenameUtils.getName(targetUrl);
        Observable.just(targetUrl)
                .observeOn(Schedulers.io())
                .map(s -> Glide.with(getContext()).download(s).submit().get())
                .map(file -> {
                    // The downloaded file is moved into the receive directory under the url's file
                    // name, and the path passed on is that of the new file.
                    File save = new File(AndroidManager.get().recFileDir(), fileName);
                    FileUtils.moveFile(file, save, null);
                    return save.getPath();
                })
                .map(s -> { // add watermark
                    Log.e("Thread.currentThread()", Thread.currentThread().getName());
                    // Saves that file to the gallery with the optional watermark; its returned
                    // string decides the toast below.
                    return GalleryUtil.saveImageToGallery(this, s, this.waterDrawable);
                })
                .subscribe(s -> {
                    // An empty result means the save failed; otherwise the success text is shown
                    // followed by the returned string.
                    if (TextUtils.isEmpty(s)) {
                        ToastUtils.showShort(this, R.string.mc_hit_save_failed);
                        return;
                    }
                    String prefix = getString(R.string.mc_hit_save_success);
                    ToastUtils.showShort(this, prefix + s);
                }, MLog::e);

    }

    void transfer(){
        // Downloads the current url on an IO thread and hands the local absolute path to forward;
        // an empty path or any error shows the save-failed toast.
        Observable.just(urls[pos])
                .subscribeOn(Schedulers.io())
                .map(s -> ((File)Glide.with(getContext()).download(s).submit().get()).getAbsolutePath())
                .subscribe(s -> {
                    if(TextUtils.isEmpty(s)){
                        ToastUtils.showShort(PicViewerActivity.this,R.string.mc_hit_save_failed);
                    }else {
                        forward(s);
                    }
                },e -> {
                    MLog.e(e);
                    ToastUtils.showShort(PicViewerActivity.this,R.string.mc_hit_save_failed);
                });
    }

    void qrCode() {
        // Acts only when the last scan found a code, passing the result to the scan callback as a
        // successful decode with null as the first argument.
        if (null != qrResult) {
            MideaScanCallback scan = new MideaScanCallback(this);
            scan.onAnalyzeSuccess(null,qrResult);
        }
    }

    private void forward(String s) {
        //TODO 转发图片
    }
}
