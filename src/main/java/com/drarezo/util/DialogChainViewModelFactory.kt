/*
 * Returns the view model passed to its constructor for every requested class, cast unchecked to T,
 * so providers reuse that prebuilt instance.
 */
package com.drarezo.util

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.support.annotation.NonNull

/**
 * DialogChain ViewModelProvider.Factory to support VM with param
 */
class DialogChainViewModelFactory constructor(private val dialogViewModel: DialogChainViewModel) : ViewModelProvider.Factory {
    @NonNull
    override fun <T : ViewModel> create(@NonNull modelClass: Class<T>): T {
        return dialogViewModel as T
    }
}
