/*
 * Tells an Rx filter whether a tips dialog delegate is a McTipsDialogDelegate; every other
 * delegate type is rejected.
 */
package com.drarezo.main

import com.drarezo.base.TipsDialogDelegate
import com.drarezo.widget.dialog.McTipsDialogDelegate
import io.reactivex.functions.Predicate

internal object ApkMd5DialogPredicate: Predicate<TipsDialogDelegate>{
    override fun test(delegate: TipsDialogDelegate): Boolean{
        return delegate is McTipsDialogDelegate
    }
}
