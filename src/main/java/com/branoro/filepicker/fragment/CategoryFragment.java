/*
 * Shows category pages as swipeable tabs. onCreateView() fills the ViewPager from a
 * TabPagerAdapter built on the host activity and links the TabLayout to the pager, so the tabs
 * follow the adapter's pages. The host must be an AppCompatActivity because of the cast.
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
import com.branoro.filepicker.adapter.TabPagerAdapter;

public class CategoryFragment extends Fragment {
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
        View view = inflater.inflate(R.layout.fragment_category, null);
        picker_category_pager = (ViewPager) view.findViewById(R.id.picker_category_pager);
        tab_layout = (TabLayout) view.findViewById(R.id.tab_layout);
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter((AppCompatActivity) getActivity());
        picker_category_pager.setAdapter(tabPagerAdapter);
        // With an offscreen limit equal to the page count, no page is torn down once created while
        // the user swipes between tabs; the first page is then selected.
        picker_category_pager.setOffscreenPageLimit(tabPagerAdapter.getCount());
        picker_category_pager.setCurrentItem(0);
        tab_layout.setupWithViewPager(picker_category_pager);
        return view;
    }
}
