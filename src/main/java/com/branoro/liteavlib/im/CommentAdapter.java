/*
 * Keeps the live room's comments as UserComment rows in display order and binds each row's name,
 * content colour and avatar. Server pages arrive through addList, which converts each comment and
 * inserts the whole page at the top or the bottom. Single IM comments arrive through add and go at
 * the bottom. Each change sends the matching range notification, so only the new rows are inserted
 * in the RecyclerView.
 */
package com.branoro.liteavlib.im;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.liteavlib.R;
import com.branoro.liteavlib.rest.CommentData;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The live room's comment list: pages loaded from the server and comments that arrive over IM.
 * Notices show in red, anonymous comments without the sender's name.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.Holder> {

    private final Context context;
    /**
     * This is the only data source, and adapter positions are indexes into it.
     */
    private final List<UserComment> items = new ArrayList<>();

    public CommentAdapter(Context context) {
        this.context = context;
    }

    /**
     * Adds a page in list order: a live room's older page goes above what is shown, a replay's
     * next page below it.
     */
    public void addList(List<CommentData.Comment> comments, boolean isLive) {
        // A null or empty page changes nothing and sends no notification.
        if (comments == null || comments.isEmpty()) {
            return;
        }
        List<UserComment> page = new ArrayList<>();
        for (CommentData.Comment comment : comments) {
            UserComment item = new UserComment();
            // For an anonymous comment, a localized label replaces the sender's name and the
            // avatar is dropped, so the row does not reveal the sender.
            item.setName(comment.isAnonymous() ? context.getString(R.string.lv_comment_anonymous) : comment.getSenderName());
            item.setContent(comment.getContent());
            item.setAvatar(comment.isAnonymous() ? null : comment.getAvatar());
            page.add(item);
        }
        // With 10 rows shown and a page of 5, a live room inserts at 0–4 and the old rows move to
        // 5–14, while a replay inserts at 10–14.
        int start = isLive ? 0 : items.size();
        items.addAll(start, page);
        notifyItemRangeInserted(start, page.size());
    }

    public void add(UserComment comment) {
        items.add(comment);
        // The new comment is always the last row.
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        UserComment comment = items.get(position);
        holder.name.setText(comment.getName());
        holder.content.setText(comment.getContent());
        // The colour is set in both cases because recycled holders keep the previous row's colour.
        holder.content.setTextColor(comment.isNotice() ? Color.parseColor("#FF301A") : Color.parseColor("#333333"));
        if (TextUtils.isEmpty(comment.getAvatar())) {
            // Clearing cancels any load still pending on a recycled holder, so another row's
            // avatar cannot appear here later.
            Glide.with(holder.avatar).clear(holder.avatar);
            holder.avatar.setImageDrawable(null);
        } else {
            Glide.with(holder.avatar).load(comment.getAvatar()).into(holder.avatar);
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView content;

        Holder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.lv_item_comment_avatar);
            name = itemView.findViewById(R.id.lv_item_comment_name);
            content = itemView.findViewById(R.id.lv_item_comment_content);
        }
    }
}
