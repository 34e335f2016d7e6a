package com.branoro.cookie;

/** Account and password that the user centre's app login takes. */
public class DataModel {
    private String loginId;
    private String password;

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
