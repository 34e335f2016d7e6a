/*
 * A fragment with no view that queues a startup step on a DialogChain tied to itself and starts
 * the chain once its activity is created. attach adds an instance only if none is found under its
 * tag. The queued step asks for storage read access when the screenshot observer is enabled. It
 * registers the observer if access is granted or shows a toast if it is refused, and then advances
 * the chain. onDestroy clears the chain for this fragment.
 */
package com.branoro.fragment

import android.Manifest
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.drarezo.biz.MxScreenshotObserver
import com.drarezo.util.DialogChain
import com.drarezo.util.ToastUtils
import com.branoro.ConnectApplication
import com.branoro.ccs.R
import com.tbruyelle.rxpermissions2.RxPermissions

class StartupDialogManager : Fragment() {

    companion object {
        private const val TAG = "StartupDialogManager"

        @JvmStatic
        fun attach(activity: FragmentActivity) {
            // Looking the fragment up by tag keeps repeated attach calls from adding a second
            // manager once the first has been committed.
            var fragment = activity.supportFragmentManager.findFragmentByTag(TAG)
            if (fragment == null) {
                fragment = StartupDialogManager()
                activity.supportFragmentManager.beginTransaction().add(fragment, TAG)
                    .commitAllowingStateLoss()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialogChain = DialogChain.get(this)
        dialogChain.add(object : DialogChain.Request {
            override fun process(chain: DialogChain) {
                // The step does nothing if the fragment has been removed by the time the chain
                // reaches it.
                if (isAdded) {
                    // the screenshot observer needs storage access before it can be registered
                    if (MxScreenshotObserver.isEnable()) {
                        RxPermissions(requireActivity())
                            .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                            .subscribe { granted ->
                                if (granted) {
                                    MxScreenshotObserver.registerObserver(ConnectApplication.getInstance())
                                } else {
                                    ToastUtils.showLong(requireActivity(), R.string.mc_request_external_storage)
                                }
                                // The chain advances only after the permission result arrives, so
                                // the next queued step waits for this request.
                                dialogChain.next()
                            }
                    } else {
                        // With the observer disabled, no permission is requested and the chain
                        // moves straight on.
                        chain.next()
                    }

                }
            }

        })
        // Called once the step has been added, to start the chain.
        dialogChain.next()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the chain tied to this fragment when the fragment is destroyed.
        DialogChain.get(this).clear()
    }
}
