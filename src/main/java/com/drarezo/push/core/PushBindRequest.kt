/*
 * Models the body of a bind call: alias, language and nested Android device details, plus optional
 * BindParams. The request and its Android part are Parcelable; each writeToParcel writes fields in
 * exactly the order its Parcel constructor reads them back. Builder is only a holder of fields and
 * has no build method.
 */
package com.drarezo.push.core

import android.os.Parcel
import android.os.Parcelable

/**
 * The primary constructor is private, so outside code goes through the four-argument constructor
 * or the Parcel constructor.
 */
class PushBindRequest private constructor(val alias: String?, val lang: String?, val android: Android?) : Parcelable {
    /**
     * Reads alias, lang, then android, mirroring writeToParcel; params is not in the parcel, so a
     * restored copy has params null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable<PushBindRequest.Android>(PushBindRequest.Android::class.java.classLoader))

    /**
     * The only public way to attach BindParams; it runs the primary constructor first, then sets
     * params.
     */
    constructor(alias: String?, lang: String?, android: Android?, params: BindParams?) : this(alias, lang, android) {
        this.params = params
    }

    var params: BindParams? = null

    /** What UnifiedPush.bind collects before it makes the request. */
    class Builder(@JvmField val account: String?, @JvmField val pushToken: String?, @JvmField val model: String?, @JvmField val lang: String?) {
        /**
         * Icon, channelId and curToken are optional and stay null unless set after construction.
         */
        @JvmField var icon: String? = null
        @JvmField var channelId: String? = null
        @JvmField var curToken: String? = null
    }

    /**
     * Writes alias, lang, android in that order; changing it desynchronises the Parcel
     * constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.writeString(alias)
        dest?.writeString(lang)
        dest?.writeParcelable(android, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * android
     */
    class Android(val token: String?, val model: String?) : Parcelable {
        /**
         * 渠道id
         */
        var channel_id: String? = null
        var icon: String? = null

        var cur_token: String? = null

        /**
         * Reads token and model through the primary constructor, then channel_id, icon and
         * cur_token, the order writeToParcel writes them.
         */
        constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString()) {
            channel_id = parcel.readString()
            icon = parcel.readString()
            cur_token = parcel.readString()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest?.writeString(token)
            dest?.writeString(model)
            dest?.writeString(channel_id)
            dest?.writeString(icon)
            dest?.writeString(cur_token)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR: Parcelable.Creator<Android> {
            override fun createFromParcel(parcel: Parcel): Android {
                return Android(parcel)
            }

            override fun newArray(size: Int): Array<Android?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Not Parcelable, so it is carried only in memory.
     */
    class BindParams(val alias: String?, val token: String?, val model: String?, val lang: String?) {

        var reserved1: String? = null
        var reserved2: String? = null
        var reserved3: String? = null
    }

    companion object CREATOR : Parcelable.Creator<PushBindRequest> {
        override fun createFromParcel(parcel: Parcel): PushBindRequest {
            return PushBindRequest(parcel)
        }

        override fun newArray(size: Int): Array<PushBindRequest?> {
            return arrayOfNulls(size)
        }
    }
}
