/*
 * Carries one liveness-check outcome through plain getters and setters: pass flags for the live
 * test and for picture quality, the best picture's bytes, a failure reason string and a score.
 * Until set, the flags are false, the score is 0 and the references are null.
 */
package com.garrador.data;

public class LiveCheckResultModel {
    private boolean isLivePass;
    private boolean isPicQuliPass;
    /**
     * The setter stores the caller's array itself and the getter returns that same array, so later
     * edits to it show through.
     */
    private byte[] bestPicBytes;
    private String badReasonString;
    private float score;

    public boolean isLivePass() {
        return isLivePass;
    }

    public void setLivePass(boolean isLivePass) {
        this.isLivePass = isLivePass;
    }

    public boolean isPicQuliPass() {
        return isPicQuliPass;
    }

    public void setPicQuliPass(boolean isPicQuliPass) {
        this.isPicQuliPass = isPicQuliPass;
    }

    public byte[] getBestPicBytes() {
        return bestPicBytes;
    }

    public void setBestPicBytes(byte[] bestPicBytes) {
        this.bestPicBytes = bestPicBytes;
    }

    public String getBadReasonString() {
        return badReasonString;
    }

    public void setBadReasonString(String badReasonString) {
        this.badReasonString = badReasonString;
    }


    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }
}
