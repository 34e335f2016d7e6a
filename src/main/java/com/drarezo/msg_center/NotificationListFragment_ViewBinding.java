/*
 * Connects the fragment's bound fields and its refresh click to views found in a source view. The
 * constructor looks up each required view by id, stores it in the fragment, and wires the refresh
 * view to call refresh through a debounced click listener. unbind reverses this by clearing the
 * fields and the click listener, and the refresh view is held only until then.
 */
package com.drarezo.msg_center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.branoro.ccs.R;

public class NotificationListFragment_ViewBinding implements Unbinder {
  private NotificationListFragment target;

  /**
   * Kept so that unbind can remove the click listener from the refresh view.
   */
  private View view7f0904fb;

  @UiThread
  public NotificationListFragment_ViewBinding(final NotificationListFragment target, View source) {
    this.target = target;

    View view;
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", PullToRefreshRecyclerView.class);
    // empty_layout resolves from com.exmidea.R, matching its field annotation. The other views use
    // com.branoro.ccs.R.
    target.empty_layout = Utils.findRequiredView(source, com.exmidea.R.id.empty_layout, "field 'empty_layout'");
    target.empty_net_layout = Utils.findRequiredView(source, R.id.empty_net_layout, "field 'empty_net_layout'");
    view = Utils.findRequiredView(source, R.id.refresh, "method 'refresh'");
    view7f0904fb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refresh();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationListFragment target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.empty_layout = null;
    target.empty_net_layout = null;

    view7f0904fb.setOnClickListener(null);
    view7f0904fb = null;
  }
}
