/*
 * Shows the summary list of notification sources in a RecyclerView, one row per Notification with
 * icon, title, optional summary, relative time and an unread badge. Rows come from the
 * item_ccs_msg_list layout, and the ViewHolder gets their views through ButterKnife.
 * onBindViewHolder fills a row from the item at its position. Callers feed items with setData or
 * addData, and a registered OnItemClickListener receives the tapped Notification.
 */
package com.drarezo.msg_center.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.drarezo.msg_center.rest.Notification;
import com.drarezo.util.TimeUtil;
import com.branoro.ccs.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CcsMsgListAdapter extends RecyclerView.Adapter<CcsMsgListAdapter.ViewHolder> {

    /**
     * Starts empty so the list can show before data arrives. setData swaps in the caller's own
     * list, so that list and getData's result are the adapter's live contents.
     */
    private List<Notification> data = new ArrayList<>();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ccs_msg_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Notification item = data.get(position);
        holder.setBadge(item.getUnReadMsgCount());
        holder.title.setText(item.getSnoTitle());
        // Visibility is set in both branches because rows are recycled, and a row that once hid
        // its summary would otherwise stay hidden.
        if (!TextUtils.isEmpty(item.getMsgSummary())) {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(item.getMsgSummary());
        } else {
            holder.content.setVisibility(View.GONE);
        }
        String time = "";
        if (!TextUtils.isEmpty(item.getCreateTime())) {
            // createTime is a String in the same pattern as the Gson date format, so it is parsed
            // here and turned into relative text. An empty value leaves the date view blank.
            Date date = TimeUtil.stringToDate(item.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
            time = TimeUtil.transformMessageTime(holder.itemView.getContext(), date.getTime());
        }
        holder.date.setText(time);
        Glide.with(holder.itemView.getContext()).load(item.getSnoIcon()).into(holder.icon);
        // A fresh listener is attached on each bind so a recycled row reports the item it now
        // shows. mOnItemClickListener is read at click time, so a listener set after binding still
        // works.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void addData(List<Notification> data) {
        // start is taken before addAll. For example, with 10 rows and 5 new ones, positions 10 to
        // 14 are announced as inserted.
        final int start = this.data.size();
        this.data.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    public void setData(List<Notification> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<Notification> getData() {
        return data;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(com.cv4j.R.id.icon)
        ImageView icon;
        @BindView(com.cv4j.R.id.title)
        TextView title;
        @BindView(com.exmidea.R.id.content)
        TextView content;
        @BindView(R.id.date)
        TextView date;
        @BindView(R.id.badge)
        TextView badge;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setBadge(int count) {
            // Counts above 99 are capped: 7 shows "7", 150 shows "99+". Zero or a negative count
            // hides the badge.
            if (count > 0) {
                badge.setText(count <= 99 ? String.valueOf(count) : "99+");
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.GONE);
            }
        }
    }


    public interface OnItemClickListener {
        void onClick(Notification msg);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
