package com.drarezo.push.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of a push command (type 2028: the bind) as the app's push receiver gets it.
 */
public class UnifiedPushCommand implements Parcelable {
    private final int type;
    private final int resultCode;
    private final String token;
    private final String extraMsg;
    private final String error;

    public UnifiedPushCommand(int type, int resultCode, String token, String extraMsg, String error) {
        this.type = type;
        this.resultCode = resultCode;
        this.token = token;
        this.extraMsg = extraMsg;
        this.error = error;
    }

    protected UnifiedPushCommand(Parcel in) {
        this(in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(resultCode);
        dest.writeString(token);
        dest.writeString(extraMsg);
        dest.writeString(error);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UnifiedPushCommand> CREATOR = new Creator<UnifiedPushCommand>() {
        @Override
        public UnifiedPushCommand createFromParcel(Parcel in) {
            return new UnifiedPushCommand(in);
        }

        @Override
        public UnifiedPushCommand[] newArray(int size) {
            return new UnifiedPushCommand[size];
        }
    };
}
