/*
 * Shows an alert explaining why a permission is needed and offers to open this app's page in the
 * system settings. showDialog maps the permission string to a message resource, stores it in
 * tipRes and then shows the fragment. onCreateDialog later builds the alert from tipRes, and
 * onSaveInstanceState keeps the value so a recreated dialog shows the same text.
 */
package com.branoro.fragment

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AlertDialog
import com.branoro.ccs.R

class PermissionSettingDialog : DialogFragment() {
    private var tipRes: Int = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A recreated fragment starts with tipRes at 0, so the saved value is read back here; if
        // the key is absent, the current value is kept.
        savedInstanceState?.let { tipRes = it.getInt("tipRes", tipRes) }
        val dialog = AlertDialog.Builder(context!!)
            .setTitle(R.string.mc_request_permission_title)
            .setMessage(tipRes)
            .setPositiveButton(R.string.mc_request_permission_to_settings) { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // The "package" scheme with this app's own package name points the details screen
                // at this app.
                intent.data = Uri.fromParts("package", context!!.packageName, null)
                startActivity(intent)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
        return dialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("tipRes", tipRes)
    }

    fun showDialog(fragmentManager: FragmentManager, permission: String) {
        // Both location permissions share one message, and any other permission string falls back
        // to the settings-button text.
        tipRes = when (permission) {
            Manifest.permission.READ_EXTERNAL_STORAGE -> R.string.mc_request_external_storage
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION -> R.string.mc_request_location_permission
            Manifest.permission.RECORD_AUDIO -> R.string.mc_request_audio_permission
            Manifest.permission.CAMERA -> R.string.mc_request_camera_permission
            Manifest.permission.REQUEST_INSTALL_PACKAGES -> R.string.need_install_permission
            else -> R.string.mc_request_permission_to_settings
        }
        // tipRes is set before show because onCreateDialog reads it only when the dialog is built.
        this.show(fragmentManager, this::class.java.simpleName)
    }
}
