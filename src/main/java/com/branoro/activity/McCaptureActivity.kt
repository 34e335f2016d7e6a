/*
 * Hosts a scan fragment in a full-screen activity with no action bar. onCreate inflates the
 * layout, hides the support action bar, makes the status bar transparent over the content view and
 * builds a McMideaScanFragment. The fragment gets the launching intent's extras and an analyze
 * callback, then goes into the container. The overrides report no action bar, a transparent status
 * bar colour and no swipe-back.
 */
package com.branoro.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.ActionBar
import com.drarezo.base.BaseActivity
import com.drarezo.base.StatusBarUtil
import com.drarezo.scan.McMideaScanCallback
import com.branoro.ConnectApplication
import com.branoro.brcode.result.AnalyzeCallback
import com.branoro.ccs.R
import com.branoro.scan.McMideaScanFragment

class McCaptureActivity : BaseActivity<ConnectApplication>() {
    private val TAG = javaClass.getSimpleName()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mc_camera_new)
        val supportActionBar: ActionBar? = supportActionBar
        if (supportActionBar != null) {
            supportActionBar.hide()
        }
        StatusBarUtil.transparentStatus(this, findViewById(R.id.content_view))
        val fragment = McMideaScanFragment()
        var intent: Intent = getIntent()
        // The caller's intent extras reach the fragment unchanged as its arguments.
        fragment.setArguments(intent.getExtras())
        // Set before the transaction commits, so the callback is in place before the fragment is
        // attached.
        fragment.setAnalyzeCallback(getCallback())
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.fl_zxing_container, fragment).commit()
    }

    private fun getCallback() : AnalyzeCallback{
        // Each call builds a new callback bound to this activity.
        return McMideaScanCallback(this)
    }

    override fun hasActionbar(): Boolean {
        return false
    }

    @SuppressLint("ResourceAsColor")
    override fun getStatusBarColor(): Int {
        return com.exmidea.R.color.transparent
    }

    override fun isSupportSwipeBack(): Boolean {
        return false;
    }
}
