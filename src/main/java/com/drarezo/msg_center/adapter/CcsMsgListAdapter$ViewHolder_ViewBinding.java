/*
 * Connects a CcsMsgListAdapter.ViewHolder to the views of one inflated row. The constructor looks
 * up each child by id and stores it in the holder's field, and unbind releases them again. The ids
 * must match the holder's @BindView annotations. Each lookup throws, naming the field, if the
 * layout lacks that view or holds another type there.
 */
package com.drarezo.msg_center.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cv4j.R;

public class CcsMsgListAdapter$ViewHolder_ViewBinding implements Unbinder {
    private CcsMsgListAdapter.ViewHolder target;

    @UiThread
    public CcsMsgListAdapter$ViewHolder_ViewBinding(CcsMsgListAdapter.ViewHolder target, View source) {
        this.target = target;

        target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.content = Utils.findRequiredViewAsType(source, com.exmidea.R.id.content, "field 'content'", TextView.class);
        target.date = Utils.findRequiredViewAsType(source, com.branoro.ccs.R.id.date, "field 'date'", TextView.class);
        target.badge = Utils.findRequiredViewAsType(source, com.branoro.ccs.R.id.badge, "field 'badge'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CcsMsgListAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes a second unbind call hit the check above and
        // throw instead of passing silently.
        this.target = null;

        target.icon = null;
        target.title = null;
        target.content = null;
        target.date = null;
        target.badge = null;
    }
}
