/*
 * Binds the File entries of one directory to rows: folders show a child count and a "more" arrow
 * and are opened on tap, while plain files show size, date and a check box tied to the owning
 * FilePickerActivity's selection. Opening a folder is left to the OnItemClickListener, which gets
 * the tapped folder and its current adapter position; the adapter itself only takes a new list
 * through setFiles. setActivity must be called before any plain file is bound, since its check
 * state and taps go through containsPath, isPickerMax and handleFilePath.
 */
package com.branoro.filepicker.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarezo.util.ToastUtils;
import com.drarezo.widget.McCheckBox;
import com.branoro.filepicker.R;
import com.branoro.filepicker.activity.FilePickerActivity;
import com.branoro.filepicker.utils.PickerUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class PhoneAdapter extends RecyclerView.Adapter<PhoneHolder> {
    private Context context;
    private List<File> files;
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener;
    private FilePickerActivity activity;

    private String descStr;
    private String totalStr;

    public PhoneAdapter(Context context, List<File> files) {
        this.inflater = LayoutInflater.from(context);
        this.files = files;
        this.context = context;
        this.descStr = context.getString(R.string.file_picker_desc);
        // totalStr takes the child count, and its result is placed where a file's size would go in
        // descStr.
        this.totalStr = context.getString(R.string.file_picker_total);
    }

    @NonNull
    @Override
    public PhoneHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhoneHolder(inflater.inflate(R.layout.file_picker_phone_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final PhoneHolder holder, int position) {
        final File file = files.get(position);
        // Null or vanished entries are bound as an empty row that does nothing when tapped.
        if (file != null && file.exists()) {
            holder.file_picker_item_name.setText(file.getName());
            String desc;
            if (file.isDirectory()) {
                // list() returns null for directories that cannot be read
                String[] children = file.list();
                int childCount = children != null ? children.length : 0;
                // Example: a folder with 3 readable entries formats totalStr with 3 and puts that
                // text first in descStr, followed by the date as "yyyy-MM-dd HH:mm".
                desc = String.format(descStr, String.format(totalStr, childCount), formatDateToYMDHM(file.lastModified()));
                holder.file_picker_item_icon.setImageResource(R.drawable.fdr);
                // Folders cannot be selected, so the box is hidden and the arrow shown; the file
                // branch reverses both, because a holder can be reused for either kind of entry.
                holder.file_picker_item_check.setVisibility(View.GONE);
                holder.file_picker_item_more.setVisibility(View.VISIBLE);
            } else {
                desc = String.format(descStr, PickerUtil.formatFileSize(file.length()),
                        formatDateToYMDHM(file.lastModified()));
                String extensionName = PickerUtil.getExtensionName(file.getName());
                holder.file_picker_item_icon.setImageResource(PickerUtil.getFileIcon(extensionName));
                holder.file_picker_item_check.setVisibility(View.VISIBLE);
                holder.file_picker_item_more.setVisibility(View.GONE);
                // The tick comes from the activity on each bind, so a recycled row never keeps
                // another file's check state.
                holder.file_picker_item_check.setChecked(activity.containsPath(file.getPath()));
            }

            // The row handler decides by reading the box's isChecked, so the state flipped here is
            // the one it sees when performClick runs it.
            holder.file_picker_item_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    McCheckBox mCheckBox = (McCheckBox) v;
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                    holder.itemView.performClick();
                }
            });

            holder.file_picker_item_desc.setText(desc);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type is tested again at tap time; folders go to the listener with
                    // getAdapterPosition, which is -1 if the row was removed, and files toggle
                    // selection, where deselecting always works but a new selection at the limit
                    // only shows a toast.
                    if (file.isDirectory()) {
                        if (null != onItemClickListener) onItemClickListener.onItemClick(file, holder.getAdapterPosition());
                    } else {
                        if (holder.file_picker_item_check.isChecked()) {
                            holder.file_picker_item_check.setChecked(false);
                            activity.handleFilePath(false, file.getPath());
                        } else {
                            if (activity.isPickerMax()) {
                                ToastUtils.showShort(holder.itemView.getContext(), R.string.file_picker_max );
                            } else {
                                holder.file_picker_item_check.setChecked(true);
                                activity.handleFilePath(true, file.getPath());
                            }
                        }
                    }
                }
            });
        } else {
            // Every view and listener is reset because the holder may have shown a real file
            // before; an entry that no longer exists on disk still shows its name.
            holder.file_picker_item_name.setText(file != null ? file.getName() : "");
            holder.file_picker_item_desc.setText("");
            holder.file_picker_item_icon.setImageDrawable(null);
            holder.file_picker_item_check.setVisibility(View.GONE);
            holder.file_picker_item_more.setVisibility(View.GONE);
            holder.file_picker_item_check.setOnClickListener(null);
            holder.itemView.setOnClickListener(null);
        }
    }

    /**
     * A new formatter is built on each call and uses the default time zone.
     */
    public String formatDateToYMDHM(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(millis);
    }

    @Override
    public int getItemCount() {
        // A list that is null counts as empty.
        return files != null ? files.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }

    public void setActivity(FilePickerActivity activity) {
        this.activity = activity;
    }

    public interface OnItemClickListener {
        void onItemClick(File file, int position);
    }
}
