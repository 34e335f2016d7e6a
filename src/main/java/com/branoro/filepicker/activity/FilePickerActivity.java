/*
 * Activity for picking up to ten existing files from three panes (phone browser, category,
 * internal category), each a fragment in its own frame layout. Only the visibility of the layouts
 * changes, so one pane shows at a time. The toolbar title works as a dropdown: tapping it lists
 * navTitles, and changeTitle maps the chosen index to a pane. handleFilePath adds or removes
 * selections and refreshes the size and count labels. Send returns the list with RESULT_OK, and
 * back returns it with RESULT_CANCELED once the phone pane cannot go further back.
 */
package com.branoro.filepicker.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarezo.base.BaseActivity;
import com.drarezo.util.ToastUtils;
import com.branoro.filepicker.FilePickerSDK;
import com.branoro.filepicker.R;
import com.branoro.filepicker.fragment.CategoryFragment;
import com.branoro.filepicker.fragment.InternalCategoryFragment;
import com.branoro.filepicker.fragment.PhoneFragment;
import com.branoro.filepicker.type.SortType;
import com.branoro.filepicker.utils.PickerUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class FilePickerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key under which the selected paths are returned, for both OK and cancelled results.
     */
    public static final String DATA = "data";
    public static final int FILE_CODE = 1;
    private TextView file_picker_size, file_picker_send;
    private TextView toolbarTitleView;//Toolbar Title上面的View
    private FrameLayout categoryLayout, internalCategoryLayout, phoneLayout;
    private String sizeStr, sendStr;

    private String[] file_picker_moreStr, file_picker_more1Str, navTitles;
    private PhoneFragment phoneFragment;
    private CategoryFragment categoryFragment;
    private InternalCategoryFragment internalCategoryFragment;
    /**
     * fileList keeps selection order for the result and the labels, and pathSet mirrors it for
     * fast lookup; both are always changed together.
     */
    private ArrayList<String> fileList;
    private HashSet<String> pathSet;
    /**
     * collapseImage shows while the title dropdown is closed, and expandImage shows while its
     * dialog is open.
     */
    private Drawable collapseImage, expandImage;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(R.layout.file_picker);
        file_picker_size = (TextView) findViewById(R.id.file_picker_size);
        file_picker_send = (TextView) findViewById(R.id.file_picker_send);
        categoryLayout = (FrameLayout) findViewById(R.id.file_picker_category_layout);
        internalCategoryLayout = (FrameLayout) findViewById(R.id.file_picker_app_layout);
        phoneLayout = (FrameLayout) findViewById(R.id.file_picker_phone_layout);

        file_picker_send.setOnClickListener(this);

        fileList = new ArrayList<>();
        pathSet = new HashSet<>();

        sizeStr = getString(R.string.file_picker_size);
        sendStr = getString(R.string.file_picker_send);

        file_picker_moreStr = getResources().getStringArray(R.array.file_picker_more);
        file_picker_more1Str = getResources().getStringArray(R.array.file_picker_more1);

        updateText();

        phoneFragment = new PhoneFragment();
        categoryFragment = new CategoryFragment();
        internalCategoryFragment = new InternalCategoryFragment();

        // All three fragments are attached at once, so switching panes keeps each pane's state.
        replaceFragment(phoneFragment, R.id.file_picker_phone_layout);
        replaceFragment(categoryFragment, R.id.file_picker_category_layout);
        replaceFragment(internalCategoryFragment, R.id.file_picker_app_layout);

        collapseImage = ContextCompat.getDrawable(this, R.drawable.file_picker_collapse);
        expandImage = ContextCompat.getDrawable(this, R.drawable.file_picker_expand);


        // With the flag off, the internal pane has no entry in the titles, and changeTitle shifts
        // indices to match.
        if (FilePickerSDK.useAppFileIndex){
            navTitles = getResources().getStringArray(R.array.file_picker_nav1);
        } else {
            navTitles = getResources().getStringArray(R.array.file_picker_nav2);
        }

        // The title view is fetched through a lifecycle-bound Observable. map ignores the emitted
        // toolbar and calls getToolbar() again. The click listener set here is what lets onClick
        // match getToolbarTitleId().
        Observable.just(getToolbar())
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Function<Toolbar, TextView>() {
                    @Override
                    public TextView apply(Toolbar toolbar) {
                        return (TextView) getToolbar().findViewById(getToolbarTitleId());
                    }
                })
                .doOnNext(new Consumer<TextView>() {
                    @Override
                    public void accept(TextView toolbarTitle) {
                        toolbarTitleView = toolbarTitle;
                        toolbarTitleView.setCompoundDrawablePadding(10);
                        toolbarTitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, collapseImage, null);
                        toolbarTitleView.setOnClickListener(FilePickerActivity.this);
                    }
                })
                .compose(this.<TextView>bindToLifecycle())
                .subscribe();

        // Starts on the first navigation entry: the internal pane when the flag is set, otherwise
        // the category pane.
        changeTitle(0);
    }

    /**
     * Maps a dialog index to a pane. With useAppFileIndex true, 0 is internal, 1 is category and 2
     * is phone. With it false, the index is raised by one, so 0 is category and 1 is phone. An
     * index past the panes only changes the title.
     */
    private void changeTitle(int which) {

        String title = navTitles[which];
        int selection = which;
        if (!FilePickerSDK.useAppFileIndex){
            selection = selection + 1;
        }
        switch (selection){
            case 0:
                showInternalCategory();
                break;
            case 1:
                showCategory();
                break;
            case 2:
                showPhone();
                break;
            default:
                break;
        }
        // toolbarTitleView is set in the Observable callback and may still be null; resetting the
        // arrow here closes the dropdown state after a selection.
        if (toolbarTitleView != null){
            toolbarTitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, collapseImage, null);
        }
        setToolbarTitle(title);
    }

    /**
     * 显示本地文件
     */
    private void showPhone() {
        categoryLayout.setVisibility(View.GONE);
        phoneLayout.setVisibility(View.VISIBLE);
        internalCategoryLayout.setVisibility(View.GONE);
    }

    /**
     * 显示文件分类
     */
    private void showCategory() {
        categoryLayout.setVisibility(View.VISIBLE);
        phoneLayout.setVisibility(View.GONE);
        internalCategoryLayout.setVisibility(View.GONE);
    }

    private  void showInternalCategory(){
        categoryLayout.setVisibility(View.GONE);
        phoneLayout.setVisibility(View.GONE);
        internalCategoryLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 点击右上角更多对话框
     */
    private void showSortDialog() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // The menu text depends on whether hidden files are shown, and item 3 toggles that state.
        // All options act only on the phone fragment.
        String[] strings = phoneFragment.isShowHidden() ? file_picker_more1Str : file_picker_moreStr;
        dialog.setItems(strings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        phoneFragment.updateFileList(SortType.NAME);
                        break;
                    case 1:
                        phoneFragment.updateFileList(SortType.SIZE);
                        break;
                    case 2:
                        phoneFragment.updateFileList(SortType.TIME);
                        break;
                    case 3:
                        boolean showHidden = !phoneFragment.isShowHidden();
                        phoneFragment.updateFileList(showHidden);
                        break;
                }
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.file_picker_send) {
            // Send does nothing while no file is selected.
            if (!fileList.isEmpty()) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra(DATA, fileList);
                setResult(RESULT_OK, intent);
                finish();
            }
        }else if (v.getId() == getToolbarTitleId()) {

            // The arrow flips to expanded while the dialog is open. A selection restores it
            // through changeTitle, and a cancel restores it below.
            toolbarTitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, expandImage, null);
            new AlertDialog.Builder(this)
                    .setItems(navTitles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeTitle(which);
                            // Rebuilds the options menu after a pane switch.
                            invalidateOptionsMenu();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            toolbarTitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, collapseImage, null);
                        }
                    })
                    .create()
                    .show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.file_picker_more, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_more) {
            showSortDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 处理文件夹的点击事件
     *
     * @param isCheck 是否勾选
     * @param path    点击的路径
     */
    public void handleFilePath(boolean isCheck, String path) {
        // When checking, a missing file or a full selection shows a toast and returns before
        // updateText, leaving the lists unchanged. For example, with 10 paths picked, an 11th is
        // rejected. A duplicate check or an uncheck of an unknown path changes nothing but still
        // refreshes the labels.
        if (isCheck) {
            File file = new File(path);
            if (!file.exists()) {
                ToastUtils.showShort(this,R.string.file_picker_file_not_exist);
                return;
            }
            if (fileList.size() >= 10 ) {
                ToastUtils.showShort(this,R.string.file_picker_max);
                return;
            }
            if (!containsPath(path)) {
                fileList.add(path);
                pathSet.add(path);
            }
        } else {
            if (containsPath(path)) {
                fileList.remove(path);
                pathSet.remove(path);
            }
        }
        updateText();
    }

    /**
     * 是否满选
     * @return 是否满选
     */
    public boolean isPickerMax(){
        // Reads pathSet while handleFilePath caps on fileList; the two sizes match because they
        // are updated together.
        return pathSet.size() >= 10;
    }

    /**
     * 是否包含
     * @param path 路径
     * @return
     */
    public boolean containsPath(String path) {
        return pathSet.contains(path);
    }

    //更新文本
    private void updateText() {
        // Sums the lengths of selected files that still exist, so deleted files count as zero. Two
        // files of 1024 and 2048 bytes pass 3072 to formatFileSize, and the send label is
        // formatted with 2.
        long size = 0;
        for (String path : fileList) {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    size += file.length();
                }
            }
        }
        file_picker_size.setText(String.format(sizeStr, PickerUtil.formatFileSize(size)));
        file_picker_send.setText(String.format(sendStr, fileList.size()));
    }

    public void replaceFragment(Fragment fragment, int id) {
        try {
            // The tag is the class name, so each fragment type gets one tag per container.
            // commitAllowingStateLoss lets the commit go through even after state is saved. Any
            // exception is printed and swallowed, leaving that container empty.
            String tag = fragment.getClass().getName();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.replace(id, fragment, tag);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSupportSwipeBack() {
        // Swipe-back is off, so leaving goes only through onBackPressed or send.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In the phone pane, goBack first moves the fragment up a level. Only when it returns
        // false does the activity cancel. super is never called, so every exit goes through
        // cancel.
        if (phoneLayout.getVisibility() == View.VISIBLE) {
            boolean canGoBack = phoneFragment.goBack();
            if (!canGoBack) {
                cancel();
            }
        } else {
            cancel();
        }
    }

    private void cancel() {
        // The current selection is still returned, so the caller receives the list even on cancel.
        Intent intent = new Intent();
        intent.putStringArrayListExtra(DATA, fileList);
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
