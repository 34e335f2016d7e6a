package com.branoro.ccs.aop;

/** The old push payload: a JSON text whose msgId names the message-centre entry to open. */
public class PushJsonBean {
    private String msgId;

    public String getMsgId() {
        return msgId;
    }
}
