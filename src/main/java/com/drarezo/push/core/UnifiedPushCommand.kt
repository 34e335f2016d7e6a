/*
 * Carried as a broadcast extra. The Parcel constructor must read in the order writeToParcel
 * writes: two ints, then three nullable strings.
 */
package com.drarezo.push.core

import android.os.Parcel
import android.os.Parcelable

/**
 * The result of a push command (type 2028: bind), handed to the app's [UnifiedPushReceiver].
 */
class UnifiedPushCommand(val type: Int, val resultCode: Int, val token: String?, val extraMsg: String?,
                         val error: String?) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt(), parcel.readString(),
            parcel.readString(), parcel.readString())

    /**
     * Any change to this order or field set must be mirrored in the Parcel constructor, or the
     * values shift into the wrong fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeInt(resultCode)
        dest.writeString(token)
        dest.writeString(extraMsg)
        dest.writeString(error)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UnifiedPushCommand> {
        override fun createFromParcel(parcel: Parcel) = UnifiedPushCommand(parcel)
        override fun newArray(size: Int): Array<UnifiedPushCommand?> = arrayOfNulls(size)
    }
}
