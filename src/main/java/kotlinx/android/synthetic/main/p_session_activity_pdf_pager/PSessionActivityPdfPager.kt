/*
 * The views of layout p_session_activity_pdf_pager as the Kotlin Android extensions plugin would
 * offer them to an activity (the plugin is not in this build).
 */
package kotlinx.android.synthetic.main.p_session_activity_pdf_pager

import android.app.Activity
import android.widget.TextView
import com.branoro.activity.PdfRecyclerView
import com.branoro.ccs.R

val Activity.recycle_view: PdfRecyclerView
    get() = findViewById<PdfRecyclerView>(R.id.recycle_view)!!

val Activity.document_title: TextView
    get() = findViewById<TextView>(R.id.document_title)!!
