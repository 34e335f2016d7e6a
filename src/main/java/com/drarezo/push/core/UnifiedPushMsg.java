package com.drarezo.push.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * A pushed message or notification as the app's push receiver gets it.
 */
public class UnifiedPushMsg implements Parcelable {
    private final int notifyId;
    private final String title;
    private final String content;
    private final String msg;
    private final String extraMsg;
    private final Map<String, String> keyValue;

    public UnifiedPushMsg(int notifyId, String title, String content, String msg, String extraMsg, Map<String, String> keyValue) {
        this.notifyId = notifyId;
        this.title = title;
        this.content = content;
        this.msg = msg;
        this.extraMsg = extraMsg;
        this.keyValue = keyValue;
    }

    protected UnifiedPushMsg(Parcel in) {
        notifyId = in.readInt();
        title = in.readString();
        content = in.readString();
        msg = in.readString();
        extraMsg = in.readString();
        HashMap<String, String> map = null;
        int size = in.readInt();
        if (size >= 0) {
            map = new HashMap<>();
            for (int i = 0; i < size; i++) {
                map.put(in.readString(), in.readString());
            }
        }
        keyValue = map;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(notifyId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(msg);
        dest.writeString(extraMsg);
        dest.writeInt(keyValue == null ? -1 : keyValue.size());
        if (keyValue != null) {
            for (Map.Entry<String, String> entry : keyValue.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UnifiedPushMsg> CREATOR = new Creator<UnifiedPushMsg>() {
        @Override
        public UnifiedPushMsg createFromParcel(Parcel in) {
            return new UnifiedPushMsg(in);
        }

        @Override
        public UnifiedPushMsg[] newArray(int size) {
            return new UnifiedPushMsg[size];
        }
    };
}
