package com.branoro.web.impl;

import com.branoro.bean.SettingBean;
import com.branoro.web.ISetting;

/** The main process's side of ISetting: the current user's app lock settings (SettingBean). */
public class ISettingImpl extends ISetting.Stub {

    @Override
    public boolean isLockPatternEnable() {
        return SettingBean.getInstance().isLockPatternEnable();
    }

    @Override
    public boolean isVerifyPwdPattern5Times() {
        return SettingBean.getInstance().isVerifyPwdPattern5Times();
    }

    @Override
    public void setVerifyPwdPattern(boolean verify) {
        SettingBean.getInstance().setVerifyPwdPattern(verify);
    }
}
