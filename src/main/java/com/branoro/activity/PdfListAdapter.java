package com.branoro.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.branoro.ccs.R;
import com.drarezo.viewer.DocumentFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One PDF per row: each row hosts a {@link PdfDocumentFragment} that loads the row's URL through
 * {@link PdfViewHolderDocumentListener}.
 */
public class PdfListAdapter extends RecyclerView.Adapter<PdfListAdapter.PdfViewHolder> {
    private final FragmentActivity activity;
    private final List<String> urls = new ArrayList<>();
    public OnPageChangeListener mOnPageChangeListener;

    /** Page changes of the row being read. */
    public interface OnPageChangeListener {
        void onPageChange(int page, int pageCount);
    }

    public PdfListAdapter(Context context) {
        this.activity = (FragmentActivity) context;
    }

    public void setData(String[] data) {
        urls.clear();
        if (data != null) {
            urls.addAll(Arrays.asList(data));
        }
        notifyDataSetChanged();
    }

    public List<String> getUrls() {
        return urls;
    }

    @NonNull
    @Override
    public PdfViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup row = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.p_session_item_pdf, parent, false);
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setId(View.generateViewId());
        row.addView(container, new FrameLayout.LayoutParams(-1, -1));
        return new PdfViewHolder(row, container);
    }

    @Override
    public void onBindViewHolder(@NonNull PdfViewHolder holder, int position) {
        // a recycled row loads its new URL into the document view it already has
        if (holder.listener.getDocumentView() != null) {
            holder.listener.fetchPdf(holder.listener.getDocumentView(), 0);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull PdfViewHolder holder) {
        if (!holder.fragment.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction()
                    .add(holder.container.getId(), holder.fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    public class PdfViewHolder extends RecyclerView.ViewHolder {
        final FrameLayout container;
        final DocumentFragment fragment;
        final PdfViewHolderDocumentListener listener;

        PdfViewHolder(View itemView, FrameLayout container) {
            super(itemView);
            this.container = container;
            fragment = new PdfDocumentFragment();
            listener = new PdfViewHolderDocumentListener(this);
            fragment.setDocumentLoadListener(listener);
        }

        public DocumentFragment getFragment() {
            return fragment;
        }

        public PdfListAdapter getAdapter() {
            return PdfListAdapter.this;
        }
    }
}
