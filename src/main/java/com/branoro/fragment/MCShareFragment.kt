/*
 * Shows a bottom-sheet share dialog that sends content to WeChat, WeChat Moments or QQ through the
 * Umeng share SDK. A caller builds it with newInstance using the *_EXTRA keys as Bundle keys, can
 * chain listener, and then calls show. onCreateDialog builds the window and finds the buttons.
 * onStart copies the arguments into fields, wires the throttled click streams and builds a
 * ShareInfo. Each share button runs handleShare, which asks for storage permission, has Glide
 * download imageUrl to a file, and then calls share to send a web, mini-program or image share and
 * close the dialog. The fragment is its own UMShareListener: success notifies OnShareListener, and
 * error or cancel only dismiss.
 */
package com.branoro.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jakewharton.rxbinding2.view.RxView
import com.drarezo.base.BaseActivity
import com.drarezo.util.ScreenUtils
import com.drarezo.util.SizeUtils
import com.drarezo.util.ToastUtils
import com.branoro.ccs.R
import com.branoro.common.sdk.util.URL
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils
import com.branoro.events.RefreshWebEvent
import com.branoro.model.ShareInfo
import com.branoro.web.camera.luban.Checker
import com.trello.rxlifecycle2.components.support.RxAppCompatDialogFragment
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMMin
import com.umeng.socialize.media.UMWeb
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

// 分享弹层
class MCShareFragment : RxAppCompatDialogFragment(), UMShareListener {

    /**
     * These view fields are filled in onCreateDialog. onStart dereferences the three share layouts
     * with !!, so it relies on the dialog having been created first.
     */
    private var shareCancel: View? = null
    private var shareWeixinLayout: View? = null
    private var shareWeixinCircleLayout: View? = null
    private var shareQqLayout: View? = null

    private var leftMargin: Int = 0
    private var title: String? = null
    private var content: String? = null
    private var imageUrl: String? = null
    private var url: String? = null
    private var widgetId: String? = null
    private var widgetExtra: String? = null
    private var sid: String? = null
    private var wxUrl: String? = null
    private var sharePageTitle: String? = null
    private var openType: Int = 0 // 1-打开H5 2-打开原生
    private var shareRange: Int = 0
    private var picture: Bitmap? = null

    //触发动作
    private var action: String? = null

    /**
     * 分享类型：5-分享图片，6-分享小程序，其余为分享网页
     */
    private var actionType = 1

    /**
     * Built in afterViews. clickCopyUrl and browse read its url with !!, so they need onStart to
     * have run first.
     */
    private var shareInfo: ShareInfo? = null
    private var onShareListener: OnShareListener? = null


    /**
     * Uses activity!!, so it throws if the fragment is not attached. The window is anchored to the
     * bottom at full width and closes on an outside touch.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity!!, R.style.BottomDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.activity_mc_share)
        dialog.setCanceledOnTouchOutside(true)
        // 修改位置、宽度位
        val window = dialog.window
        val lp = window!!.attributes
        lp.gravity = Gravity.BOTTOM
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = lp
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation)
        window.setBackgroundDrawableResource(R.drawable.shape_top_r12_fff)

        shareCancel = dialog.findViewById(R.id.share_cancel)
        shareWeixinLayout = dialog.findViewById(R.id.share_weixin_layout)
        shareWeixinCircleLayout = dialog.findViewById(R.id.share_weixin_circle_layout)
        shareQqLayout = dialog.findViewById(R.id.share_qq_layout)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // onStart runs on every start, so the arguments are read again and the click streams are
        // created again each time. bindToLifecycle called here disposes them at the matching
        // onStop, so subscriptions do not pile up.
        val arguments = arguments
        if (arguments != null) {
            title = arguments.getString(TITLE_EXTRA)
            content = arguments.getString(CONTENT_EXTRA)
            imageUrl = arguments.getString(IMAGE_URL_EXTRA)
            url = arguments.getString(URL_EXTRA)
            widgetId = arguments.getString(WIDGET_ID_EXTRA)
            widgetExtra = arguments.getString(WIDGET_EXTRA)
            sid = arguments.getString(SID_EXTRA)
            wxUrl = arguments.getString(WX_URL_EXTRA)
            sharePageTitle = arguments.getString(SHARE_PAGE_TITLE_EXTRA)
            openType = arguments.getInt(OPEN_TYPE_EXTRA)
            shareRange = arguments.getInt(SHARE_RANGE_EXTRA)
            picture = arguments.getParcelable(PICTURE_EXTRA)
            action = arguments.getString(ACTION_EXTRA)
            // Defaults to 1 when the key is missing, which share treats as a web-page share. The
            // getInt calls above give 0 for a missing openType or shareRange.
            actionType = arguments.getInt(ACTION_TYPE_EXTRA, 1)
        }

        // Cancel uses a plain listener with no throttle, because a repeated dismiss does no extra
        // work.
        shareCancel?.setOnClickListener { clickCancel() }
        // throttleFirst lets through only the first click in each one-second window. A double tap
        // therefore starts a single permission request and download.
        RxView.clicks(shareQqLayout!!).compose(bindToLifecycle()).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe { o -> clickShareQQ() }
        RxView.clicks(shareWeixinLayout!!).compose(bindToLifecycle()).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe { o -> clickShareWeixin() }
        RxView.clicks(shareWeixinCircleLayout!!).compose(bindToLifecycle()).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe { o -> clickShareWeiixnCircle() }

        afterViews()
    }

    // 初始化视图
    private fun afterViews() {
        // 初始化布局 调整弹层内容的边距
        val width = ScreenUtils.getScreenWidth(activity!!)
        // This is half the space left around a 344dp-wide block. For example, a 1080px screen at
        // density 3 gives (1080 - 1032) / 2 = 24px.
        this.leftMargin = (width - SizeUtils.dp2px(activity!!, 344)) / 2

        val s: String
        // openType 1 maps to openH5 and 2 to openLocal. 3, the default 0 and any other value all
        // map to openUrl. The result is used only when no action argument was given.
        when (this.openType) {
            1 -> s = "openH5"
            2 -> s = "openLocal"
            3 -> s = "openUrl"
            else -> {
                s = "openUrl"
            }
        }

        this.action = if (this.action == null) s else this.action

        // actionType and shareRange are stored in ShareInfo as strings, for example actionType 6
        // becomes "6".
        this.shareInfo = ShareInfo(title, content, action, null, null, url, imageUrl, actionType.toString(), sid)
        this.shareInfo!!.sharePageTitle = sharePageTitle
        this.shareInfo!!.widgetId = widgetId
        this.shareInfo!!.widgetExtra = widgetExtra
        this.shareInfo!!.shareRange = shareRange.toString()
    }

    private fun clickCancel() {
        finisOnUI()
    }

    private fun finisOnUI() {
        dismiss()
    }

    private fun clickShareConnect() {

        if (this.actionType == 5) {
            // The "http" test comes first, so a string containing both "http" and "base64" takes
            // the first branch. A null imageUrl becomes "null" through toString and matches
            // neither branch.
            if (imageUrl.toString().contains("http")) {
                MCShareDownloadBean.getInstance().shareImageToMeixin(activity, imageUrl.toString())
            } else if (imageUrl.toString().contains("base64")) {
                MCShareDownloadBean.getInstance().shareBase64Image(activity, imageUrl.toString(), null)
            }
        }

    }

    private fun clickShareSns() {
    }

    // 复制链接
    private fun clickCopyUrl() {
        // On success the dialog closes. On failure only the failure toast shows and the dialog
        // stays open.
        try {
            val cmb = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.setPrimaryClip(ClipData.newPlainText("text", shareInfo!!.url))
            ToastUtils.showShort(activity!!, R.string.mc_copy_success)
            finisOnUI()
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort(activity!!, R.string.mc_copy_fail)
        }

    }

    private fun clickShareStar() {

    }

    private fun clickShareWeixin() {
        handleShare(SHARE_MEDIA.WEIXIN)
    }

    private fun clickShareWeiixnCircle() {
        handleShare(SHARE_MEDIA.WEIXIN_CIRCLE)
    }

    private fun clickShareQQ() {
        handleShare(SHARE_MEDIA.QQ)
    }

    private fun clickShareQZone() {
        handleShare(SHARE_MEDIA.QZONE)
    }

    private fun browse() {
        val uri = Uri.parse(shareInfo!!.url)
        // 它的系统行为是调用浏览器打开 url
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
        finisOnUI()
    }

    private fun refresh() {
        // Posts the refresh event to EventBus subscribers and then closes the dialog.
        EventBus.getDefault().post(RefreshWebEvent())
        finisOnUI()
    }

    private fun handleShare(shareType: SHARE_MEDIA) {
        // Both storage permissions are requested together. When the emitted flag is false, a
        // failure toast is shown and nothing is shared.
        RxPermissionsUtils.getInstance(activity!!.applicationContext).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { aBoolean ->
            if (aBoolean!!) {
                // downloadOnly with preload fetches imageUrl into a local file without a view
                // target. Both callbacks call share, so the share still goes out without a
                // thumbnail when the download fails. Returning false leaves Glide's normal
                // handling in place.
                Glide.with(activity!!.applicationContext)
                        .downloadOnly()
                        .load(imageUrl)
                        .addListener(object : RequestListener<File> {
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>, isFirstResource: Boolean): Boolean {
                                share(shareType, null)
                                return false
                            }

                            override fun onResourceReady(resource: File, model: Any, target: Target<File>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                                share(shareType, resource)
                                return false
                            }
                        })
                        .preload()
            } else {
                ToastUtils.showShort(activity!!, "分享失败")
            }
        }
    }

    /**
     * Umeng calls this on a successful share. It notifies the registered listener and then
     * dismisses.
     */
    override fun onResult(platform: SHARE_MEDIA) {
        shareSuccess()
        finisOnUI()
    }

    /**
     * A web card is always built. Missing fields are filled in place and so persist for later
     * shares: a null title becomes "no title", and an empty content takes the title.
     */
    fun share(shareType: SHARE_MEDIA, shareFile: File?) {
        var shareBoard: ShareAction? = ShareAction(activity)
        // minp starts from url even when the share is not a mini-program, so the thumbnail code
        // below always has a target.
        var minp = UMMin(url)
        val web = UMWeb(url)
        shareBoard!!.setPlatform(shareType).setCallback(this)
        if (title == null) {
            title = "no title"
        }
        web.setTitle(title)
        if (TextUtils.isEmpty(content)) {
            content = title
        }
        web.setDescription(content)
        shareBoard.withMedia(web)

        // widgetExtra must be JSON. optString returns "" for a missing webpageUrl, userName or
        // path, but malformed text makes the JSONObject constructor throw, and nothing here
        // catches it.
        if (actionType == 6) {
            if (TextUtils.isEmpty(widgetExtra)) {
                ToastUtils.showLong(activity!!.application, "小程序分享内容为空")
                finisOnUI()
                return
            }
            val json = JSONObject(widgetExtra)
            val webPageUrl = json.optString("webpageUrl")
            val userName = json.optString("userName")
            val path = json.optString("path")
            minp = UMMin(webPageUrl)
            minp.title = title
            minp.description = content
            minp.path = path
            minp.userName = userName
            shareBoard.withMedia(minp)
        }


        // A PNG download is re-encoded as a JPEG at quality 100 to a fixed sketch/shareTemp.jpg,
        // which is overwritten each time. The canvas is filled white and the original is drawn
        // over it, so transparent pixels come out white.
        if (null != shareFile && shareFile.exists()) {
            if (Checker.isPNG(shareFile.absolutePath)) {
                val path = URL.PACKAGE_PATH + File.separator + "sketch" + File.separator
                val dirs = File(path)
                if (!dirs.exists())
                    // mkdir creates only the last directory level, so URL.PACKAGE_PATH must
                    // already exist.
                    dirs.mkdir()
                val file = File(path + "shareTemp.jpg")
                if (!file.exists())
                    file.createNewFile()
                val fos = FileOutputStream(file)
                try {
                    // If decoding returns null, copy throws. That exception is caught, the
                    // thumbnails stay unset, and the stream is still closed in finally.
                    val bcp = BitmapFactory.decodeFile(shareFile.absolutePath)
                    val newb = bcp.copy(Bitmap.Config.ARGB_8888, true)
                    val cv = Canvas(newb)
                    cv.drawColor(Color.WHITE)
                    cv.drawBitmap(bcp, 0f, 0f, null)
                    newb.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                    fos.flush()
                    web.thumb = UMImage(activity, file)
                    minp.thumb = UMImage(activity, file)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    //关闭流
                    fos.close()
                }
            } else {
                web.thumb = UMImage(activity, shareFile)
                minp.thumb = UMImage(activity, shareFile)
            }

        }

        // An image share (actionType 5) replaces the built card. The http case uses a new
        // ShareAction with no setCallback, so this fragment's UMShareListener methods are not
        // attached to it. The base64 case is passed on with the platform, and any other string
        // shares nothing.
        if (actionType == 5) {
            if (imageUrl.toString().contains("http")) {
                shareBoard = ShareAction(activity)
                        .withMedia(UMImage(activity, imageUrl))
                        .setPlatform(shareType)
                shareBoard.share()
            } else if (imageUrl.toString().contains("base64")) {
                MCShareDownloadBean.getInstance().shareBase64Image(activity, imageUrl.toString(), shareType)
            }

        } else {
            shareBoard.share()
        }

        // On every path that reaches this line, the dialog is dismissed right after the share is
        // started.
        finisOnUI()
    }


    /**
     * Does nothing when no listener was registered through listener().
     */
    private fun shareSuccess() {
        if (onShareListener != null) {
            onShareListener!!.onSuccess()
        }
    }

    override fun onStart(platform: SHARE_MEDIA?) {

    }

    override fun onError(platform: SHARE_MEDIA, t: Throwable) {
        finisOnUI()
    }

    override fun onCancel(platform: SHARE_MEDIA) {
        finisOnUI()
    }

    /**
     * Returns this so calls can be chained, for example newInstance(bundle).listener(l).show(fm).
     */
    fun listener(onShareListener: OnShareListener): MCShareFragment {
        this.onShareListener = onShareListener
        return this
    }

    fun show(manager: FragmentManager) {
        this.show(manager, TAG)
    }

    /**
     * If super.show throws, for example the IllegalStateException from committing after the state
     * was saved, the fragment is added with commitAllowingStateLoss instead.
     */
    override fun show(manager: FragmentManager, tag: String) {
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 如果是分享回来的，则退出页面
        if (resultCode == Activity.RESULT_OK && activity is BaseActivity<*>) {
            dismiss()
        }
    }

    interface OnShareListener {
        fun onSuccess()
    }

    companion object {

        /**
         * These keys name the Bundle entries that onStart reads. Any key that is missing falls
         * back to null, 0, or 1 for actionType.
         */
        const val OPEN_TYPE_EXTRA = "openType"//1-打开H5 2-打开原生
        const val CONTENT_EXTRA = "content"

        const val SHARE_RANGE_EXTRA = "shareRange"
        const val WX_URL_EXTRA = "wxUrl"


        const val WIDGET_ID_EXTRA = "widgetId"
        const val WIDGET_EXTRA = "widgetExtra"
        const val SID_EXTRA = "sid"
        const val ACTION_EXTRA = "action"
        const val ACTION_TYPE_EXTRA = "actionType"
        const val PICTURE_EXTRA = "picture"
        const val SHARE_PAGE_TITLE_EXTRA = "sharePageTitle"


        /**
         * Used as the fragment tag by show(manager).
         */
        private val TAG = MCShareFragment::class.java.simpleName


        const val TITLE_EXTRA = "title"
        const val IMAGE_URL_EXTRA = "imageUrl"
        const val URL_EXTRA = "url"


        /**
         * The Bundle is stored unchanged as the fragment's arguments and is read later in onStart,
         * not here.
         */
        fun newInstance(param: Bundle): MCShareFragment {
            val fragment = MCShareFragment()
            fragment.arguments = param
            return fragment
        }
    }


}
