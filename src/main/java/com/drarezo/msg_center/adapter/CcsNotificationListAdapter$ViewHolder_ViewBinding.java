/*
 * Connects a CcsNotificationListAdapter.ViewHolder to the views of one inflated row. The
 * constructor looks up each child by id and stores it in the holder's field, and unbind sets them
 * back to null. A lookup throws with the field name in its message if the layout lacks the view
 * or, for typed lookups, holds another class there.
 */
package com.drarezo.msg_center.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.ccs.R;
import com.branoro.serviceno.widget.SNCoverView;

public class CcsNotificationListAdapter$ViewHolder_ViewBinding implements Unbinder {
    private CcsNotificationListAdapter.ViewHolder target;

    @UiThread
    public CcsNotificationListAdapter$ViewHolder_ViewBinding(CcsNotificationListAdapter.ViewHolder target, View source) {
        this.target = target;

        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
        // badge, itemLayout and bottomView are fetched without a type check because the holder
        // only needs them as plain View.
        target.badge = Utils.findRequiredView(source, R.id.badge, "field 'badge'");
        target.title = Utils.findRequiredViewAsType(source, com.cv4j.R.id.title, "field 'title'", TextView.class);
        target.content = Utils.findRequiredViewAsType(source, com.exmidea.R.id.content, "field 'content'", TextView.class);
        target.itemLayout = Utils.findRequiredView(source, R.id.item_layout, "field 'itemLayout'");
        target.coverView = Utils.findRequiredViewAsType(source, R.id.cover, "field 'coverView'", SNCoverView.class);
        target.bottomView = Utils.findRequiredView(source, R.id.bottom_view, "field 'bottomView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        CcsNotificationListAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target right after the check makes any further unbind call throw instead of
        // clearing fields twice.
        this.target = null;

        target.date = null;
        target.badge = null;
        target.title = null;
        target.content = null;
        target.itemLayout = null;
        target.coverView = null;
        target.bottomView = null;
    }
}
