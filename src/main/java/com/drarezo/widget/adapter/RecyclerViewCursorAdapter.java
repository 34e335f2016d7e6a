package com.drarezo.widget.adapter;

import android.database.Cursor;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView adapter over the rows of a Cursor; row ids come from {@link #getIdColumnName()}.
 */
public abstract class RecyclerViewCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor cursor;

    public RecyclerViewCursorAdapter(@Nullable Cursor cursor) {
        setHasStableIds(true);
        this.cursor = cursor;
    }

    /**
     * Binds the row the cursor is moved to.
     */
    protected abstract void onBindViewHolder(VH holder, Cursor cursor);

    /**
     * The long column that identifies a row.
     */
    protected abstract String getIdColumnName();

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (isValid() && cursor.moveToPosition(position)) {
            onBindViewHolder(holder, cursor);
        }
    }

    @Override
    public int getItemCount() {
        return isValid() ? cursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        if (isValid() && cursor.moveToPosition(position)) {
            int column = cursor.getColumnIndex(getIdColumnName());
            if (column >= 0) {
                return cursor.getLong(column);
            }
        }
        return RecyclerView.NO_ID;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Shows {@code newCursor} and closes the previous one.
     */
    public void swapCursor(@Nullable Cursor newCursor) {
        if (newCursor == cursor) {
            return;
        }
        Cursor old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        if (old != null && !old.isClosed()) {
            old.close();
        }
    }

    private boolean isValid() {
        return cursor != null && !cursor.isClosed();
    }
}
