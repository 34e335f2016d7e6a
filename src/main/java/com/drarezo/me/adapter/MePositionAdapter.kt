/*
 * List adapter that fills each organization-user row with the department path and the position
 * joined by an underscore. It then aligns the text right when it fits on one line and left when it
 * wraps.
 */
package com.drarezo.me.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.branoro.ccs.R
import com.branoro.model.OrganizationUser
import me.codeboy.android.aligntextview.AlignTextView

const val layoutId = R.layout.item_me_position

class MePositionAdapter(data: List<OrganizationUser>?) :BaseQuickAdapter<OrganizationUser, BaseViewHolder>(layoutId, data) {
    override fun convert(helper: BaseViewHolder?, item: OrganizationUser?) {
        // A null holder, view or item leaves the row untouched; the view id comes from a different
        // R class than the layout.
        helper?.itemView?.findViewById<AlignTextView>(com.branoro.connect.R.id.my_info_position)?.apply {
           item?.apply {
            // For example, department path Sales/East and position Manager give
            // Sales/East_Manager.
            val text=departmentPathName+"_"+positionname
            setText(text)
            // lineCount is read once the new text has been laid out; one line aligns right, wrapped
            // text aligns left.
            post {
                val count = lineCount
                if(count<=1){
                    setAlign(AlignTextView.Align.ALIGN_RIGHT)
                }else{
                    setAlign(AlignTextView.Align.ALIGN_LEFT)
                }
            }
           }

        }
    }

}
