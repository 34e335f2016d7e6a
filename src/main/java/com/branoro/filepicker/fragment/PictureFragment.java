/*
 * onCreateView asks PickerUtil for picture rows sorted by time, turns each row whose file still
 * exists into a FileInfo, and hands the list to a GalleryGridAdapter tied to the host activity.
 * The query runs before the view is returned. With no rows, the grid is hidden and the loading
 * text shows the no-data message instead.
 */
package com.branoro.filepicker.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.filepicker.R;
import com.branoro.filepicker.activity.FilePickerActivity;
import com.branoro.filepicker.adapter.GalleryGridAdapter;
import com.branoro.filepicker.model.FileInfo;
import com.branoro.filepicker.type.CategoryType;
import com.branoro.filepicker.type.SortType;
import com.branoro.filepicker.utils.PickerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures tab: the phone's images, newest first, in a four-column grid whose cells toggle
 * selection in FilePickerActivity.
 */
public class PictureFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_commom, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.category_commom_view);
        TextView loading = view.findViewById(R.id.category_commom_loading);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        GalleryGridAdapter adapter = new GalleryGridAdapter(getContext());
        // The cast requires the fragment to be hosted by FilePickerActivity; any other host throws
        // ClassCastException.
        adapter.setActivity((FilePickerActivity) getActivity());
        List<FileInfo> list = queryImages();
        adapter.setList(list);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        loading.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        // The text is set in every case but is seen only when the list is empty.
        loading.setText(R.string.file_picker_no_data);
        return view;
    }

    private List<FileInfo> queryImages() {
        List<FileInfo> list = new ArrayList<>();
        Cursor cursor = PickerUtil.query(getContext(), CategoryType.PICTURE, SortType.TIME);
        // A null cursor gives an empty list and so the no-data view.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                // Rows with no path or whose file is gone from disk are skipped, so the grid never
                // shows a cell for a missing file.
                if (path != null && new File(path).exists()) {
                    FileInfo info = new FileInfo();
                    info.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID)));
                    info.setData(path);
                    info.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)));
                    info.setModified(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)));
                    list.add(info);
                }
            }
        } finally {
            // Closed in finally so the cursor is released even when a column read throws.
            cursor.close();
        }
        return list;
    }
}
