/*
 * Status code and message answering a bind call, made Parcelable. writeToParcel writes status then
 * msg, the same order the Parcel constructor reads them; changing either side alone corrupts the
 * restored values.
 */
package com.drarezo.push.core

import android.os.Parcel
import android.os.Parcelable

class PushResult(var status: Int, var msg: String?) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.writeInt(status)
        dest?.writeString(msg)
    }

    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString()) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PushResult> {
        override fun createFromParcel(parcel: Parcel): PushResult {
            return PushResult(parcel)
        }

        override fun newArray(size: Int): Array<PushResult?> {
            return arrayOfNulls(size)
        }
    }

}
