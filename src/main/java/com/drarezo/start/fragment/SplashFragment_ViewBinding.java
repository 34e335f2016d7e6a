/*
 * Looks up the five splash views by id and assigns them to SplashFragment's fields, then sets them
 * to null on unbind so the fragment keeps no references to the released view tree.
 */
package com.drarezo.start.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.ccs.R;

public class SplashFragment_ViewBinding implements Unbinder {
  private SplashFragment target;

  @UiThread
  public SplashFragment_ViewBinding(SplashFragment target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field when the view is absent or of another
    // class, so the layout ids and the field types must match.
    target.adLayout = Utils.findRequiredViewAsType(source, R.id.ad_layout, "field 'adLayout'", FrameLayout.class);
    target.adIV = Utils.findRequiredViewAsType(source, R.id.ad_iv, "field 'adIV'", AppCompatImageView.class);
    target.splashInfoLayout = Utils.findRequiredViewAsType(source, R.id.splash_info_layout, "field 'splashInfoLayout'", RelativeLayout.class);
    target.copyRightTV = Utils.findRequiredViewAsType(source, R.id.splash_copy_right, "field 'copyRightTV'", TextView.class);
    target.skip_tips = Utils.findRequiredViewAsType(source, R.id.skip_tips, "field 'skip_tips'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashFragment target = this.target;
    // Bindings can be cleared only once; target is set to null first, so a repeated unbind is
    // caught here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adLayout = null;
    target.adIV = null;
    target.splashInfoLayout = null;
    target.copyRightTV = null;
    target.skip_tips = null;
  }
}
