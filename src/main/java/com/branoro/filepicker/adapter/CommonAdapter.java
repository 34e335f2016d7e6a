/*
 * Binds FileInfo entries to list rows that show a file's name, type icon, size and modified time
 * plus a check box, and turns taps into selection changes on the owning FilePickerActivity. The
 * activity is the source of truth for what is checked, through containsPath and isPickerMax, and
 * takes changes through handleFilePath, so setActivity must be called before the first row is
 * bound. The list given to setList is kept by reference, not copied. Long presses go to an
 * optional OnItemLongClickListener.
 */
package com.branoro.filepicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drarezo.widget.McCheckBox;
import com.branoro.filepicker.R;
import com.branoro.filepicker.activity.FilePickerActivity;
import com.branoro.filepicker.model.FileInfo;
import com.branoro.filepicker.utils.PickerUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class CommonAdapter extends RecyclerView.Adapter<CommonHolder> {

    private Context context;
    private List<FileInfo> list;
    private LayoutInflater inflater;
    private FilePickerActivity activity;
    private OnItemLongClickListener onItemLongClickListener;
    private String descStr;

    public void setList(List<FileInfo> list) {
        this.list = list;
    }

    public CommonAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The format string is read once here and takes two arguments, the formatted size first
        // and the date second, as filled in onBindViewHolder.
        descStr = context.getString(R.string.file_picker_desc);
    }

    @Override
    public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommonHolder(inflater.inflate(R.layout.file_picker_common_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final CommonHolder holder, final int position) {
        final FileInfo fileInfo = list.get(position);
        // Null entries are skipped, so nothing in the holder is set for them.
        if (fileInfo != null) {
            final File file = new File(fileInfo.getData());
            Log.d("CommonAdapter", "CommonAdapter " + position + " " + file.getPath());
            holder.file_picker_item_name.setText(file.getName());
            String extensionName = PickerUtil.getExtensionName(file.getName());
            holder.file_picker_item_icon.setImageResource(PickerUtil.getFileIcon(extensionName));
            // The check state is read from the activity on every bind, because a recycled holder
            // still carries the state of the file it showed before.
            holder.file_picker_item_check.setChecked(activity.containsPath(file.getPath()));
            holder.file_picker_item_desc.setText(String.format(descStr, PickerUtil.formatFileSize(file.length()),
                    formatDateToYMDHM(file.lastModified())));
            // The row handler below decides by reading the box's isChecked, so the state flipped
            // here is the one that handler sees when performClick runs it.
            holder.file_picker_item_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    McCheckBox mCheckBox = (McCheckBox) v;
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                    holder.itemView.performClick();
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deselecting always works, even at the limit; only a new selection is refused
                    // when isPickerMax is true, and then the box stays unchecked and a short toast
                    // is shown.
                    if (holder.file_picker_item_check.isChecked()) {
                        holder.file_picker_item_check.setChecked(false);
                        activity.handleFilePath(false, file.getPath());
                    } else {
                        if (activity.isPickerMax()) {
                            Toast.makeText(activity.getApplicationContext(), R.string.file_picker_max, Toast.LENGTH_SHORT).show();
                        } else {
                            holder.file_picker_item_check.setChecked(true);
                            activity.handleFilePath(true, file.getPath());
                        }
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the row's click handler does not
                    // also run when the finger lifts.
                    if (null != onItemLongClickListener) onItemLongClickListener.onLongClick(position, fileInfo);
                    return true; // consume the long click
                }
            });
        }
    }

    /**
     * A new SimpleDateFormat is built on each call, so no formatter instance is shared; it uses
     * the default time zone, so 0 millis in a UTC zone gives "1970-01-01 00:00".
     */
    public String formatDateToYMDHM(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(millis);
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so the adapter can be attached before
        // setList.
        return list != null ? list.size() : 0;
    }

    public void setActivity(FilePickerActivity activity) {
        this.activity = activity;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.onItemLongClickListener = itemLongClickListener;
    }

    /**
     * Receives the bound position and its FileInfo when a row is long-pressed.
     */
    public interface OnItemLongClickListener {
        void onLongClick(int position, FileInfo fileInfo);
    }
}
