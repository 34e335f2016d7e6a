/* Stand-in for the pull-to-refresh library's base view (not served): holds one refreshable view
 * and calls the listener when the user pulls it down, on the support library's SwipeRefreshLayout. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

public abstract class PullToRefreshBase<T extends View> extends SwipeRefreshLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    /** Whether pulling down starts a refresh. */
    public void setPullToRefreshEnabled(boolean enable) {
        setEnabled(enable);
    }

    public void setOnRefreshListener(final OnRefreshListener<T> listener) {
        super.setOnRefreshListener(() -> listener.onRefresh(this));
    }

    /** Ends the refresh: the indicator goes away. */
    public void onRefreshComplete() {
        setRefreshing(false);
    }
}
