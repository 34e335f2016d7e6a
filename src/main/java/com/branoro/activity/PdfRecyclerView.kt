/*
 * Is a RecyclerView that holds back from intercepting touches in some cases, leaving the gesture
 * to its children. It holds back while a second finger is down, when the adapter has exactly one
 * item, or when the PDF view in the first visible item can still scroll the way the finger moves.
 * isLock is raised on ACTION_POINTER_DOWN and cleared on ACTION_UP, in both dispatch and
 * intercept. A GestureDetector turns each scroll step into a check of whether that child can
 * scroll.
 */
package com.branoro.activity

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.branoro.ccs.R

class PdfRecyclerView : RecyclerView {
    constructor (context: Context) : this(context, null)
    constructor (context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor (context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * True from a second pointer going down until the final ACTION_UP, so pinch gestures stay with
     * the child.
     */
    var isLock = false
    private val mGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            return childViewCanScroll(distanceY)
        }
    })

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        when (e?.actionMasked) {
            MotionEvent.ACTION_POINTER_DOWN -> {
                isLock = true
            }
            MotionEvent.ACTION_UP -> {
                isLock = false
            }
        }
        // Every event that reaches interception is fed to the detector; during moves its result is
        // the onScroll value, meaning the child can scroll.
        val isScroll = mGestureDetector.onTouchEvent(e!!)
        return if (isLock || adapter?.itemCount == 1 || isScroll) {
            //please see dispatchTouchEvent function
            false
        } else
            super.onInterceptTouchEvent(e)
    }

    /**
     * dispatchTouchEvent runs for every event, even when a child has asked ancestors not to
     * intercept, so isLock stays current there too.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.actionMasked) {
            MotionEvent.ACTION_POINTER_DOWN -> {
                isLock = true
            }
            MotionEvent.ACTION_UP -> {
                isLock = false
            }
        }
        return super.dispatchTouchEvent(ev)
    }


    // 判断子View是否要滚动，如果可以滚动，则RecyclerView不处理该滚动事件，交由子View自己处理
    private fun childViewCanScroll(distanceY: Float): Boolean {
        // distanceY is the previous Y minus the current Y, and it is truncated to an Int before
        // asking the child. Example: a 12.7 px upward drag asks canScrollVertically(12). A missing
        // item, a missing viewer_pdf_view or a non-linear layout manager all yield true, so the
        // list does not intercept.
        return if (layoutManager is LinearLayoutManager) {
            val manager = layoutManager as LinearLayoutManager
            val first = manager.findFirstVisibleItemPosition()
            val childView = manager.findViewByPosition(first)
            childView?.findViewById<View?>(R.id.viewer_pdf_view)?.canScrollVertically(distanceY.toInt())
                ?: true
        } else {
            true
        }
    }
}
