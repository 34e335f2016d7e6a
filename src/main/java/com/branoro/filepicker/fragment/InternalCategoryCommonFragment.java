/*
 * Lists indexed internal files for the given type strings, using a cursor that FileIndexManager
 * returns for the id from CommonApplication.getEmpId(), and lets the user open, check or inspect
 * each one. create() stores the types, and onCreate() reads them and the context. onCreateView()
 * sets up the list, the adapter, the click handling and an observer before getData() loads the
 * cursor. Every dialog is shown through McDialogFragment with the fragment manager.
 */
package com.branoro.filepicker.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarezo.fileindex.FileIndex;
import com.drarezo.fileindex.FileIndexManager;
import com.drarezo.util.ToastUtils;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.fragment.McDialogFragment;
import com.branoro.filepicker.R;
import com.branoro.filepicker.adapter.DividerLine;
import com.branoro.filepicker.adapter.InternalCommonAdapter;
import com.branoro.filepicker.utils.OpenFilesUtil;
import com.branoro.filepicker.utils.PickerUtil;

import java.io.File;
import java.text.SimpleDateFormat;

import org.jetbrains.annotations.NotNull;

public class InternalCategoryCommonFragment extends Fragment {
    /**
     * Empty until onCreate() reads the arguments; a fragment made without create() queries with no
     * types.
     */
    private String[] types = {};
    private Context context;
    private RecyclerView category_common_view;
    private InternalCommonAdapter commonAdapter;
    private TextView category_common_loading;

    /**
     * Stores the types under "categoryType", the key onCreate() reads; it differs from the key
     * CategoryCommonFragment uses.
     */
    public static InternalCategoryCommonFragment create(String...types) {
        InternalCategoryCommonFragment fragment = new InternalCategoryCommonFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArray("categoryType", types);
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
            types = bundle.getStringArray("categoryType");
        }
        context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_commom, null);
        category_common_view = view.findViewById(R.id.category_commom_view);
        category_common_loading = view.findViewById(R.id.category_commom_loading);
        LinearLayoutManager manager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        manager.setOrientation(RecyclerView.VERTICAL);
        category_common_view.setLayoutManager(manager);

        // Created with no cursor, so the list is filled only when getData() swaps one in.
        commonAdapter = new InternalCommonAdapter(context, null);
        category_common_view.setAdapter(commonAdapter);

        // A tap opens the file, the check control toggles its selection inside the adapter, and a
        // long press opens the open/details menu.
        commonAdapter.onItemClickListener = new InternalCommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NotNull RecyclerView.ViewHolder holder, @NotNull FileIndex fileIndex) {
                onClickOpenItem(fileIndex);
            }

            @Override
            public void onCheckClick(@NotNull RecyclerView.ViewHolder holder, @NotNull FileIndex fileIndex) {
                commonAdapter.toggleCheck(fileIndex);
            }

            @Override
            public void onItemLongClick(@NotNull RecyclerView.ViewHolder holder, @NotNull final FileIndex fileIndex) {
                showLongClickDialog(fileIndex);
            }
        };
        // Only full-change notifications update the label: it is hidden while the adapter has
        // items and shown when it has none. It is registered before getData(), so any onChanged
        // raised by the cursor swap is seen.
        commonAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if(commonAdapter.getItemCount()>0){
                    category_common_loading.setVisibility(View.GONE);
                }else {
                    category_common_loading.setVisibility(View.VISIBLE);
                }
            }
        });

        DividerLine dividerLine = new DividerLine(1);
        dividerLine.setSize(1);
        dividerLine.setColor(0xFFDDDDDD);
        category_common_view.addItemDecoration(dividerLine);
        getData();
        return view;
    }

    private void onClickOpenItem(FileIndex fileInfo) {
        // Any exception while opening is caught and reported with a short toast instead of
        // reaching the caller.
        try {
            OpenFilesUtil.open(context, new File(fileInfo.getPath()));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(getContext(), R.string.open_file_fail);
        }
    }

    /**
     * Menu index 0 opens the file and index 1 shows details; other indexes do nothing.
     */
    private void showLongClickDialog(final FileIndex fileInfo) {
        McDialogFragment dialogFragment = McDialogFragment.newInstance(new AlertDialog.Builder(getActivity())
                .setItems(context.getResources().getStringArray(R.array.file_picker_long),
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
                        }).create());
        dialogFragment.show(getFragmentManager());
    }

    /**
     * Size and modification time come from the file on disk when called; the format string takes
     * path, size and date in that order.
     */
    private void onClickDetailItem(FileIndex fileInfo) {
        File file = new File(fileInfo.getPath());
        String detailFormat = context.getString(R.string.file_picker_file_detail);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.file_picker_file_info);
        String dialogMsg = String.format(detailFormat, file.getPath(),
                PickerUtil.formatFileSize(file.length()),
                formatDateToYMDHM(file.lastModified()));
        builder.setMessage(dialogMsg);
        builder.setPositiveButton(R.string.file_picker_iknow, null);
        McDialogFragment dialogFragment = McDialogFragment.newInstance(builder.create());
        dialogFragment.show(getFragmentManager());
    }

    /**
     * Same pattern as the list's detail dialog: default locale and time zone, with a new formatter
     * per call.
     */
    public String formatDateToYMDHM(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }

    /**
     * Runs the query on the calling thread, here the main thread during onCreateView(), and hands
     * the cursor to the adapter; nothing in this class closes it.
     */
    private void getData() {
        Cursor cursor = FileIndexManager.INSTANCE.listByType(getContext(), CommonApplication.getApp().getEmpId(), types);
        commonAdapter.swapCursor(cursor);
    }


}
