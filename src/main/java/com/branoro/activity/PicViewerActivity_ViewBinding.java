/*
 * Binds the viewer's pager, counter, more-actions view and title string onto PicViewerActivity
 * fields, wires the button to clickActionMore, and clears the view fields again on unbind. The
 * one-argument constructor binds against the window's decor view. unbind may run only once.
 */
package com.branoro.activity;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.ccs.R;
import com.branoro.commonui.widget.HackyViewPager;

public class PicViewerActivity_ViewBinding implements Unbinder {
  private PicViewerActivity target;

  /**
   * Kept so unbind can detach the click listener after the target field has been cleared.
   */
  private View actionMoreView;

  @UiThread
  public PicViewerActivity_ViewBinding(PicViewerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PicViewerActivity_ViewBinding(final PicViewerActivity target, View source) {
    this.target = target;

    View view;
    target.photoViewPager = Utils.findRequiredViewAsType(source, R.id.photo_view_pager, "field 'photoViewPager'", HackyViewPager.class);
    target.pagerNum = Utils.findRequiredViewAsType(source, R.id.pager_number, "field 'pagerNum'", TextView.class);
    // One view fills actionMore and also gets the click handler; a missing view fails with the
    // given description.
    view = Utils.findRequiredView(source, R.id.photo_view_action_more, "field 'actionMore' and method 'clickActionMore'");
    target.actionMore = view;
    actionMoreView = view;
    // Debounced, so a rapid second tap does not call clickActionMore again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionMore();
      }
    });
    Context context = source.getContext();
    target.photo_viewer = context.getResources().getString(R.string.photo_viewer);
  }

  @Override
  @CallSuper
  public void unbind() {
    PicViewerActivity target = this.target;
    // A second call throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photoViewPager = null;
    target.pagerNum = null;
    target.actionMore = null;

    actionMoreView.setOnClickListener(null);
    actionMoreView = null;
  }
}
