package com.drarezo.muc.api.callback;

import com.drarezo.muc.api.model.LoginInfo;

/**
 * Told of the outcome of every login and of logout (on the main thread); registered through
 * {@link com.drarezo.muc.api.MucSdk#regAuthCallback}.
 */
public interface MucAuthListener {

    void onLoginSuccess(LoginInfo loginInfo);

    void onLoginFail(Throwable throwable);

    void onLogout();
}
