/*
 * Shows a scan screen with its own layout, a back button that finishes the activity and a QR-code
 * icon, and reports how many codes have been read. When the analyze callback is a
 * McMideaScanCallback, onViewCreated hands it mQrCodeResultCallBack. Through it the callback can
 * stop spotting (handleStart), restart it (handleEnd) and set the success-count text
 * (handleSuccess). The overridden capture callback calls handleStart before each decoded code goes
 * to the analyze callback, so spotting stays stopped until handleEnd is called. Box widths follow
 * the parent's, except that the QR-code box is 260 dp wide instead of 200.
 */
package com.branoro.scan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.drarezo.scan.McMideaScanCallback
import com.branoro.brcode.core.BarCodeUtil
import com.branoro.brcode.okbar.OkBarResult
import com.branoro.brcode.okbar.view.OkbarView
import com.branoro.ccs.R

class McMideaScanFragment : MideaScanFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mc_qrcode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(com.branoro.connect.R.id.iv_back).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<ImageView>(com.branoro.connect.R.id.iv_qr_code).setOnClickListener {
            payQrCode()
        }
        // The type is checked only here, so the hooks reach a callback that was set before the
        // view was created; one set later through setAnalyzeCallback does not get them.
        if (mAnalyzeCallback is McMideaScanCallback) {
            (mAnalyzeCallback as McMideaScanCallback).setQrCodeResultCallBack(mQrCodeResultCallBack)
        }
    }

    /**
     * Property initializers run at construction, so this object already exists when onViewCreated
     * passes it on, even though it is declared below.
     */
    private val mQrCodeResultCallBack = object : McMideaScanCallback.QrCodeResultCallBack {
        override fun handleStart() {
            mCaptureView?.stopSpot()
        }

        override fun handleEnd() {
            mCaptureView?.startSpot()
        }

        override fun handleSuccess(successNum: Int) {
            // A count of 3 fills the scan_code_success_sum format with 3; zero or a negative count
            // clears the text.
            if (successNum > 0) {
                requireView().findViewById<TextView>(com.branoro.connect.R.id.tv_scan_result).apply {
                    val scanSuccess: String = getString(R.string.scan_code_success_sum)
                    text = String.format(scanSuccess, successNum)
                }
            } else {
                requireView().findViewById<TextView>(com.branoro.connect.R.id.tv_scan_result).text = ""
            }
        }
    }

    override fun setScanMode(barcode: Boolean) {
        if (barcode) {
            requireView().findViewById<OkbarView>(com.branoro.connect.R.id.capture_view)?.scanBoxView?.setRectWidth(BarCodeUtil.dp2px(context, 300.0f))
            requireView().findViewById<OkbarView>(com.branoro.connect.R.id.capture_view)?.changeToScanBarcodeStyle()
        } else {
            requireView().findViewById<OkbarView>(com.branoro.connect.R.id.capture_view)?.scanBoxView?.setRectWidth(BarCodeUtil.dp2px(context, 260.0f))
            requireView().findViewById<OkbarView>(com.branoro.connect.R.id.capture_view)?.changeToScanQRCodeStyle()
        }

    }

    /**
     * 重写 设置扫码回调
     */
    override fun setOnOkbarViewCallback() {
        mCaptureView?.setOnOkbarViewCallback {
            if (it != null) {
                val format: BarcodeFormat = when (it.type) {
                    OkBarResult.CodeType.QrCode -> {
                        BarcodeFormat.QR_CODE
                    }
                    else -> {
                        it.format ?: BarcodeFormat.CODABAR
                    }
                }
                // Spotting is stopped before the result is delivered, so no further code is read
                // while it is being handled; the format mapping is the same as the parent's.
                mQrCodeResultCallBack.handleStart()
                mAnalyzeCallback?.onAnalyzeSuccess(null, Result(it.info, null, null, format))
            }
        }
    }

    /**
     *点击付款码
     */
    private fun payQrCode() {
    }
}
