/*
 * Holds push settings: a required url and secret plus an optional channel id, icon,
 * OkHttpClient.Builder, vendor keys, IM host and port, and app key. Builder collects values, and
 * build copies them onto a new instance. Account, imToken and model are not filled by build and
 * stay null until assigned directly.
 */
package com.drarezo.push.core

import okhttp3.OkHttpClient

/**
 * The constructor is private, so instances come from Builder.build.
 */
class PushConfig private constructor(val url: String, val secret: String) {

    /**
     * android
     * 渠道id
     */
    var channelId: String? = null
    /**
     * 默认图标
     */
    var icon: String? = null

    var okHttpClientBuilder: OkHttpClient.Builder? = null

    var oppoAppKey: String? = null
    var oppoAppSecret: String? = null
    var xiaomiAppId: String? = null
    var xiaomiAppKey: String? = null
    var jpushAppKey: String? = null

    /**
     * Account, imToken and model have no Builder setters and are set, if at all, on the built
     * object.
     */
    var account: String? = null
    var imToken: String? = null

    var model: String? = null
    var imHost: String? = null
    /**
     * Default port 80; build always overwrites it with the Builder's mImPort, itself 80 unless
     * setImPort was called.
     */
    var imPort = 80
    var appKey: String? = null


    /**
     * Each setter stores one value and returns this, so calls chain; nothing is checked until
     * build.
     */
    class Builder {
        private var mUrl: String? = null
        private var mSecret: String? = null

        private var mChannelId: String? = null
        private var mIcon: String? = null
        private var mOkHttpClientBuilder: OkHttpClient.Builder? = null
        private var mOppoAppKey: String? = null
        private var mOppoAppSecret: String? = null
        private var mXiaomiAppId: String? = null
        private var mXiaomiAppKey: String? = null
        private var mJpushAppKey: String? = null
        private var mImHost: String? = null
        /**
         * Same default as PushConfig.imPort, so skipping setImPort yields 80.
         */
        private var mImPort = 80
        private var mAppKey: String? = null

        fun setUrl(url: String): Builder {
            mUrl = url
            return this
        }

        fun setSecret(secret: String): Builder {
            mSecret = secret
            return this
        }

        fun setChannelId(channelId: String): Builder {
            this.mChannelId = channelId
            return this
        }

        fun setIcon(icon: String): Builder {
            this.mIcon = icon
            return this
        }

        fun setOkHttpClientBuilder(okHttpClientBuilder: OkHttpClient.Builder): Builder {
            this.mOkHttpClientBuilder = okHttpClientBuilder
            return this
        }

        fun setOppoAppKey(oppoAppKey: String): Builder {
            this.mOppoAppKey = oppoAppKey
            return this
        }

        fun setOppoAppSecret(oppoAppSecret: String): Builder {
            this.mOppoAppSecret = oppoAppSecret
            return this
        }

        fun setXiaomiAppId(xiaomiAppId: String): Builder {
            this.mXiaomiAppId = xiaomiAppId
            return this
        }

        fun setXiaomiAppKey(xiaomiAppKey: String): Builder {
            this.mXiaomiAppKey = xiaomiAppKey
            return this
        }

        fun setJpushAppKey(jpushAppKey: String): Builder {
            this.mJpushAppKey = jpushAppKey
            return this
        }

        fun setImHost(host: String): Builder {
            this.mImHost = host
            return this
        }

        fun setImPort(port: Int): Builder {
            this.mImPort = port
            return this
        }

        fun setAppKey(appkey: String): Builder {
            this.mAppKey = appkey
            return this
        }

        /**
         * mUrl!! and mSecret!! throw NullPointerException when setUrl or setSecret was never
         * called; every other field may stay null. Each build returns a new PushConfig.
         */
        fun build(): PushConfig {
            val config = PushConfig(mUrl!!, mSecret!!)
            config.channelId = mChannelId
            config.icon = mIcon
            config.okHttpClientBuilder = mOkHttpClientBuilder
            config.oppoAppKey = mOppoAppKey
            config.oppoAppSecret = mOppoAppSecret
            config.xiaomiAppId = mXiaomiAppId
            config.xiaomiAppKey = mXiaomiAppKey
            config.jpushAppKey = mJpushAppKey
            config.imHost = mImHost
            config.imPort = mImPort
            config.appKey = mAppKey
            return config
        }
    }

}
