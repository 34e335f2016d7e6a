/*
 * Binds the create button and cancel text of PatternLockTipFragment from the inflated view and
 * clears them on unbind; a missing view or wrong view type fails at bind time.
 */
package com.drarezo.start.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.ccs.R;

public class PatternLockTipFragment_ViewBinding implements Unbinder {
  private PatternLockTipFragment target;

  @UiThread
  public PatternLockTipFragment_ViewBinding(PatternLockTipFragment target, View source) {
    this.target = target;

    target.createBtn = Utils.findRequiredViewAsType(source, R.id.lock_tip_create, "field 'createBtn'", Button.class);
    target.cancelTV = Utils.findRequiredViewAsType(source, com.exmidea.R.id.cancel, "field 'cancelTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PatternLockTipFragment target = this.target;
    // A second unbind throws, because target is set to null before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.createBtn = null;
    target.cancelTV = null;
  }
}
