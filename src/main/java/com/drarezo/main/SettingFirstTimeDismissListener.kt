/*
 * Dialog button listener that only dismisses the dialog; it is one shared stateless object.
 */
package com.drarezo.main

import android.content.DialogInterface

internal object SettingFirstTimeDismissListener:DialogInterface.OnClickListener{
    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
    }
}
