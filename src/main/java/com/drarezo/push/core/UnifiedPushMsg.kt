/*
 * Carried as a broadcast extra. The Parcel constructor must read in the order writeToParcel
 * writes: one int, four nullable strings, then the map.
 */
package com.drarezo.push.core

import android.os.Parcel
import android.os.Parcelable

/**
 * A push message or notification handed to the app's [UnifiedPushReceiver].
 */
class UnifiedPushMsg(val notifyId: Int, val title: String?, val content: String?, val msg: String?,
                     val extraMsg: String?, val keyValue: Map<String, String>?) : Parcelable {

    /**
     * readHashMap gives back an untyped map, so the cast is unchecked and the entries' types are
     * not verified. A null keyValue written by writeMap reads back as null, hence the nullable
     * type.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readString(), parcel.readHashMap(String::class.java.classLoader) as Map<String, String>?)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(notifyId)
        dest.writeString(title)
        dest.writeString(content)
        dest.writeString(msg)
        dest.writeString(extraMsg)
        dest.writeMap(keyValue)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UnifiedPushMsg> {
        override fun createFromParcel(parcel: Parcel) = UnifiedPushMsg(parcel)
        override fun newArray(size: Int): Array<UnifiedPushMsg?> = arrayOfNulls(size)
    }
}
