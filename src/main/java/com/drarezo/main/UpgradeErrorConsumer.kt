/*
 * Rx error consumer that only logs the throwable through MLog as an error.
 */
package com.drarezo.main

import com.drarezo.log.MLog
import io.reactivex.functions.Consumer

internal object UpgradeErrorConsumer: Consumer<Throwable>{
    override fun accept(t: Throwable?) {
        MLog.e(t)
    }
}
