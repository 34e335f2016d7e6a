/*
 * Binds image FileInfo entries to grid cells: Glide loads each file center-cropped, and a check
 * box plus an overlay mask show whether the owning FilePickerActivity has that path selected.
 * Selection follows the same rules as the list adapters: the activity answers containsPath and
 * isPickerMax and takes changes through handleFilePath, so setActivity and setList must come
 * before binding. Long presses go to an optional listener together with the cell's adapter
 * position at the time of the press.
 */
package com.branoro.filepicker.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.drarezo.widget.McCheckBox;
import com.branoro.filepicker.R;
import com.branoro.filepicker.activity.FilePickerActivity;
import com.branoro.filepicker.model.FileInfo;

import java.io.File;
import java.util.List;

public class GalleryGridAdapter extends RecyclerView.Adapter<GalleryHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<FileInfo> list;
    private FilePickerActivity activity;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * One quarter of the display width in pixels, computed once in the constructor; a screen 1080
     * pixels wide gives 270.
     */
    private int sideLength;

    public GalleryGridAdapter(Context context) {
        this.sideLength = getDisplayWidth(context) / 4;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @NonNull
    @Override
    public GalleryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GalleryHolder(inflater.inflate(R.layout.file_picker_view_chat_gallery_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final GalleryHolder holder, int position) {
        final FileInfo fileInfo = list.get(position);
        if (fileInfo != null) {
            final String path = fileInfo.getData();
            // The same drawable serves as the placeholder while loading and as the error image, so
            // a file that cannot be decoded keeps showing it.
            RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.mc_file_downloading)
                    .error(R.drawable.mc_file_downloading);
            Glide.with(context)
                    .load(new File(path))
                    .apply(options)
                    .into(holder.file_picker_item_iv);
            // Mask visibility and check state both come from this one lookup, so a recycled cell
            // always shows the mask and the tick together or neither.
            boolean check = activity.containsPath(path);
            holder.file_picker_item_mask.setVisibility(check ? View.VISIBLE : View.GONE);
            holder.file_picker_item_check.setChecked(check);
            holder.file_picker_item_iv.invalidate();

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

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deselecting always works; a new selection is refused with a toast when
                    // isPickerMax is true, leaving the box unchecked.
                    if (holder.file_picker_item_check.isChecked()) {
                        holder.file_picker_item_check.setChecked(false);
                        activity.handleFilePath(false, path);
                    } else {
                        if (activity.isPickerMax()) {
                            Toast.makeText(activity.getApplicationContext(), R.string.file_picker_max, Toast.LENGTH_SHORT).show();
                        } else {
                            holder.file_picker_item_check.setChecked(true);
                            activity.handleFilePath(true, path);
                        }
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // getAdapterPosition is read at press time, so the index reflects moves since
                    // binding, and it is -1 (NO_POSITION) if the item has been removed.
                    if (null != onItemLongClickListener) onItemLongClickListener.onItemLongClick(holder.getAdapterPosition(), fileInfo);

                    return true; // consume the long click
                }
            });
        }
    }

    private int[] calcGalleryImageSize(String path, int sideLength) {
        int width = 360;
        int height = 360;
        int[] defaultSize = new int[]{width, height};
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        width = options.outWidth;
        height = options.outHeight;
        if (height == 0) {
            return defaultSize;
        }

        if (width >= height) {
            width *= sideLength;
            width /= height;
            height = sideLength;
        } else {
            height *= sideLength;
            height /= width;
            width = sideLength;
        }
        return new int[]{width, height};
    }

    private int getDisplayWidth(final Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width;
        // The width comes from calling Display.getSize reflectively into a Point; any exception
        // from looking up or invoking that method, not only a missing method, leads to the catch
        // branch.
        try {
            Point point = new Point();
            Display.class.getMethod("getSize", Point.class).invoke(display, point);
            width = point.x;
        } catch (Exception e) {
            // fall back to the deprecated API when getSize is unavailable
            width = display.getWidth();
        }
        return width;
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty.
        return list != null ? list.size() : 0;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.onItemLongClickListener = itemLongClickListener;
    }

    public void setList(List<FileInfo> list) {
        this.list = list;
    }

    public void setActivity(FilePickerActivity activity) {
        this.activity = activity;
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position, FileInfo fileInfo);
    }
}
