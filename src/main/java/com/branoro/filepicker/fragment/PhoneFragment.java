/*
 * Lets the user browse folders below the first storage root. A vertical list shows the current
 * folder's entries, and a horizontal list in phoneDirAdapter holds the path history. Tapping a
 * folder lists it and appends it to that history, tapping a history entry lists that level, and
 * goBack() drops the last level. Every listing goes through getFiles(), which records the folder
 * in curPath so the sort and hidden-file setters can relist the same folder.
 */
package com.branoro.filepicker.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.filepicker.R;
import com.branoro.filepicker.activity.FilePickerActivity;
import com.branoro.filepicker.adapter.DividerLine;
import com.branoro.filepicker.adapter.PhoneAdapter;
import com.branoro.filepicker.adapter.PhoneDirAdapter;
import com.branoro.filepicker.type.SortType;
import com.branoro.filepicker.utils.PickerUtil;
import com.branoro.filepicker.utils.SDCardScanner;

import java.io.File;
import java.util.List;

public class PhoneFragment extends Fragment {
    private RecyclerView phone_recycler_view;
    private RecyclerView dir_recycler_view;
    private PhoneAdapter phoneAdapter;
    private PhoneDirAdapter phoneDirAdapter;
    /**
     * Passed to every PickerUtil listing call and changed only through updateFileList(boolean).
     */
    private boolean isShowHidden = false;
    /**
     * Last folder passed to getFiles(); null until the first listing.
     */
    private String curPath;
    /**
     * Storage roots from SDCardScanner; only the first is ever listed, and it stands for the root
     * level of the path history.
     */
    private List<String> roots;
    private SortType sortType = SortType.NAME;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        roots = SDCardScanner.getExtSDCardPaths();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone, null);
        phone_recycler_view = (RecyclerView) view.findViewById(R.id.phone_recycler_view);
        dir_recycler_view = (RecyclerView) view.findViewById(R.id.dir_recycler_view);
        initPhoneRecyclerView();
        initDirRecyclerView();
        return view;
    }

    private void initPhoneRecyclerView() {
        FilePickerActivity context = (FilePickerActivity) getActivity();

        LinearLayoutManager manager = new LinearLayoutManager(context) {
            @Override
            // 禁止RecyclerView动画
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        manager.setOrientation(RecyclerView.VERTICAL);
        phone_recycler_view.setLayoutManager(manager);
        // The layout manager is set before this check, so with no root the list stays empty, with
        // no adapter and no click handling.
        if (roots == null || roots.isEmpty()) {
            return;
        }

        for (String root : roots) {
            Log.d("FilePicker", root);
        }

        // The click listener below uses phoneDirAdapter, which initDirRecyclerView() creates after
        // this method; that works because clicks arrive only after both set-ups have run.
        phoneAdapter = new PhoneAdapter(context, getFiles(roots.get(0), sortType));
        phoneAdapter.setActivity(context);
        phone_recycler_view.setAdapter(phoneAdapter);
        phoneAdapter.setOnItemClickListener(new PhoneAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(File file, int position) {
                if (file.isDirectory()) {
                    //文件夹添加到路径历史记录并设置到适配器
                    phoneAdapter.setFiles(getFiles(file.getPath(), sortType));
                    phoneDirAdapter.addDirPath(file.getPath());
                    phoneAdapter.notifyDataSetChanged();
                }
            }
        });

        DividerLine dividerLine = new DividerLine(1);
        dividerLine.setSize(1);
        dividerLine.setColor(0xFFDDDDDD);
        phone_recycler_view.addItemDecoration(dividerLine);
    }

    private void initDirRecyclerView() {
        FilePickerActivity context = (FilePickerActivity) getActivity();

        LinearLayoutManager manager = new LinearLayoutManager(context) {
            @Override
            //禁止RecyclerView动画
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        manager.setOrientation(RecyclerView.HORIZONTAL);
        phoneDirAdapter = new PhoneDirAdapter(context.getBaseContext());
        dir_recycler_view.setLayoutManager(manager);
        dir_recycler_view.setAdapter(phoneDirAdapter);

        phoneDirAdapter.setOnItemClickListener(new PhoneDirAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(List<String> dirs, int start, int count) {
                phoneDirAdapter.notifyItemRangeChanged(start, count);
                if (dirs.size() == 1) {//为根目录时
                    phoneAdapter.setFiles(getFiles(roots.get(0), sortType));
                } else {
                    phoneAdapter.setFiles(getFiles(dirs.get(dirs.size() - 1), sortType));
                }
                phoneAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onDestroy() {
        // the adapter is not created when no storage root was found
        if (phoneAdapter != null) {
            phoneAdapter.setActivity(null);
        }
        super.onDestroy();
    }

    /**
     * Returns false at the root level or when there is no history; otherwise it steps up one
     * level, relists and returns true.
     */
    public boolean goBack() {
        if (phoneDirAdapter.getPaths() == null
                || phoneDirAdapter.getPaths().size() <= 1) {
            //为根目录,或已经在根目录
            return false;
        }

        phoneDirAdapter.removeLast();

        List<String> dirs = phoneDirAdapter.getPaths();
        // The size after removeLast() is used as the removed index and also picks the folder to
        // list. If three paths leave two, lastPosition is 2, item 2 is reported removed and
        // dirs.get(1) is listed; if one is left, the first root is listed.
        int lastPosition = dirs.size();
        phoneDirAdapter.notifyItemRemoved(lastPosition);

        String lastPath;
        if (lastPosition < 2) {
            lastPath = roots.get(0);
        } else {
            lastPath = dirs.get(lastPosition - 1);
        }
        phoneAdapter.setFiles(getFiles(lastPath, sortType));
        phoneAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Relists curPath in the new order; phoneAdapter and curPath exist only after a root was
     * listed.
     */
    public void updateFileList(SortType type) {
        sortType = type;
        phoneAdapter.setFiles(getFiles(this.curPath, type));
        phoneAdapter.notifyDataSetChanged();
    }

    public void updateFileList(boolean isShowHidden) {
        this.isShowHidden = isShowHidden;
        phoneAdapter.setFiles(getFiles(this.curPath, sortType));
        phoneAdapter.notifyDataSetChanged();
    }

    /**
     * TIME sorts by date, SIZE by length, and any other value, NAME included, by name; curPath is
     * updated before the listing, so the setters reuse this folder.
     */
    private List<File> getFiles(String folderPath, SortType sortType) {
        List<File> list = null;
        this.curPath = folderPath;
        switch (sortType) {
            case TIME:
                list = PickerUtil.orderByDate(folderPath, isShowHidden);
                break;
            case SIZE:
                list = PickerUtil.orderByLength(folderPath, isShowHidden);
                break;
            default:
                list = PickerUtil.orderByName(folderPath, isShowHidden);
                break;
        }
        return list;
    }

    public boolean isShowHidden() {
        return isShowHidden;
    }
}
