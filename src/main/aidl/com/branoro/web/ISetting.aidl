package com.branoro.web;

/** The app lock settings of the current user. */
interface ISetting {
    boolean isLockPatternEnable();
    boolean isVerifyPwdPattern5Times();
    void setVerifyPwdPattern(boolean verify);
}
