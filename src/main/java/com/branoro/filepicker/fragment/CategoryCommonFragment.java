/*
 * Lists the media-store files of one category in a vertical list and lets a long press either open
 * a file or show its path, size and modification time. create() stores the category in the
 * arguments, and onCreate() reads it back along with the context and the fixed TIME sort.
 * onCreateView() builds the list, adapter and long-press menu, then starts getData(). getData()
 * runs the query on a background thread and hands the filtered rows to the adapter on the main
 * thread, which then shows either the list or the label.
 */
package com.branoro.filepicker.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.filepicker.R;
import com.branoro.filepicker.activity.FilePickerActivity;
import com.branoro.filepicker.adapter.CommonAdapter;
import com.branoro.filepicker.adapter.DividerLine;
import com.branoro.filepicker.model.FileInfo;
import com.branoro.filepicker.type.CategoryType;
import com.branoro.filepicker.type.SortType;
import com.branoro.filepicker.utils.OpenFilesUtil;
import com.branoro.filepicker.utils.PickerUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CategoryCommonFragment extends Fragment {
    /**
     * Category passed to PickerUtil.query; DOCUMENT stays only when the fragment has no arguments,
     * as when it is built without create().
     */
    private CategoryType categoryType = CategoryType.DOCUMENT;
    /**
     * Captured in onCreate() and used by the adapter, the query and the dialogs, so none of them
     * may run before onCreate().
     */
    private Context context;
    private RecyclerView category_common_view;
    private CommonAdapter commonAdapter;
    private TextView category_common_loading;
    private SortType sortType;

    /**
     * Stores the category under the key "CategoryType", the same key onCreate() reads back, so
     * both must change together.
     */
    public static CategoryCommonFragment create(CategoryType type) {
        CategoryCommonFragment fragment = new CategoryCommonFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("CategoryType", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryType = (CategoryType) bundle.getSerializable("CategoryType");
        }
        // The sort is set once here and never changed in this class, so every query of this
        // fragment uses the time ordering.
        sortType = SortType.TIME;
        context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the label found below is what getData() shows in place of the
        // list when no file is kept.
        View view = inflater.inflate(R.layout.fragment_category_commom, null);

        category_common_view = (RecyclerView) view.findViewById(R.id.category_commom_view);

        category_common_loading = (TextView) view.findViewById(R.id.category_commom_loading);

        commonAdapter = new CommonAdapter(context);

        LinearLayoutManager manager = new LinearLayoutManager(context) {
            @Override
            //禁止RecyclerView动画
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };

        manager.setOrientation(RecyclerView.VERTICAL);

        category_common_view.setLayoutManager(manager);

        // The host activity must be a FilePickerActivity, otherwise this cast throws
        // ClassCastException.
        commonAdapter.setActivity((FilePickerActivity) getActivity());

        // A long press shows a list dialog built from the file_picker_long string array; only
        // indexes 0 and 1 do anything, and any further entry just closes the dialog.
        commonAdapter.setOnItemLongClickListener(new CommonAdapter.OnItemLongClickListener() {
            @Override
            public void onLongClick(int position, final FileInfo fileInfo) {//长按触发事件
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(null);
                builder.setItems(context.getResources().getStringArray(
                        R.array.file_picker_long),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface ialog, int which) {
                                switch (which) {
                                    case 0: // 打开
                                        onClickOpenItem(fileInfo);
                                        break;
                                    case 1: // 详细资料
                                        onClickDetailItem(fileInfo);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                builder.setNegativeButton(null, null);
                builder.setPositiveButton(null, null);
                builder.show();
            }
        });

        category_common_view.setAdapter(commonAdapter);

        DividerLine dividerLine = new DividerLine(1);
        dividerLine.setSize(1);
        dividerLine.setColor(0xFFDDDDDD);
        category_common_view.addItemDecoration(dividerLine);

        // Started last so the adapter and both views exist before onPostExecute() touches them.
        getData();

        return view;
    }

    /**
     * Opens the path taken from the DATA column; nothing here catches a failure from
     * OpenFilesUtil.
     */
    private void onClickOpenItem(FileInfo fileInfo) {
        OpenFilesUtil.open(context, new File(fileInfo.getData()));
    }

    /**
     * Size and time are read from the file on disk at the moment of the press, not from the values
     * kept in FileInfo; the format string receives path, formatted size and date in that order.
     */
    private void onClickDetailItem(FileInfo fileInfo) {
        File file = new File(fileInfo.getData());
        String detailFormat = context.getString(R.string.file_picker_file_detail);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.file_picker_file_info);
        String dialogMsg = String.format(detailFormat, file.getPath(),
                PickerUtil.formatFileSize(file.length()),
                formatDateToYMDHM(file.lastModified()));
        builder.setMessage(dialogMsg);
        builder.setPositiveButton(R.string.file_picker_iknow, null);
        builder.show();
    }

    /**
     * Formats milliseconds since the epoch in the default locale and time zone, with a new
     * formatter per call; for example 0 in a UTC zone gives 1970-01-01 00:00.
     */
    public String formatDateToYMDHM(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }

    @SuppressLint("StaticFieldLeak")
    private void getData() {
        new AsyncTask<Object, Object, List<FileInfo>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<FileInfo> doInBackground(Object... objects) {
                Cursor cursor = null;
                List<FileInfo> list = new ArrayList<>();
                try {
                    cursor = PickerUtil.query(context, categoryType, sortType);
                    if (cursor != null && cursor.moveToFirst()) {
                        long start = System.currentTimeMillis();
                        do {
                            FileInfo info = new FileInfo();
                            String dataPath = cursor.getString(
                                    cursor.getColumnIndex(MediaStore.MediaColumns.DATA));

                            info.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID)));
                            info.setData(dataPath);
                            info.setSize(cursor.getLong(cursor
                                    .getColumnIndex(MediaStore.MediaColumns.SIZE)));
                            info.setModified(cursor.getLong(cursor
                                    .getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)));

                            File file = new File(dataPath);
                            // A row is kept only if the store reports a positive size and the file
                            // still exists with a non-zero length, so the cursor's order is kept
                            // minus stale rows; a row with SIZE 2048 whose file was deleted is
                            // dropped.
                            if (info.getSize() > 0 && (file.exists() && file.length() > 0)) {
                                list.add(info);
                            }
                            Log.d("Picker", info.toString());
                        } while (cursor.moveToNext());
                        long stop = System.currentTimeMillis();
                        Log.d("CategoryCommonFragment", "doInBackground cost:"+(stop-start)+"ms");
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<FileInfo> result) {
                super.onPostExecute(result);
                if (result != null && !result.isEmpty()) {
                    commonAdapter.setList(result);
                    commonAdapter.notifyDataSetChanged();
                    category_common_view.setVisibility(View.VISIBLE);
                    category_common_loading.setVisibility(View.GONE);
                } else {
                    category_common_view.setVisibility(View.GONE);
                    category_common_loading.setVisibility(View.VISIBLE);
                    category_common_loading.setText(R.string.file_picker_no_data);
                }
            }
        }.execute();

    }


}
