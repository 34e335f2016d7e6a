/*
 * Shows a document inside the fragment by handing it to the TBS file reader, which draws into a
 * full-size container built in onCreatedDocumentView. Every open overload ends in the File,
 * password, ext variant. When the file name lacks the wanted extension, a background HandlerThread
 * copies it into the cache under a suffixed name, and the open is retried on the main thread. The
 * copy thread is started in onCreate and quit in onDestroy. A layout listener looks for the
 * reader's bottom bar to hide it, and the container intercepts double taps.
 */
package com.drarezo.viewer

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import android.widget.TextView

import com.drarezo.util.FileProvider7
import com.drarezo.util.FileUtils
import com.tencent.tbs.reader.ITbsReaderCallback
import com.tencent.tbs.reader.TbsFileInterfaceImpl

import java.io.File

class TbsFileReaderFragment : DocumentFragment() {
    var mReaderContainer: FrameLayout?=null
    private val mCopyFileJob = CopyFileJob()
    /**
     * Set only once a file with the matching suffix reaches the reader; getExtIntent and
     * onCreateOptionsMenu both read it.
     */
    private var mCurrentFile:File?=null

    /**
     * Builds a view intent for mCurrentFile, with the MIME type taken from its extension and the
     * Uri from FileProvider7.
     */
    override fun getExtIntent(): Intent? {
        val intent= Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setDataAndType(FileProvider7.getUriForFile(context, mCurrentFile), MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtension(mCurrentFile)))
        return intent
    }

    override fun open(file: File) {
        open(file,null,null)
    }

    override fun open(path: String) {
        open(path,null,null)
    }

    override fun open(file: File, password: String?) {
        open(file,password,null)
    }

    override fun open(path: String, password: String?) {
        open(path,password,null)
    }

    override fun open(file: File, password: String?, ext: String?) {
        // Returns quietly when the fragment is not attached, since context!! below would throw.
        if(!isAdded){
            return
        }
        // An explicit ext takes precedence. For example, a file named "report" with ext "pdf"
        // gives fileExt "pdf".
        var fileExt=ext?: FileUtils.getFileExtension(file)
        var suffixedFile=file
        // "report" does not end with ".pdf", so it is copied to cacheDir/report.pdf, and this
        // method is entered again with that file, which then passes this check.
        if(!file.name.endsWith(".$fileExt")){
            //文件名没有对应后缀时，复制一份带后缀的文件到cache再打开
            suffixedFile= File(context!!.cacheDir, file.name + ".$fileExt")
            showLoading()
            // execute first drops any copy still waiting in the queue; the callback runs on the
            // main thread.
            mCopyFileJob.execute(file,suffixedFile,callback={
                hideLoading()
                open(suffixedFile,password,ext)
            })
            return
        }
        mCurrentFile=suffixedFile
        // Rebuilds the menu now that mCurrentFile is non-null.
        activity?.invalidateOptionsMenu()
        // Extensions the reader cannot open are reported through onError with
        // FileNotSupportException.
        if(TbsFileInterfaceImpl.canOpenFile(fileExt)){
            TbsFileInterfaceImpl.getInstance().openFileReader(context!!, Bundle().apply {
                putInt("windowType", TbsFileInterfaceImpl.FILE_READER_WINDOW_TYPE_VIEW)
                putString("fileExt", fileExt)
                putString("filePath", suffixedFile.path)
                putBoolean("file_reader_top_bar_hide", true)
            }, ITbsReaderCallback { actionType, workDir, arg3 -> Log.i("TbsFileReader","actionType=$actionType")
            },mReaderContainer)
            // Success is reported right after openFileReader returns, with 0 as its argument.
            mDocumentLoadListener?.onDocumentLoaded(0)
        }else{
           mDocumentLoadListener?.onError(file,"Not support file",FileNotSupportException(fileExt))
        }
    }

    override fun open(path: String, password: String?, ext: String?) {
        open(File(path),password, ext)
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onCreatedDocumentView(container: ViewGroup): View {
        val context = container.context
        // This local name shadows the parameter; the new ReaderContainer, not the passed
        // ViewGroup, is stored and returned.
        val container=ReaderContainer(context).apply {
            layoutParams = ViewGroup.LayoutParams(-1, -1)
            viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    // runCatching swallows failures such as the casts in findAndHideBottomBar. The
                    // listener is removed only when that call returns true, so otherwise it runs
                    // again on every layout pass.
                    kotlin.runCatching {
                        if(findAndHideBottomBar(mReaderContainer!!)){
                            viewTreeObserver.removeOnGlobalLayoutListener (this)
                            return@runCatching
                        }
                    }
                }
            })
        }
        mReaderContainer=container
        return container
    }

    override fun onDestroy() {
        mCopyFileJob.quit()
        super.onDestroy()
    }

    /**
     * The menu is built only after a file has been opened.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        if(mCurrentFile!=null){
            super.onCreateOptionsMenu(menu, inflater)
        }
    }

    /**
     * Walks the view tree depth first. On a TextView containing the marker text, it hides that
     * view's parent and grandparent.
     */
    fun findAndHideBottomBar(view: View):Boolean{
        if(view is ViewGroup){
            for(i in 0 until view.childCount){
                findAndHideBottomBar(view.getChildAt(i))
            }
        }else if(view is TextView && view.text.toString().contains("QQ浏览器")){
            // Expects the bar to sit two levels above the text; a parent that is not a View makes
            // the cast throw.
            val barView = view.parent.parent as View
            barView.visibility=View.GONE
            barView.alpha=0f
            (view.parent as View).visibility=View.GONE
            return true
        }
        return false
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skips start() when the thread is already running, since starting a thread twice throws.
        if(!mCopyFileJob.isAlive){
            mCopyFileJob.start()
        }
    }

    inner class CopyFileJob:HandlerThread("CopyFileJob"){
        /**
         * Stays null until the looper is ready. A job executed earlier is only kept in mRunnable
         * and is posted from onLooperPrepared.
         */
        private var mHandler:Handler?=null
        var mRunnable:Runnable?=null
        var mainHandler=Handler(Looper.getMainLooper())
        override fun onLooperPrepared() {
            mHandler= Handler(looper)
            if(mRunnable!=null){
                mHandler!!.post(mRunnable!!)
            }
        }

        fun execute(src: File, des: File, callback: ()->Unit){
            cancel()
            val runnable = object : Runnable {
                override fun run() {
                    FileUtils.copyFile(src,des, FileUtils.OnReplaceListener { false })
                    mainHandler.post(object :Runnable{
                        override fun run() {
                            callback()
                        }
                    })
                    // Clears mRunnable only if no newer job has replaced it meanwhile.
                    if(mRunnable===this){
                        mRunnable=null
                    }
                }
            }
            mRunnable=runnable
            mHandler?.post(runnable)
        }
        /**
         * Removes only a job that has not started yet; a copy already running still finishes and
         * posts its callback.
         */
        fun cancel(){
            mRunnable?.let { mHandler?.removeCallbacks(it) }
        }
    }
    inner class ReaderContainer(context: Context) : FrameLayout(context){
        /**
         * The detector reports true for double-tap events, so those gestures are intercepted here
         * instead of reaching the reader's views.
         */
        private val mDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent?): Boolean {
                return true
            }
        })

        override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
            return mDetector.onTouchEvent(ev)
        }
        override fun onTouchEvent(event: MotionEvent?): Boolean {
            return mDetector.onTouchEvent(event)
        }
    }

}
