/*
 * Presents a privacy-policy consent dialog that can't be cancelled, whose text embeds two
 * clickable policy links, and reports the user's choice through a callback held in the companion
 * object. start stores that callback and shows a new instance, while onAttach and onDetach take it
 * over or drop it as hosts come and go. Agreeing dismisses the dialog, records consent through the
 * application and calls onAgress. Disagreeing dismisses it and opens a second confirmation, whose
 * OK button records refusal and calls onDisAgress. show falls back to a commit that tolerates
 * state loss, and onStart sizes and styles the window.
 */
package com.branoro.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.branoro.ConnectApplication
import com.branoro.ccs.R
import com.branoro.commonui.util.ScreenUtil
import com.tgnet.footchat.base.androidUtils.SpannableUtils

class PrivacyDialogFragment : DialogFragment() {

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A recreated host that implements the callback takes it over again.
        if (context is PrivacyDialogCallBack) {
            mCallBack = context
        }
    }

    override fun onDetach() {
        // The shared callback must not outlive the host it was registered from. A callback that is
        // not this host, such as one a later start() gave, stays.
        if (mCallBack === activity) {
            mCallBack = null
        }
        super.onDetach()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val contentView = LayoutInflater.from(this.activity).inflate(R.layout.fragment_privacy_dialog, null)
        val dialog = AlertDialog.Builder(context!!)
            .setView(contentView).create()
        // Neither a back press nor a touch outside closes the dialog, so the user has to press one
        // of the buttons.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val tvProtocol = contentView.findViewById<TextView>(R.id.tv_protocol)

        if (tvProtocol != null) {
            val tipContent = resources.getString(R.string.privacy_dialog_tips)
            // Each link text is the policy name placed into the p_start_format pattern.
            val tipPolicyService = String.format(resources.getString(R.string.p_start_format), resources.getString(R.string.setting_about_service_policy))
            val tipPolicyPrivacy = String.format(resources.getString(R.string.p_start_format), resources.getString(R.string.setting_about_privacy_policy))
            // The tip is split on its %s placeholders. For "A %s B %s C" the pieces are A, B and
            // C, and the two links go between them. With fewer than two placeholders this styling
            // is skipped and the layout's own text stays. Only the first three pieces are used.
            val split = tipContent.split(Regex("""%s"""))
            if (split.size >= 3) {
                val builder = SpannableUtils.Builder()
                builder.setText(split[0])
                // Each link span gets a click action that opens the matching policy through the
                // application object, plus the color returned by onColor.
                builder.setText(tipPolicyService, SpannableUtils.styleClick(tvProtocol, object : SpannableUtils.FinalOnClickListener {
                    override fun onClick() {
                        ConnectApplication.getInstance().openServicePolicy(activity)
                    }

                    override fun onColor(): Int {
                        return resources.getColor(R.color.lm_blue4a)
                    }
                }))
                builder.setText(split[1])
                builder.setText(tipPolicyPrivacy, SpannableUtils.styleClick(tvProtocol, object : SpannableUtils.FinalOnClickListener {
                    override fun onClick() {
                        ConnectApplication.getInstance().openPrivacyPolicy(activity)
                    }

                    override fun onColor(): Int {
                        return resources.getColor(R.color.lm_blue4a)
                    }
                }))
                builder.setText(split[2])
                builder.build(tvProtocol)
            }
        }

        val btnAgree: View? = contentView.findViewById(R.id.btnAgree)
        if (btnAgree != null) {
            // The callback is read at click time, so it is whichever one start or onAttach set
            // last.
            btnAgree.setOnClickListener {
                //同意
                dialog.dismiss()
                ConnectApplication.getInstance().agressPrivacyPolicy()
                if (mCallBack != null) {
                    mCallBack!!.onAgress()
                }
            }
        }
        val btnDisAgree = contentView.findViewById<View>(R.id.btnDisagree)
        // Disagree does not report refusal yet. Only the confirmation's OK button does that.
        btnDisAgree.setOnClickListener {
            //不同意
            dialog.dismiss()
            showConfirmDialog()
        }
        return dialog
    }

    private fun showConfirmDialog() {
        // Nothing is shown once the fragment no longer has a context.
        val ctx = context ?: return
        // Taken now: this confirmation outlives the fragment, whose detach may clear mCallBack.
        val callBack = mCallBack
        val layoutInflater = LayoutInflater.from(this.activity)
        val contentView = layoutInflater.inflate(R.layout.dialog_message_confirm, null)

        val tvContent = contentView.findViewById<TextView>(R.id.tv_content)
        tvContent.text = getString(R.string.privacy_dialog_tips_disagree_message)
        val btnConfirm = contentView.findViewById<Button>(R.id.btnPositive)
        btnConfirm.text = getString(R.string.button_ok)
        // OK records refusal and notifies the callback taken above. The confirmation has no other
        // button and cannot be cancelled.
        btnConfirm.setOnClickListener {
            ConnectApplication.getInstance().disAgressPrivacyPolicy()
            if (callBack != null) {
                callBack.onDisAgress()
            }
        }
        val alertDialog = AlertDialog.Builder(ctx)
            .setView(contentView).create()
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.window?.setBackgroundDrawableResource(R.drawable.input_dialog_bg)
        alertDialog.show()
        val params = alertDialog.window?.attributes
        // The confirmation's window width is fixed at 280 dp, converted to pixels by ScreenUtil.
        params?.width = ScreenUtil.dip2px(ctx, 280f)
        alertDialog.window?.attributes = params
    }


    override fun show(manager: FragmentManager, tag: String?) {
        // super.show commits normally, which can throw once the host's state has been saved.
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            // falls back to a commit that tolerates an already saved state
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        }
    }

    override fun onStart() {
        super.onStart()
        // The fragment's own cancelable flag is also kept false, matching the setting on the
        // dialog itself.
        isCancelable = false
        val attrs = dialog.window?.attributes
        // The width is fixed at 280 dp, converted to pixels, the same as for the confirmation
        // dialog.
        attrs?.width = ScreenUtil.dip2px(context, 280f)
        dialog.window?.attributes = attrs
        // A transparent window background and zero decor padding leave the layout's own background
        // and edges visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.decorView?.setPadding(0, 0, 0, 0)
    }

    /**
     * Implemented by a host activity or passed to start. onAgress follows consent, and onDisAgress
     * follows a confirmed refusal.
     */
    interface PrivacyDialogCallBack {
        fun onAgress()
        fun onDisAgress()
    }

    companion object {

        /**
         * Static, so one callback is shared by every instance. Each start() call replaces it, it is
         * cleared when the fragment detaches from the host it names, and the agree button reads it
         * only when clicked; the refusal's confirmation takes it when it is shown.
         */
        var mCallBack: PrivacyDialogCallBack? = null

        @JvmStatic
        fun start(fragmentManager: FragmentManager, callBack: PrivacyDialogCallBack?) {
            // Stored before the instance exists. If the host implements the interface, onAttach
            // then replaces this value with the host.
            this.mCallBack = callBack

            val privacyDialogFragment = PrivacyDialogFragment()
            privacyDialogFragment.show(fragmentManager, PrivacyDialogFragment::class.java.simpleName)
        }
    }
}
