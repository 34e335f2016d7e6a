/*
 * Binds the login fragment's view fields to the inflated layout. The constructor lets the base
 * binding fill the inherited fields first, then looks up each of this fragment's fields by id.
 * unbind clears these fields before letting the base clear its own.
 */
package com.branoro.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.drarezo.start.fragment.LoginFragment_ViewBinding;
import com.branoro.ccs.R;

public class MCLoginFragment_ViewBinding extends LoginFragment_ViewBinding {
    private MCLoginFragment target;

    @UiThread
    public MCLoginFragment_ViewBinding(MCLoginFragment target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredView throws if an id is missing from the layout, so a renamed or removed
        // view fails at bind time rather than leaving a null field.
        target.mLvProtocol = Utils.findRequiredView(source, R.id.lv_protocol, "field 'mLvProtocol'");
        target.mTvProtocol = Utils.findRequiredViewAsType(source, R.id.tv_protocol, "field 'mTvProtocol'", TextView.class);
        target.protocolCheckbox = Utils.findRequiredViewAsType(source, R.id.remember_protocol, "field 'protocolCheckbox'", CheckBox.class);
        target.pwdCheckbox = Utils.findRequiredViewAsType(source, R.id.remember_password, "field 'pwdCheckbox'", CheckBox.class);
        target.autoCheckbox = Utils.findRequiredViewAsType(source, R.id.auto_login, "field 'autoCheckbox'", CheckBox.class);
        target.tvForgetPwd = Utils.findRequiredViewAsType(source, R.id.tv_forget_pwd, "field 'tvForgetPwd'", TextView.class);
        target.tvRegister = Utils.findRequiredViewAsType(source, R.id.tv_register, "field 'tvRegister'", TextView.class);
    }

    @Override
    public void unbind() {
        MCLoginFragment target = this.target;
        // Clearing target first makes a second unbind throw instead of nulling the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mLvProtocol = null;
        target.mTvProtocol = null;
        target.protocolCheckbox = null;
        target.pwdCheckbox = null;
        target.autoCheckbox = null;
        target.tvForgetPwd = null;
        target.tvRegister = null;

        super.unbind();
    }
}
