/* Stand-in for the SpannableUtils helper of an outside Android utility library (not served):
   builds a text from pieces with spans, and clickable coloured link spans. Called members only. */
package com.tgnet.footchat.base.androidUtils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

object SpannableUtils {

    interface FinalOnClickListener {
        fun onClick()
        fun onColor(): Int
    }

    /** A span that runs the listener on a tap and colours its text; makes the view's links tappable. */
    fun styleClick(textView: TextView, listener: FinalOnClickListener): Any {
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = android.graphics.Color.TRANSPARENT
        return object : ClickableSpan() {
            override fun onClick(widget: View) = listener.onClick()

            override fun updateDrawState(ds: TextPaint) {
                ds.color = listener.onColor()
                ds.isUnderlineText = false
            }
        }
    }

    class Builder {
        private val text = SpannableStringBuilder()

        fun setText(piece: CharSequence?): Builder = setText(piece, null)

        /** Appends the piece with the span over it (none when null). */
        fun setText(piece: CharSequence?, span: Any?): Builder {
            val start = text.length
            text.append(piece ?: "")
            if (span != null) text.setSpan(span, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return this
        }

        fun build(textView: TextView) {
            textView.text = text
        }
    }
}
