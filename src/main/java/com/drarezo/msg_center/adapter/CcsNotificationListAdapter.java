/*
 * Shows the push history of one source as a list. Each ServicePushInfo becomes a row built from
 * the first message in its message list, with title, optional summary, relative time, a read-state
 * badge and an optional cover image. The ViewHolder gets its views from the item_notifycation_list
 * layout through ButterKnife. A tap hands the push, that message and the earlier read state to the
 * registered listener. It then marks the push read in place and regrays the badge without
 * rebinding the row.
 */
package com.drarezo.msg_center.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.msg_center.weight.GlideCircleTransform;
import com.drarezo.util.TimeUtil;
import com.branoro.ccs.R;
import com.branoro.glide.GlideApp;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.branoro.serviceno.widget.SNCoverView;

import java.util.ArrayList;
import java.util.List;

public class CcsNotificationListAdapter extends RecyclerView.Adapter<CcsNotificationListAdapter.ViewHolder> {
    private List<ServicePushInfo> data = new ArrayList<>();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notifycation_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ServicePushInfo pushInfo = data.get(position);
        // Only the last row shows bottomView. Every other row hides it again, since holders are
        // reused between positions.
        if (position == getItemCount() - 1) {
            holder.bottomView.setVisibility(View.VISIBLE);
        } else {
            holder.bottomView.setVisibility(View.GONE);
        }
        // Only the first entry of the message list is shown. A null push or an empty list goes to
        // the else branch.
        if (pushInfo != null && pushInfo.getMsgList().size() > 0) {
            final ServiceMessageInfo message = pushInfo.getMsgList().get(0);
            holder.title.setText(message.getTitle());
            if (TextUtils.isEmpty(message.getSummary())) {
                holder.content.setVisibility(View.GONE);
            } else {
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(message.getSummary());
            }
            // Here createTime is already a Date, parsed by Gson with the format set in RestBean.
            holder.date.setText(TimeUtil.transformMessageTime(holder.itemView.getContext(), message.getCreateTime().getTime()));
            holder.updateBadge(pushInfo.isRead());
            String url;
            // getImgurlB is used unless it is empty, otherwise getImgurlS. If both are empty, the
            // cover is hidden.
            if (TextUtils.isEmpty(message.getImgurlB())) {
                url = message.getImgurlS();
            } else {
                url = message.getImgurlB();
            }
            if (TextUtils.isEmpty(url)) {
                holder.coverView.setVisibility(View.GONE);
            } else {
                holder.coverView.setVisibility(View.VISIBLE);
                // Converts 5 dp to pixels, rounding to nearest: density 2.0 gives 10.5, cast to
                // 10, and density 3.0 gives 15.
                float radio = holder.coverView.getContext().getResources().getDisplayMetrics().density;
                GlideCircleTransform transformation = new GlideCircleTransform(holder.coverView.getContext(), (int) (radio * 5 + 0.5f));
                transformation.setExceptCorner(false, false, true, true);
                GlideApp.with(holder.coverView)
                        .load(url)
                        .transform(transformation)
                        .into(holder.coverView);
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The listener sees the read state from before this tap, and only
                        // afterwards is the push marked read and the badge switched. With no
                        // listener set, a tap changes nothing.
                        mOnItemClickListener.onClick(pushInfo, message, pushInfo.isRead());
                        pushInfo.setRead(true);
                        holder.updateBadge(pushInfo.isRead());
                    }
                }
            });
        } else {
            // A push without a message keeps nothing of the item this row showed before.
            holder.title.setText("");
            holder.content.setVisibility(View.GONE);
            holder.date.setText("");
            holder.coverView.setVisibility(View.GONE);
            holder.itemLayout.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void addData(List<ServicePushInfo> data) {
        // start is taken before addAll so the inserted range begins at the old size. For example,
        // 8 rows plus 4 new ones gives positions 8 to 11.
        final int start = this.data.size();
        this.data.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    public void setData(List<ServicePushInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<ServicePushInfo> getData() {
        return data;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.date)
        TextView date;
        @BindView(R.id.badge)
        View badge;
        @BindView(com.cv4j.R.id.title)
        TextView title;
        @BindView(com.exmidea.R.id.content)
        TextView content;
        @BindView(R.id.item_layout)
        View itemLayout;
        @BindView(R.id.cover)
        SNCoverView coverView;
        @BindView(R.id.bottom_view)
        View bottomView;
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void updateBadge(boolean read) {
            // The badge keeps its visibility and only changes its background: ccs_badge_grey for
            // read, ccs_badge for unread.
            badge.setBackgroundResource(read ? R.drawable.ccs_badge_grey : R.drawable.ccs_badge);
        }

    }

    public interface OnItemClickListener {
        void onClick(ServicePushInfo pushInfo, ServiceMessageInfo msg, boolean read);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
