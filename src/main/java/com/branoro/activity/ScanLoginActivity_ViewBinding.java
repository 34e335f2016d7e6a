/*
 * Wires ScanLoginActivity's login and cancel buttons to clickLogin and clickLoginCancel through
 * debouncing click listeners. By default it looks the views up under the window's decor view, and
 * unbind detaches both listeners. Unbind can only succeed once.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.ccs.R;

public class ScanLoginActivity_ViewBinding implements Unbinder {
    private ScanLoginActivity target;

    private View loginView;

    private View loginCancelView;

    @UiThread
    public ScanLoginActivity_ViewBinding(ScanLoginActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ScanLoginActivity_ViewBinding(final ScanLoginActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent; the description names the method in that
        // error.
        view = Utils.findRequiredView(source, R.id.btn_mas_scan_login, "method 'clickLogin'");
        loginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.clickLogin();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_mas_scan_login_cancel, "method 'clickLoginCancel'");
        loginCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.clickLoginCancel();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ScanLoginActivity target = this.target;
        // Target is nulled before the listeners are cleared, so a second unbind throws instead of
        // repeating.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        loginView.setOnClickListener(null);
        loginView = null;
        loginCancelView.setOnClickListener(null);
        loginCancelView = null;
    }
}
