/*
 * Rx Action that hides the tips dialog of the activity given at construction each time it runs.
 */
package com.drarezo.main

import com.drarezo.base.BaseActivity
import io.reactivex.functions.Action

internal class ApkMd5HideDialogAction(private val baseActivity: BaseActivity<*>) : Action {
        override fun run() {
            baseActivity.hideTipsDialog()
        }
    }
