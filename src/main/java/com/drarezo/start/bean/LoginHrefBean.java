package com.drarezo.start.bean;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Link bar under the login form (left, centre and right slots). The code names no source of
 * links, so with none to show the slots stay hidden.
 */
public class LoginHrefBean {
    private final Context context;
    private LinearLayout[] slots = new LinearLayout[0];

    public LoginHrefBean(Context context) {
        this.context = context;
    }

    public LoginHrefBean init(LinearLayout left, LinearLayout center, LinearLayout right) {
        slots = new LinearLayout[]{left, center, right};
        return this;
    }

    /** Shows the slots that hold a link and hides the empty ones. */
    public void getLoginHref() {
        for (LinearLayout slot : slots) {
            slot.setVisibility(slot.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
