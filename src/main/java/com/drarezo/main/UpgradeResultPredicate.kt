/*
 * Rx filter that passes an update-check result only when it reports success and carries non-null
 * data.
 */
package com.drarezo.main

import com.drarezo.http.result.Result
import com.branoro.map.sdk.rest.result.CheckUpdate
import io.reactivex.functions.Predicate

internal object UpgradeResultPredicate : Predicate<Result<CheckUpdate>> {
    override fun test(result: Result<CheckUpdate>): Boolean {
        return result.isSuccess && result.data != null
    }
}
