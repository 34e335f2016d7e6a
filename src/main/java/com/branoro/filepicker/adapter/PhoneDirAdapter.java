/*
 * Keeps a breadcrumb trail of directory paths for the phone browser, starting with one fixed
 * label, and shows each crumb as File.getName of its entry. The browser appends crumbs with
 * addDirPath as it goes deeper and drops them with removeLast; tapping an earlier crumb cuts the
 * trail back to it and reports how many crumbs were removed.
 */
package com.branoro.filepicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.filepicker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhoneDirAdapter extends RecyclerView.Adapter<PhoneDirHolder> {
    private LayoutInflater inflater;
    private List<String> paths;
    private OnItemClickListener onItemClickListener;

    public PhoneDirAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.paths = new ArrayList<>();
        // The label contains no path separator, so File.getName returns it unchanged when bound.
        paths.add("手机存储");
    }

    @Override
    public PhoneDirHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhoneDirHolder(inflater.inflate(R.layout.file_picker_phone_dir, parent, false));
    }

    @Override
    public void onBindViewHolder(PhoneDirHolder holder, final int position) {
        if (null != paths) {
            File file = new File(paths.get(position));
            holder.file_picker_dir_name.setText(file.getName());
            holder.file_picker_dir_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the last crumb does nothing. Example: with four crumbs and a tap on
                    // index 1, ps holds entries 0 and 1 and lessCount is 2; the listener gets ps
                    // before paths is replaced, and no change notification is sent from this
                    // handler.
                    if (position != getItemCount() - 1) {
                        int lessCount = getItemCount() - position - 1;
                        List<String> ps = new ArrayList<>(position + 1);
                        for (int i = 0; i <= position; i++) {
                            ps.add(paths.get(i));
                        }
                        if (null != onItemClickListener) onItemClickListener.onItemClick(ps, position, lessCount);
                        paths = ps;
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return (null != paths) ? paths.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void addDirPath(String dir) {
        paths.add(dir);
        // After the append, the new crumb sits at the last index, so this marks just that one row
        // as inserted.
        notifyItemInserted(getItemCount() - 1);
    }

    public List<String> getPaths() {
        // Returns the live list, so changes the caller makes alter what the adapter shows.
        return paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    public String removeLast() {
        // Removes and returns the last path without any notify call; on an empty list the index is
        // -1 and the removal fails.
        return paths.remove(getItemCount() - 1);
    }

    public interface OnItemClickListener {
        void onItemClick(List<String> paths, int position, int lessCount);
    }
}
