package com.drarezo.util

import android.arch.lifecycle.ViewModelProvider
import android.support.v4.app.Fragment
import java.util.LinkedList

/**
 * A queue of steps (dialogs, permission asks) run one after another: each step calls [next]
 * when it is done. The chain of a fragment lives in its [DialogChainViewModel].
 */
class DialogChain {

    interface Request {
        fun process(chain: DialogChain)
    }

    private val requests = LinkedList<Request>()

    fun add(request: Request): DialogChain {
        requests.add(request)
        return this
    }

    /** Runs the next queued step, if any. */
    fun next() {
        requests.poll()?.process(this)
    }

    fun clear() {
        requests.clear()
    }

    companion object {
        @JvmStatic
        fun get(fragment: Fragment): DialogChain {
            val factory = DialogChainViewModelFactory(DialogChainViewModel())
            return ViewModelProvider(fragment, factory).get(DialogChainViewModel::class.java).dialogChain
        }
    }
}
