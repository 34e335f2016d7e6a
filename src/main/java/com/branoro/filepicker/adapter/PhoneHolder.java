/*
 * Caches the icon, name, description, check box and arrow views of one phone browser row, found
 * once by id and reused on each bind by PhoneAdapter.
 */
package com.branoro.filepicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarezo.widget.McCheckBox;
import com.branoro.filepicker.R;

class PhoneHolder extends RecyclerView.ViewHolder {

    ImageView file_picker_item_icon;
    TextView file_picker_item_name;
    TextView file_picker_item_desc;
    McCheckBox file_picker_item_check;
    /**
     * Arrow shown only on folder rows, where the check box is hidden; PhoneAdapter sets both
     * visibilities on every bind, so neither keeps a stale state.
     */
    ImageView file_picker_item_more;

    public PhoneHolder(View itemView) {
        super(itemView);
        file_picker_item_icon = (ImageView) itemView.findViewById(R.id.file_picker_item_icon);
        file_picker_item_name = (TextView) itemView.findViewById(R.id.file_picker_item_name);
        file_picker_item_desc = (TextView) itemView.findViewById(R.id.file_picker_item_desc);
        file_picker_item_check = (McCheckBox) itemView.findViewById(R.id.file_picker_item_check);
        file_picker_item_more = (ImageView) itemView.findViewById(R.id.file_picker_item_more);
    }
}
