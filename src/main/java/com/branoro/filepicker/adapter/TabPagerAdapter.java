/*
 * Supplies fragments and titles for the main picker pager: each position maps to a
 * CategoryCommonFragment for one CategoryType, except position 1, which is the picture grid.
 * Titles and the page count both come from the file_picker_tabs string array, so the array's order
 * has to match the switch below.
 */
package com.branoro.filepicker.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;

import com.branoro.filepicker.R;
import com.branoro.filepicker.fragment.CategoryCommonFragment;
import com.branoro.filepicker.fragment.PictureFragment;
import com.branoro.filepicker.type.CategoryType;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private String[] tabs;

    public TabPagerAdapter(AppCompatActivity activity) {
        super(activity.getSupportFragmentManager());
        tabs = activity.getResources().getStringArray(R.array.file_picker_tabs);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return CategoryCommonFragment.create(CategoryType.DOCUMENT);
            case 1:
                return new PictureFragment();
            case 2:
                return CategoryCommonFragment.create(CategoryType.VIDEO);
            case 3:
                return CategoryCommonFragment.create(CategoryType.AUDIO);
            case 4:
                return CategoryCommonFragment.create(CategoryType.OTHERS);
            default:
                // Positions above 4, reachable only if the resource array has more than five
                // entries, reuse the DOCUMENT category.
                return CategoryCommonFragment.create(CategoryType.DOCUMENT);
        }
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }
}
