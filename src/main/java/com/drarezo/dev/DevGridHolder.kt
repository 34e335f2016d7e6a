/*
 * Wraps one RecyclerView row and looks up its text view once at creation, so later binding can
 * reuse it.
 */
package com.drarezo.dev

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.branoro.ccs.R

class DevGridHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var textView: TextView? = null

    init {
        textView = itemView.findViewById(R.id.textview)
    }
}
