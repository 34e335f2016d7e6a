/*
 * Holds the single name view of a breadcrumb entry, so PhoneDirAdapter can set its text and click
 * handler without looking it up again.
 */
package com.branoro.filepicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branoro.filepicker.R;

class PhoneDirHolder extends RecyclerView.ViewHolder {
    TextView file_picker_dir_name;
    public PhoneDirHolder(View itemView) {
        super(itemView);
        file_picker_dir_name = (TextView) itemView.findViewById(R.id.file_picker_dir_name);
    }
}
