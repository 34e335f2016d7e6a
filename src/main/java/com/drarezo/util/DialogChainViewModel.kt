/*
 * Lazily creates one DialogChain and clears it when the view model is cleared.
 */
package com.drarezo.util

import android.arch.lifecycle.ViewModel

/**
 * Dialog Chain View Model
 */
class DialogChainViewModel() : ViewModel() {
    val dialogChain: DialogChain by lazy {
        DialogChain()
    }

    override fun onCleared() {
        dialogChain.clear()
    }
}
