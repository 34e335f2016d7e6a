/*
 * Detects new screenshots and offers them to web pages as an error report. A ContentObserver on
 * MediaStore images runs on a background HandlerThread, debounces changes by 500 ms, resolves each
 * new row's path and, if the path contains a screenshot keyword, broadcasts the row URI inside the
 * app's own package. Each ModuleWebActivity started while MucSdk.canLogin() is true gets a
 * receiver that listens between ON_START and ON_STOP and slides in a thumbnail card for five
 * seconds. Tapping the card's report text base64-encodes the image and passes it to the page's
 * reportErrorHandle script, whose JSON reply may open another web module. No card appears until
 * tryRegisterObserver or registerObserver has registered the observer.
 */
package com.drarezo.biz

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.AppCompatImageView
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.drarezo.im.api.utils.LruCache
import com.drarezo.log.MLog
import com.drarezo.muc.api.MucSdk
import com.drarezo.util.MainThreadUtils
import com.drarezo.util.McPreferences
import com.drarezo.util.ProcessUtils
import com.drarezo.util.SizeUtils
import com.branoro.ConnectApplication
import com.branoro.activity.ModuleWebActivity
import com.branoro.ccs.R
import com.branoro.commonui.type.From
import com.branoro.commonui.util.WebHelper
import com.branoro.glide.GlideApp
import com.branoro.web.WebAidlManger

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import kotlin.io.use
import kotlin.jvm.JvmStatic

import org.json.JSONObject

object MxScreenshotObserver {
    private const val TAG = "MxScreenshotObserver"
    /**
     * Suffix appended to the package name to form the broadcast action sent by the observer
     * callback in registerObserver.
     */
    private const val SCREENSHOT_ACTION = "action.watch_screenshot"
    /**
     * Preference key behind isEnable and setEnable; it defaults to false, so observation stays off
     * until setEnable(true) is called.
     */
    private const val PREF_ENABLE_SCREENSHOT = "screenShotOpen"

    /**
     * Matches only when the package name is com.branoro.ccs, because registerObserver builds the
     * action as packageName + SCREENSHOT_ACTION with no separator.
     */
    private val intentFilter = IntentFilter("com.branoro.ccsaction.watch_screenshot")
    /**
     * Non-null exactly while the ContentObserver is registered, which is what keeps
     * registerObserver from registering it twice.
     */
    private var screenshotObserver: ScreenshotObserver? = null
    private var hasRegister = false

    /**
     * Only hooks activity starts; it does not register the MediaStore observer itself.
     */
    @JvmStatic
    fun init(application: ConnectApplication) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // Activities started while login is not possible get no receiver; each later start
                // checks again.
                if (!MucSdk.canLogin()) {
                    return
                }
                if (activity is ModuleWebActivity) {
                    val frame = activity.findViewById<View?>(android.R.id.content)
                    // The receiver is kept as a tag on the content frame, so restarting the same
                    // activity reuses it instead of creating another.
                    val tag = frame?.getTag(R.id.screenshot_layout)
                    val receiver: ScreenshotBroadcastReceiver = if (tag is ScreenshotBroadcastReceiver) {
                        tag
                    } else {
                        ScreenshotBroadcastReceiver(activity).apply {
                            frame?.setTag(R.id.screenshot_layout, this)
                        }
                    }
                    // Runs on every start; addObserver ignores repeat calls.
                    receiver.addObserver()
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }

        })
    }


    @JvmStatic
    fun isEnable(): Boolean {
        return McPreferences.default.getBoolean(PREF_ENABLE_SCREENSHOT, false)
    }

    @JvmStatic
    fun setEnable(enable: Boolean) {
        McPreferences.default.putBoolean(PREF_ENABLE_SCREENSHOT, enable)
    }

    @JvmStatic
    fun tryRegisterObserver(context: Context) {
        // Registers only in the main process (process name equal to the package name), only when
        // the preference is on and only with read-storage permission; otherwise nothing happens.
        if(ProcessUtils.getProcessName(android.os.Process.myPid()) ==context.packageName
                && isEnable() && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            registerObserver(context)
        }

    }

    @JvmStatic
    fun registerObserver(context: Context) {

        // A second call while an observer exists does nothing.
        if (screenshotObserver == null) {
            // The callback runs on the handler thread and turns a detected screenshot into a
            // broadcast carrying the MediaStore row URI under image_uri.
            val contentObserver = ScreenshotObserver(context.applicationContext as Application,
                    { uri ->
                        val intent = Intent(context.packageName + SCREENSHOT_ACTION)
                        // Restricts delivery to this app's own receivers.
                        intent.setPackage(context.packageName)
                        intent.putExtra("image_uri", uri)
                        context.applicationContext.sendBroadcast(intent)
                    }, Handler(handlerThread.looper))
            // notifyForDescendants is true, so changes to individual image rows are reported, not
            // just changes to the collection URI.
            context.applicationContext.contentResolver.registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver)
            hasRegister = true
            screenshotObserver = contentObserver
        }
    }

    @JvmStatic
    fun unRegisterObserver(context: Context) {
        // Clearing the field lets a later registerObserver call register a fresh observer.
        screenshotObserver?.let {
            context.applicationContext.contentResolver.unregisterContentObserver(it)
            hasRegister = false
            screenshotObserver = null
        }
    }

    /**
     * Per-activity receiver that shows the screenshot card; as a LifecycleObserver it lets the
     * activity's start and stop drive its registration.
     */
    class ScreenshotBroadcastReceiver(val activity: FragmentActivity) : BroadcastReceiver(), LifecycleObserver {
        var layoutView: View? = null
        var rootLayout: FrameLayout? = null
        var registed = false
        /**
         * Auto-dismiss task posted on the main thread after a card appears; it starts the
         * slide-out animation and detaches the card.
         */
        private val dismissRunnable = Runnable {
            layoutView?.let {
                layoutView?.startAnimation(AnimationUtils.loadAnimation(it.context,
                        com.exmidea.R.anim.slide_out_right))
                rootLayout?.removeView(it)
            }

        }

        override fun onReceive(context: Context?, intent: Intent?) {
            // Broadcasts without a URI extra are ignored.
            val uri = intent?.getParcelableExtra<Uri>("image_uri") ?: return
            if (!isMediaImageUri(uri)) {
                return
            }
            MLog.e("${activity.localClassName}    addScreenshotView")
            // A card that is still showing is removed so a new screenshot replaces it instead of
            // stacking, and the old timer is cancelled so it cannot dismiss the new card early.
            if (rootLayout != null && layoutView != null && rootLayout != null) {
                rootLayout?.removeView(layoutView)
            }
            MainThreadUtils.removeCallbacks(dismissRunnable)
            // Looked up again on every broadcast; the content view is cast to FrameLayout.
            rootLayout = activity.findViewById<View>(android.R.id.content) as FrameLayout
            layoutView = View.inflate(activity, R.layout.view_screenshot_show, null)
            // On API levels above 28, Glide gets the file path read from the row's DATA column; on
            // older levels it loads the content URI directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                GlideApp.with(activity).asBitmap().load(getFileFromContentUri(activity, uri)).centerCrop().into(layoutView!!.findViewById<ImageView>(R.id.screen_pic)!!)
            } else {
                GlideApp.with(activity).asBitmap().load(uri).centerCrop().into(layoutView!!.findViewById<ImageView>(R.id.screen_pic)!!)
            }

            layoutView!!.findViewById<AppCompatImageView>(R.id.close_btn)!!.setOnClickListener {
                rootLayout?.removeView(layoutView)
                MainThreadUtils.removeCallbacks(dismissRunnable)
            }
            // The report only reaches the page when the host is a ModuleWebActivity; in every case
            // the card is then dismissed.
            layoutView!!.findViewById<TextView>(R.id.upload_error_tv)!!.setOnClickListener {
                if (activity is ModuleWebActivity) {
                    val webView = activity.webView
                    evaluateJavascript(webView, uri)
                }
                rootLayout?.removeView(layoutView)
                MainThreadUtils.removeCallbacks(dismissRunnable)
            }
            // The card wraps its content and is centred vertically against the right edge, with a
            // 10 dp right margin.
            rootLayout?.addView(layoutView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_VERTICAL.or(Gravity.RIGHT)
                setMargins(0, 0, SizeUtils.dp2px(activity, 10F), 0)
            })

            layoutView?.startAnimation(AnimationUtils.loadAnimation(context,
                    com.exmidea.R.anim.slide_in_right))
            // 5 * 1000L is milliseconds, giving the five-second auto-dismiss.
            MainThreadUtils.postDelayed(dismissRunnable, 5 * 1000L)
        }

        /**
         * Accepts only content URIs under the external images collection, which is the form the
         * observer broadcasts.
         */
        private fun isMediaImageUri(uri: Uri): Boolean {
            return "content".equals(uri.scheme, ignoreCase = true)
                    && uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())
        }

        private fun evaluateJavascript(webView: WebView, uri: Uri) {
            // When reading fails, value is null and the script receives the text null inside the
            // quotes; other exceptions are not caught here.
            val value = try {
                file2base64(activity, uri.toString())
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
            // The callback receives the script's result as JSON text.
            webView.evaluateJavascript("javascript:reportErrorHandle(\"${value}\")", ValueCallback<String> {
                try {
                    val json = JSONObject(it)
                    // Only an object reply with showWidget equal to 1 opens a module; a non-object
                    // reply such as null makes JSONObject throw, and the exception is logged.
                    if (json.optInt("showWidget") == 1) {
                        // The whole raw reply goes to the plugin before the module starts. For
                        // example, a reply of {"showWidget":1,"package":"p","route":"r"} opens
                        // module p with content #r.
                        val iPlugin = WebAidlManger.getInterface().iPlugin
                        iPlugin.setExtra(it)
                        WebHelper.intent(activity).identifier(json.optString("package"))
                                .content("#${json.optString("route")}")
                                .updateCheck(true)
                                .from(From.MAIN)
                                .start()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                MLog.d("ScreenshotEvent onReceiveValue = $it")
            })
        }

        /**
         * Called with a content URI string, which does not name an existing file, so the bytes are
         * read through the content resolver; the file branch handles plain paths.
         */
        private fun file2base64(context: Context, path: String): String {
            val bytes: ByteArray
            val file = File(path)
            if (!file.exists()) {
                val uri = Uri.parse(path)
                bytes = context.contentResolver.openInputStream(uri)!!.use { inputStream ->
                    val buffer = ByteArray(inputStream.available())
                    inputStream.read(buffer)
                    buffer
                }
            } else {
                //如果文件存在就使用普通方式打来文件
                val inputFile = FileInputStream(file)
                bytes = ByteArray(file.length().toInt())
                inputFile.read(bytes)
                inputFile.close()
            }
            // NO_WRAP omits line breaks, so the result stays on one line inside the JavaScript
            // string literal.
            return Base64.encodeToString(bytes, Base64.NO_WRAP)

        }

        /**
         * Attaches this receiver to the activity lifecycle once; after that the ON_START and
         * ON_STOP handlers below register and unregister it.
         */
        fun addObserver() {
            if (!registed) {
                registed = true
                activity.lifecycle.addObserver(this)
            }
        }

        /**
         * Listening happens only while the activity is started, so cards appear only in a started
         * activity.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun register() {
            activity.registerReceiver(this, intentFilter)
        }

        /**
         * Paired with register, so a stopped activity receives no screenshot broadcasts.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun unregister() {
            activity.unregisterReceiver(this)
        }
    }


    /**
     * Reads the DATA column of the row behind contentUri. It returns an empty string when the
     * query gives no cursor or the read throws, for example on an empty cursor or a column index
     * of -1. DISPLAY_NAME is queried but never read.
     */
    @SuppressLint("Range")
    private fun getFileFromContentUri(context: Context, contentUri: Uri): String {
        var filePath = ""
        val filePathColumn = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME)
        val cursor = context.contentResolver.query(
                contentUri, filePathColumn, null, null, null)
        if (cursor != null) {
            cursor.moveToFirst()
            try {
                filePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]))
            } catch (e: Exception) {

            } finally {
                cursor.close()
            }
        }
        return filePath
    }


    /**
     * onChange runs on the given handler's thread; a new image row is debounced for 500 ms and
     * then checked against KEYWORDS before the callback fires.
     */
    private class ScreenshotObserver(val context: Application, var callback: ((Uri) -> Unit)?, val handler: Handler?) : ContentObserver(handler) {

        /**
         * Remembers URIs already seen so repeated notifications for the same row are dropped; a
         * URI is stored before its delayed check runs.
         */
        private val cache = LruCache<Uri, Boolean>(16)

        /**
         * The pending delayed check, cancelled when a newer URI arrives.
         */
        private var runnable: Runnable? = null

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            uri ?: return
            if (!uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
                return
            }
            if (cache[uri] != null) {
                return
            }
            cache.put(uri, true)
            // If a second new row arrives within 500 ms, the first row's check is cancelled, and
            // because that URI is already cached it is never checked again.
            runnable?.let { handler?.removeCallbacks(it) }
            val newRunnable = Runnable {
                handleMediaRowData(context, uri)
            }
            handler?.postDelayed(newRunnable, 500)
            runnable = newRunnable
        }

        /**
         * The callback fires at most once per row, on the first keyword found in the path.
         */
        private fun handleMediaRowData(context: Context, uri: Uri) {
            val realPath = getRealPath(context, uri)
            //进行模糊匹配
            var imgPath = realPath
            if (imgPath != null) {
                // Above API 28 the path is a relative directory such as Pictures/Screenshots/,
                // which contains Screenshots and matches; older levels give the absolute DATA
                // path.
                KEYWORDS.forEach {
                    if (imgPath.contains(it)) {
                        callback?.invoke(uri)
                        return
                    }
                }
            }
        }


        /**
         * Returns null for URIs that are neither document, content nor file URIs; MediaStore row
         * URIs from onChange take the content branch.
         */
        private fun getRealPath(context: Context, fileUri: Uri): String? {
            var realPath: String? = null
            // 1、document类型的uri，获取其id进行解析
            if (DocumentsContract.isDocumentUri(context, fileUri)) {
                val docId = DocumentsContract.getDocumentId(fileUri)
                // For a document id such as image:42, split[0] picks the collection and split[1]
                // is the row id bound to _id=?.
                val split = docId.split(":").toTypedArray()
                val type = split[0]
                // Types other than image, video or audio fall back to the generic external files
                // collection.
                var contentUri: Uri = MediaStore.Files.getContentUri("external")
                when (type) {
                    "image" -> contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    "video" -> contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    "audio" -> contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
                realPath = getDataColumn(context, contentUri, "_id=?", arrayOf(split[1]))
            }
            // 2、content类型的uri，直接解析
            else if ("content".equals(fileUri.scheme, ignoreCase = true)) {
                realPath = getDataColumn(context, fileUri, null, null)
            } else if ("file".equals(fileUri.scheme, ignoreCase = true)) {
                realPath = fileUri.path
            }
            return realPath
        }

        /**
         * 执行query操作
         */
        private fun getDataColumn(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
            // Above API 28 only RELATIVE_PATH is returned, which is the directory without the file
            // name; earlier levels return the absolute DATA path.
            val column = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) MediaStore.MediaColumns.RELATIVE_PATH else MediaStore.Images.Media.DATA
            val projection = arrayOf(column)
            // use closes the cursor even when returning from inside the block; an empty result
            // yields null.
            context.contentResolver.query(uri, projection, selection, selectionArgs, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(column))
                }
            }
            return null
        }

    }

    /**
     * Matching is a case-sensitive substring search, hence the several casing and separator
     * variants.
     */
    private val KEYWORDS = listOf<String>(
            "ScreenShots", "Screenshots", "screenshots", "screenshot", "screen_shot", "screen-shot", "screen shot", "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap", "screen-cap", "screen cap", "截屏")


    /**
     * Created and started on first access, which is the first registerObserver call.
     */
    private val handlerThread: HandlerThread by lazy {
        HandlerThread(TAG).apply { start() }
    }
}
