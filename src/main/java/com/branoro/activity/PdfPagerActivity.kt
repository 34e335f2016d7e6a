/*
 * Shows a vertical list of PDFs whose URLs and titles arrive as intent string-array extras, and
 * can save every PDF as pictures. onCreate wires the adapter, a scroll listener and a data
 * observer, then calls the overridable fetchData, which fills the arrays and the adapter. While
 * scrolling, the toolbar shows "position/total" and a label shows the matching title. A "forward"
 * extra adds a text action to the toolbar that calls saveBillToGallery. That method starts one
 * PdfToPicUtil conversion per URL, and resultCallback tallies the replies in count, while saveId
 * makes replies from an abandoned round get dropped.
 */
package com.branoro.activity

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.TypedValue
import android.view.Menu
import android.view.View
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.drarezo.base.annotation.McAspect
import com.drarezo.util.ToastUtils
import com.branoro.ccs.R
import com.branoro.utils.PdfToPicUtil
import com.branoro.utils.SavePdfCallBack
import kotlinx.android.synthetic.main.p_session_activity_pdf_pager.*
import java.util.concurrent.TimeUnit

open class PdfPagerActivity : McBaseActivity(), SavePdfCallBack {
    /**
     * Assigned in onCreate before fetchData uses it; reading it earlier throws.
     */
    protected lateinit var mAdapter: PdfListAdapter
    /**
     * Kept so the data observer can call onScrolled directly to refresh the titles after a data
     * change.
     */
    private var mOnScrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Becomes true only when a non-empty "title" extra restyles the toolbar title.
     */
    private var isNewShowPdf = false
    
    companion object {
        /**
         * Extra keys that fetchData reads.
         */
        const val TITLE_ARRAY = "titleArray"
        const val URL_ARRAY = "urlArray"
    }
    // 账单标题
    protected var titleArray: Array<String>? = null
    // 拼接pdf账单
    protected var urlArray: Array<String>? = null

    /**
     * SRC_IN keeps the icon's shape (its alpha) but paints it in ccs_title_black.
     */
    override fun getNavigationIconDrawable(): Drawable {
        val drawable = super.getNavigationIconDrawable()
        drawable.colorFilter =
            PorterDuffColorFilter(resources.getColor(R.color.ccs_title_black), PorterDuff.Mode.SRC_IN)
        return drawable
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        //显示分享urlArray
        if (intent != null && intent.hasExtra("forward")) {
            // The "forward" extra is both the trigger for the save action and its label text.
            val bill = intent.getStringExtra("forward")
            val titleTextView = navigationButton
            // The "title" extra only restyles the toolbar title: 17sp, bold, in
            // setting_face_protocol_color.
            if (intent.hasExtra("title")) {
                val title = intent.getStringExtra("title")
                if (!TextUtils.isEmpty(title)) {
                    isNewShowPdf = true
                    val toolbarLayout = toolbar
                    val toolbarTitle = toolbarLayout?.findViewById<TextView>(toolbarTitleId)
                    toolbarTitle?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17F)
                    toolbarTitle?.text = title
                    toolbarTitle?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    toolbarTitle?.setTextColor(resources.getColor(R.color.setting_face_protocol_color))
                }
            }
            // An empty "forward" value or a null menu falls back to the superclass menu.
            if (!TextUtils.isEmpty(bill) && menu != null) {
                return getActionBarLayout(menu, bill)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    @McAspect
    fun getActionBarLayout(menu: Menu, forward: String): Boolean {
        // Repeats the empty check because this public method can be called directly.
        if (TextUtils.isEmpty(forward)) {
            return super.onCreateOptionsMenu(menu)
        } else {
            // Replaces the first inflated item's view with a TextView, so the text is shown
            // instead of an icon; the right padding is 40 px.
            menuInflater.inflate(R.menu.busi_customers_list, menu)
            val menuItem = menu.getItem(0)
            val tv = TextView(this)
            tv.setTextColor(resources.getColor(R.color.setting_face_protocol_color))
            tv.text = forward
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            menuItem.setActionView(tv)
            tv.setPadding(0, 0, 40, 0)
            // throttleFirst ignores taps within one second of an accepted tap, so quick double
            // taps start one save. bindToLifecycle ties the subscription to this activity's
            // lifecycle.
            RxView.clicks(tv).throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe { saveBillToGallery() }
        }
        return true
    }
    /**
     * Number of conversion replies received in the current save round; reset at start, on failure
     * and on success.
     */
    protected var count = 0
    // Identifies the current save; results from an earlier save are dropped.
    private var saveId = 0
    /***
     * 将pdf存到相册
     * **/
    open fun saveBillToGallery() {
        // Bumping saveId and capturing it means a reply counts only if no newer round or failure
        // has changed saveId since. Example: round 1 has id 1; its first reply is empty, so
        // resultCallback raises saveId to 2 and the later id-1 replies are ignored.
        showLoading()
        saveId += 1
        count = 0
        val id = saveId
        val callBack = object : SavePdfCallBack {
            override fun resultCallback(result: MutableList<String>?) {
                if (id == saveId) this@PdfPagerActivity.resultCallback(result)
            }
        }
        // Requires fetchData to have set urlArray. With N URLs, N conversions start, and each one
        // is expected to reply once.
        urlArray!!.forEach {
            // 将pdf转为pic存入相册
            PdfToPicUtil.pdfToPic2(it, this, callBack)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.p_session_activity_pdf_pager)
        val layoutManager = LinearLayoutManager(this)
        mAdapter = PdfListAdapter(this)
        recycle_view.adapter = mAdapter
        recycle_view.layoutManager = layoutManager
        mOnScrollListener = object : RecyclerView.OnScrollListener() {
            private var currentPosition: Int = -1
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                notifyTitle()
            }
            private fun notifyTitle() {
                // Uses the last visible item. Example: with 3 URLs and index 1 last visible, the
                // toolbar shows "2/3".
                val n = layoutManager.findLastVisibleItemPosition()
                // The bound is titleArray's size, so with no title array nothing here updates.
                if (n > -1 && n != currentPosition && n < (titleArray?.size ?: 0)) {
                    setToolbarTitle("${n + 1}/${urlArray!!.size}")
                    // A title is shown only when both arrays have the same length; otherwise the
                    // text is null.
                    document_title.text = if (titleArray != null && titleArray!!.size == urlArray!!.size) titleArray!![n] else null
                    // The check is "!= false", so both null text and empty text hide the label.
                    document_title.visibility = if (document_title.text?.isEmpty() != false) View.GONE else View.VISIBLE
                }
            }
        }
        recycle_view.addOnScrollListener(mOnScrollListener ?: throw NullPointerException())
        mAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // At the top no scroll event would fire, so onScrolled is called by hand. Otherwise
            // scrolling to 0 makes RecyclerView report onScrolled itself.
            override fun onChanged() {
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    mOnScrollListener?.onScrolled(recycle_view, 0, 0)
                } else {
                    layoutManager.scrollToPosition(0)
                }
            }
        })
        fetchData()
    }
    open fun fetchData() {
        // Either extra may be absent, in which case the array stays null; the adapter gets
        // urlArray as it is.
        val array = intent.getStringArrayExtra(TITLE_ARRAY)
        titleArray = array
        val urlArray1 = intent.getStringArrayExtra(URL_ARRAY)
        urlArray = urlArray1
        mAdapter.setData(urlArray)
    }
    /**
     * An empty result ends the round: count resets and saveId is bumped so the round's other
     * replies are dropped, then the dialog hides and a failure toast shows. Success needs count to
     * reach urlArray's size with a non-empty last result. Example: with 3 URLs, replies take count
     * to 1, 2, 3, and on 3 the success toast shows and count returns to 0.
     */
    override fun resultCallback(result: MutableList<String>?) {
        count += 1
        if (result!!.isEmpty()) {
            count = 0
            saveId += 1
            hideTipsDialog()
            ToastUtils.showShort(this,"保存失败")
        }
        //所有的pdf保存均成功
        if (count == urlArray!!.size && !result.isEmpty()) {
            hideTipsDialog()
            count = 0
            ToastUtils.showShort(this,"保存成功")
        }
    }
}
