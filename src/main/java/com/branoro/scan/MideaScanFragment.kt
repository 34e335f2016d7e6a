/*
 * Runs a camera capture view across the fragment lifecycle and turns what it decodes into ZXing
 * Results for an AnalyzeCallback, along with codes decoded from image files and bitmaps. The
 * camera starts in onStart and stops in onStop; the capture view is released in onDestroyView and
 * the callback in onDestroy. The callback has to be set through setAnalyzeCallback before the view
 * is created if it is to receive onViewCreated. A torch CheckBox is added to the capture view on
 * the first showTorch call. It is shown or hidden from the ambient-brightness flag isDark and the
 * alwaysShowTorch argument.
 */
package com.branoro.scan

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RelativeLayout

import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.drarezo.util.BitmapUtils
import com.branoro.brcode.activity.ScanFragment
import com.branoro.brcode.core.BarCodeUtil
import com.branoro.brcode.core.QRCodeView
import com.branoro.brcode.okbar.OkBarResult
import com.branoro.brcode.okbar.decoder.ZXingDecoder
import com.branoro.brcode.okbar.view.OkbarView
import com.branoro.brcode.result.AnalyzeCallback
import com.branoro.ccs.R

import java.io.File

/**
 *
 * 扫码界面
 */

open class MideaScanFragment : Fragment(), ScanFragment {

    /**
     * Generated once per fragment instance, so later showTorch calls find the same button by this
     * id instead of adding a second one.
     */
    private val torchBtnId = View.generateViewId()

    /**
     * 为 true 时始终显示手电筒按钮，不随环境亮度隐藏
     */
    private var alwaysShowTorch = false
    /**
     * Last brightness state reported by the capture view; it changes only when a different state
     * arrives, and showTorch reads it.
     */
    private var isDark = false

    /**
     * Looked up in the current view on each read, so a recreated view is used; null without a view.
     */
    val mCaptureView: OkbarView?
        get() = view?.findViewById(com.branoro.connect.R.id.capture_view)

    /**
     * Null means camera results are dropped, and decodeBitmap does nothing.
     */
    var mAnalyzeCallback: AnalyzeCallback? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_qrcode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAnalyzeCallback?.onViewCreated(this, view)
        // A missing arguments bundle or key gives false.
        alwaysShowTorch = arguments?.getBoolean("alwaysShowTorch") == true
        // Both calls reach the capture view through the view, which exists from this point.
        setOnOkbarViewCallback()
        setDelegate()
    }

    open fun setOnOkbarViewCallback() {
        mCaptureView?.setOnOkbarViewCallback {
            if (it != null) {
                // QR codes keep their own format; another code keeps the format its decoder read,
                // and one without it (ZBar reads only QR codes) is reported as CODABAR.
                val format: BarcodeFormat = when (it.type) {
                    OkBarResult.CodeType.QrCode -> {
                        BarcodeFormat.QR_CODE
                    }
                    else -> {
                        it.format ?: BarcodeFormat.CODABAR
                    }
                }
                // The Result carries only the decoded text and format, with no raw bytes or
                // points, and the bitmap is null for camera frames.
                mAnalyzeCallback?.onAnalyzeSuccess(null, Result(it.info, null, null, format))
            }
        }
    }

    private fun setDelegate() {
        val captureView = mCaptureView
        // Without a capture view, no brightness delegate is set, so the torch never appears on its
        // own.
        captureView ?: return
        captureView.setDelegate(object : QRCodeView.Delegate {
            override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
                // Only a change reruns showTorch, so repeated reports of the same brightness leave
                // the button alone.
                if (this@MideaScanFragment.isDark != isDark) {
                    this@MideaScanFragment.isDark = isDark
                    showTorch(captureView)
                }
            }

            override fun onScanQRCodeOpenCameraError() {}
            override fun onScanLocalQRCodeSuccess(result: String?) {}
        })
    }

    override fun onStart() {
        super.onStart()
        val captureView: OkbarView? = requireView().findViewById(com.branoro.connect.R.id.capture_view)
        captureView?.run {
            startCamera()
            startSpotAndShowRect()
            // With alwaysShowTorch, the button appears at once instead of waiting for a dark
            // reading.
            if (alwaysShowTorch) showTorch(this)
        }
    }

    override fun onStop() {
        val captureView: OkbarView? = requireView().findViewById(com.branoro.connect.R.id.capture_view)
        captureView?.stopCamera()
        super.onStop()
    }

    override fun onDestroyView() {
        // The capture view goes with the fragment's view, which is already gone in onDestroy
        mCaptureView?.onDestroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        mAnalyzeCallback?.onDestroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A false return hands the request to the superclass; with no callback the comparison is
        // null == false, so the superclass is not called.
        if (mAnalyzeCallback?.onActivityResult(this, requestCode, resultCode, data) == false) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun flashAction(action: Boolean) {
        if (action) {
            requireView().findViewById<OkbarView>(com.branoro.connect.R.id.capture_view).openFlashlight()
        } else {
            requireView().findViewById<OkbarView>(com.branoro.connect.R.id.capture_view).closeFlashlight()
        }
    }

    override fun setAnalyzeCallback(analyzeCallback: AnalyzeCallback?) {
        mAnalyzeCallback = analyzeCallback
    }

    fun showTorch(captureView: QRCodeView) {
        var torchBtn: CheckBox? = captureView.findViewById(torchBtnId)
        if (torchBtn == null) {
            torchBtn = CheckBox(captureView.context).apply {
                id = torchBtnId
                setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
                    if (isChecked) {
                        captureView.openFlashlight()
                    } else {
                        captureView.closeFlashlight()
                        // Switching the torch off in bright light hides the button, unless it is
                        // always shown.
                        if (!alwaysShowTorch && !isDark) {
                            visibility = View.GONE
                        }
                    }
                }
                setButtonDrawable(ContextCompat.getDrawable(context, R.drawable.brcode_selector_highlight))
                visibility = View.VISIBLE
            }
            val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            // The margin places the button below the scan box and its tip text, for example 100 +
            // 500 + 40 + 60 + 60 (20 dp at density 3) = 760 px. It is computed only when the
            // button is created, so a later style change does not move it.
            val marginTop = (captureView.scanBoxView.getTopOffset()
                    + (if (captureView.isScanBarcodeStyle) captureView.scanBoxView.barcodeRectHeight else captureView.scanBoxView.rectHeight)
                    + captureView.scanBoxView.tipTextMargin
                    + captureView.scanBoxView.tipTextSl.height
                    + BarCodeUtil.dp2px(captureView.context, 20f))
            layoutParams.setMargins(0, marginTop, 0, 0)
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            captureView.addView(torchBtn, layoutParams)
        }

        // An always-shown button skips the brightness logic and the blink.
        if (alwaysShowTorch) {
            torchBtn.visibility = View.VISIBLE
            return
        }
        if (isDark) {
            torchBtn.visibility = View.VISIBLE
            // The tag marks that the blink has played, so it runs only on the first dark reading.
            // Alpha goes from 0.1 to 1 and back in four 300 ms passes, about 1.2 s in all.
            if (torchBtn.tag != true) {
                val animation = AlphaAnimation(0.1f, 1.0f).apply {
                    duration = 300
                    repeatCount = 3
                    repeatMode = Animation.REVERSE
                    setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationEnd(animation: Animation?) {
                            torchBtn.animation = null
                        }

                        override fun onAnimationRepeat(animation: Animation?) {}

                        override fun onAnimationStart(animation: Animation?) {}

                    })
                }
                torchBtn.startAnimation(animation)
                torchBtn.tag = true
            }
        } else {
            // In bright light the button stays visible while the torch is on, so it can still be
            // switched off.
            if (!torchBtn.isChecked) {
                torchBtn.visibility = View.GONE
            }
        }
    }

    override fun setScanMode(barcode: Boolean) {
        if (barcode) {
            requireView().findViewById<OkbarView>(com.branoro.connect.R.id.capture_view)?.scanBoxView?.setRectWidth(BarCodeUtil.dp2px(context, 300.0f))
            requireView().findViewById<OkbarView>(com.branoro.connect.R.id.capture_view)?.changeToScanBarcodeStyle()
        } else {
            requireView().findViewById<OkbarView>(com.branoro.connect.R.id.capture_view)?.scanBoxView?.setRectWidth(BarCodeUtil.dp2px(context, 200.0f))
            requireView().findViewById<OkbarView>(com.branoro.connect.R.id.capture_view)?.changeToScanQRCodeStyle()
        }

    }

    override fun decodeFile(context: Context, filePath: String) {
        val bitmap = BitmapUtils.decodeFile(File(filePath), 1920)
        decodeBitmap(context, bitmap)
    }

    override fun decodeBitmap(context: Context, bitmap: Bitmap) {
        mAnalyzeCallback?.run {
            val result = ZXingDecoder.syncDecodeQRCode(bitmap)
            // A null or empty decode counts as a failure; any success is reported as QR_CODE,
            // whatever the image held.
            if (result.isNullOrEmpty()) {
                onAnalyzeFailed(bitmap)
            } else {
                onAnalyzeSuccess(bitmap, Result(result, null, null, BarcodeFormat.QR_CODE))
            }
        }
    }
}
