/*
 * Caches the icon, name, description and check box views of one CommonAdapter row, found once by
 * id when the row is inflated, so each bind only sets values and listeners.
 */
package com.branoro.filepicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarezo.widget.McCheckBox;
import com.branoro.filepicker.R;

class CommonHolder extends RecyclerView.ViewHolder {

    ImageView file_picker_item_icon;
    TextView file_picker_item_name;
    TextView file_picker_item_desc;
    /**
     * The view with this id in the row layout has to be a McCheckBox, otherwise the cast throws
     * ClassCastException.
     */
    McCheckBox file_picker_item_check;

    public CommonHolder(View itemView) {
        super(itemView);
        file_picker_item_icon = (ImageView) itemView.findViewById(R.id.file_picker_item_icon);
        file_picker_item_name = (TextView) itemView.findViewById(R.id.file_picker_item_name);
        file_picker_item_desc = (TextView) itemView.findViewById(R.id.file_picker_item_desc);
        file_picker_item_check = (McCheckBox) itemView.findViewById(R.id.file_picker_item_check);
    }
}
