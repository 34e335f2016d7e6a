/*
 * Parcelable enum: it writes the constant's name, and CREATOR reads it back with valueOf, so both
 * sides must know the same constant names.
 */
package com.branoro.type;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The channel a wallet payment started from (lucky money, e-card or another); passed between
 * processes.
 */
public enum PayChannelType implements Parcelable {
    LM,
    Ecard,
    OTHER;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PayChannelType> CREATOR = new Creator<PayChannelType>() {
        @Override
        public PayChannelType createFromParcel(Parcel in) {
            // valueOf throws on null or on a name that matches no constant. A renamed constant
            // therefore cannot be read from parcels written under its old name.
            return PayChannelType.valueOf(in.readString());
        }

        @Override
        public PayChannelType[] newArray(int size) {
            return new PayChannelType[size];
        }
    };
}
