package com.branoro.liteavlib.im;

/**
 * A live-room IM message: the sender and a typed payload, sent as JSON text to the room's group.
 * The peer (the group it came from) is set on receipt and not sent.
 */
public class CustomMessage {

    private String fromId;
    private String fromName;
    private String fromUserAvatar;
    private Data data;
    private transient String peer;

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public void setFromUserAvatar(String fromUserAvatar) {
        this.fromUserAvatar = fromUserAvatar;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getPeer() {
        return peer;
    }

    public void setPeer(String peer) {
        this.peer = peer;
    }

    /**
     * type 1 is room content (subType 1 comment, 22 notice, 40 like count), type 2 room control
     * (mic, mute, anchor start and end); body is text or JSON.
     */
    public static class Data {
        private int type;
        private int subType;
        private String body;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getSubType() {
            return subType;
        }

        public void setSubType(int subType) {
            this.subType = subType;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }
    }
}
