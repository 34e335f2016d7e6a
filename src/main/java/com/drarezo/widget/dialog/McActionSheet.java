/*
 * A bottom sheet that shows a caller's adapter in a vertical list above a cancel row. The Builder
 * puts the adapter straight into the sheet's field, then show(manager) adds the sheet under TAG,
 * and onCreateView attaches that adapter to the list. The adapter is not saved with the fragment's
 * state, so onCreate dismisses a sheet that is recreated without one.
 */
package com.drarezo.widget.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.ccs.R;

/**
 * Bottom sheet listing the options of an adapter of {@link ItemHolder}s, with a cancel row.
 */
public class McActionSheet extends BottomSheetDialogFragment {

    private static final String TAG = "McActionSheet";

    private RecyclerView.Adapter<ItemHolder> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter lives only in memory; a sheet restored without it has nothing to show.
        if (adapter == null) {
            // With the dialog turned off, the empty sheet is not shown before the dismissal takes
            // effect.
            setShowsDialog(false);
            // dismissAllowingStateLoss does not fail when the host's state has already been saved.
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mc_action_sheet, container, false);
        RecyclerView list = view.findViewById(R.id.mc_action_sheet_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        // Cancel only closes the sheet; clicks on the options are left to the adapter.
        view.findViewById(R.id.mc_action_sheet_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    public void show(FragmentManager manager) {
        // Every sheet shown this way uses the same fragment tag.
        show(manager, TAG);
    }

    /**
     * A row of the sheet; its text view is {@code option}.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public TextView option;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            // The row layout must contain mc_action_sheet_option; otherwise option is null.
            option = itemView.findViewById(R.id.mc_action_sheet_option);
        }
    }

    public static class Builder {
        private RecyclerView.Adapter<ItemHolder> adapter;

        public Builder setAdapter(RecyclerView.Adapter<ItemHolder> adapter) {
            this.adapter = adapter;
            return this;
        }

        public McActionSheet build() {
            McActionSheet sheet = new McActionSheet();
            // The adapter is set on the instance rather than in its arguments, so only this object
            // holds it.
            sheet.adapter = adapter;
            return sheet;
        }
    }
}
