package com.drarezo.im.api.listener;

/**
 * Result of creating a private team.
 */
public interface TeamPrivateListener {

    void onResult(String id, String account, String appKey);
}
