/*
 * Same tab arrangement as the category pages, but for internal files. The ViewPager is filled from
 * an InternalFileTabPagerAdapter created on the host activity, which must be an AppCompatActivity.
 * The TabLayout is then linked to the pager.
 */
package com.branoro.filepicker.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.filepicker.R;
import com.branoro.filepicker.adapter.InternalFileTabPagerAdapter;

public class InternalCategoryFragment extends Fragment {
    private ViewPager picker_category_pager;
    private TabLayout tab_layout;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_internal_category, null);
        picker_category_pager = (ViewPager) view.findViewById(R.id.internal_picker_category_pager);
        tab_layout = (TabLayout) view.findViewById(R.id.internal_tab_layout);
        InternalFileTabPagerAdapter tabPagerAdapter = new InternalFileTabPagerAdapter((AppCompatActivity) getActivity());
        picker_category_pager.setAdapter(tabPagerAdapter);
        // Every page stays alive once created because the offscreen limit equals the page count;
        // the first page is selected and the tabs then mirror the pager.
        picker_category_pager.setOffscreenPageLimit(tabPagerAdapter.getCount());
        picker_category_pager.setCurrentItem(0);
        tab_layout.setupWithViewPager(picker_category_pager);
        return view;
    }
}
