/* Stand-in for the Tencent LiteAV SDK (not served): a live player's reconnect settings. */
package com.tencent.rtmp;

public class TXLivePlayConfig {

    int connectRetryCount = 3;
    int connectRetryInterval = 3;

    public void setConnectRetryCount(int count) {
        connectRetryCount = count;
    }

    public void setConnectRetryInterval(int seconds) {
        connectRetryInterval = seconds;
    }
}
