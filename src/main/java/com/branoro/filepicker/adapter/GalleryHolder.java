/*
 * Caches the image, check box and mask views of one gallery cell, found once by id, so
 * GalleryGridAdapter can rebind them without searching the layout again.
 */
package com.branoro.filepicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.drarezo.widget.McCheckBox;
import com.branoro.filepicker.R;

public class GalleryHolder extends RecyclerView.ViewHolder {
    public ImageView file_picker_item_iv;
    public McCheckBox file_picker_item_check;
    /**
     * Overlay whose visibility alone is changed, shown while the cell's path is selected.
     */
    public View file_picker_item_mask;
    public GalleryHolder(View itemView) {
        super(itemView);
        file_picker_item_iv = (ImageView) itemView.findViewById(R.id.file_picker_item_iv);
        file_picker_item_check = (McCheckBox) itemView.findViewById(R.id.file_picker_item_check);
        file_picker_item_mask = itemView.findViewById(R.id.file_picker_item_mask);
    }
}
