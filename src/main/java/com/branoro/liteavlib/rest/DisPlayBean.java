package com.branoro.liteavlib.rest;

/**
 * One entry of the player's resolution list: its code rate (such as "720") and whether it plays.
 */
public class DisPlayBean {

    private String resolutionNames;
    private boolean select;

    public String getResolutionNames() {
        return resolutionNames;
    }

    public void setResolutionNames(String resolutionNames) {
        this.resolutionNames = resolutionNames;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
