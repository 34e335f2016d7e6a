/*
 * Links one PdfViewHolder to a document viewer's load callbacks. When the viewer reports its view,
 * the listener hides the empty layout, keeps the view and calls fetchPdf. fetchPdf downloads the
 * holder's URL to a File through Glide and gives it to the holder's fragment to open. Failures
 * from Glide or from the viewer show a retry button on the empty layout. A retry refetches with a
 * timestamp signature, so Glide treats it as a new request instead of reusing its cached result.
 * Page changes are passed to the adapter's listener.
 */
package com.branoro.activity

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.drarezo.log.MLog
import com.drarezo.viewer.DocumentLoadListener
import com.drarezo.widget.McEmptyLayout
import com.branoro.activity.PdfListAdapter.PdfViewHolder
import com.branoro.ccs.R
import com.branoro.glide.FileTarget
import java.io.File

class PdfViewHolderDocumentListener(private val holder: PdfViewHolder) :
    DocumentLoadListener {

    /**
     * Set once the viewer's view exists; until then onError shows nothing.
     */
    var documentView: View? = null

    override fun onProgressChanged(progress: Int) {
    }


    override fun onDocumentLoaded(pageCount: Int) {
    }

    override fun onDocumentViewCreated(view: View) {
        // Turns off the fragment's options menu for this page.
        holder.getFragment().setHasOptionsMenu(false)
        (view as ViewGroup).requestDisallowInterceptTouchEvent(true)
        McEmptyLayout.bindTarget(view).visibility = View.GONE
        documentView = view
        fetchPdf(view)
    }

    /**
     * With the default timestamp of 0 no signature is added, so Glide keys the request by URL
     * alone. Any positive value, such as the current time on retry, gives a distinct cache key.
     */
    fun fetchPdf(view: View, timestamp: Long = 0) {
        holder.getFragment().showLoading()
        val requestBuilder: RequestBuilder<File> = Glide.with(view)
            .asFile()
        if (timestamp > 0L) {
            requestBuilder.signature(ObjectKey(timestamp))
        }
        // The URL is taken from the adapter's urls at the holder's current adapter position.
        val pos = holder.getAdapterPosition()
        val url = holder.adapter.urls.get(pos)
        requestBuilder
            .load(url)
            .addListener(object : RequestListener<File> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<File>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // A Glide failure goes through onError with no file, which shows the retry
                    // button. Returning false lets the target still get onLoadFailed, which hides
                    // the loading state.
                    onError(null, null, e)
                    return false
                }

                override fun onResourceReady(
                    resource: File?, model: Any?, target: Target<File>?,
                    dataSource: DataSource?, isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide deliver the file to the target below.
                    return false
                }
            })
            .into(object : FileTarget<View?>(view) {
                override fun onResourceReady(file: File, transition: Transition<in File>?) {
                    // Loading was shown at the start of fetchPdf; this listener hides it only in
                    // onLoadFailed.
                    holder.getFragment().open(file)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    holder.getFragment().hideLoading()
                }
            })
    }

    override fun onPageChange(page: Int, pageCount: Int) {
        // Ignored when the adapter has no page-change listener.
        holder.adapter.mOnPageChangeListener?.onPageChange(page, pageCount)
    }

    override fun onError(file: File?, msg: String?, e: Throwable?) {
        MLog.e("PdfPagerActivity load pdf error:" + e?.message)
        // Deletes the file the viewer reports as failing; Glide failures pass null, so nothing is
        // deleted.
        file?.delete()
        documentView?.let {
            val emptyLayout = McEmptyLayout.bindTarget(it)
            emptyLayout.setState(1)
            emptyLayout.showButton(true)
            emptyLayout.setButtonText(R.string.p_session_click_to_retry)
            // A retry hides the empty layout and refetches with the current time as signature,
            // bypassing the cached download.
            emptyLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // documentView is read at click time.
                    val view: View = documentView ?: throw NullPointerException()
                    emptyLayout.visibility = View.GONE
                    fetchPdf(view, System.currentTimeMillis())
                }
            })
            emptyLayout.visibility = View.VISIBLE
        }
    }

    override fun onWrongPassword() {
    }

}
