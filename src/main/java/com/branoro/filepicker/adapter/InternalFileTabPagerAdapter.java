/*
 * Supplies the fragments and titles for a tabbed pager, one page per entry in the
 * file_picker_tabs_file_index string array. Page 0 builds a category fragment from FileIndexType's
 * DOC kinds and page 2 from its AUDIO kinds, page 1 is the picture grid, and every other position
 * builds a category fragment from a one-element array holding null.
 */
package com.branoro.filepicker.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;

import com.drarezo.fileindex.FileIndexType;
import com.branoro.filepicker.R;
import com.branoro.filepicker.fragment.InternalCategoryCommonFragment;
import com.branoro.filepicker.fragment.PictureFragment;

public class InternalFileTabPagerAdapter extends FragmentPagerAdapter {

    private String[] tabs;

    public InternalFileTabPagerAdapter(AppCompatActivity activity) {
        super(activity.getSupportFragmentManager());
        tabs = activity.getResources().getStringArray(R.array.file_picker_tabs_file_index);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return InternalCategoryCommonFragment.create(FileIndexType.INSTANCE.getDOC());
            case 1:
                return new PictureFragment();
            case 2:
                return InternalCategoryCommonFragment.create(FileIndexType.INSTANCE.getAUDIO());
            case 3:
                return InternalCategoryCommonFragment.create(new String[]{null});
            default:
                return InternalCategoryCommonFragment.create(new String[]{null});
        }
    }

    @Override
    public int getCount() {
        // The page count follows the resource array, so getItem must handle every index the array
        // allows; any index above 3 falls to the default branch.
        return tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }
}
