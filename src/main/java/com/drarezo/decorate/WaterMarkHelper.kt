package com.drarezo.decorate

import android.content.Context
import com.branoro.bean.ConfigBean

/**
 * Watermark texts: who is looking, so that a screenshot or saved copy can be traced.
 */

/** Text drawn over saved images: the user name of the last login, or null when there is none. */
fun getImageWaterMark(): String? =
        ConfigBean.getInstance().get("sys_last_login_page_username")?.takeIf { it.isNotBlank() }

/** Text laid over a previewed document: the user's name and id, or null when both are empty. */
@Suppress("UNUSED_PARAMETER")
fun getWaterMarkDocument(context: Context, uid: String?, name: String?): String? =
        listOfNotNull(name, uid).filter { it.isNotBlank() }.joinToString(" ").ifEmpty { null }
