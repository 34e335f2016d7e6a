package com.drarezo.decorate

import android.app.Activity
import com.branoro.commonui.type.From
import com.branoro.commonui.util.WebHelper
import com.branoro.commonui.util.WebType

/**
 * Opens a link in the web container: a module link (one with mc_widget_identifier) as that
 * module, a web address as a page with the title. Anything else, or no activity, opens nothing.
 */
fun toWeb(link: String?, activity: Activity?, needLogin: Boolean, title: String?) {
    if (activity == null) return
    when (WebHelper.getWebType(link)) {
        WebType.H5 -> WebHelper.intent(activity)
                .identifier(WebHelper.getIdentifierByUrl(link))
                .content(link)
                .title(title)
                .isNeedLogin(needLogin)
                .from(From.MAIN)
                .start()
        WebType.WEB -> WebHelper.intent(activity)
                .url(link)
                .title(title)
                .isNeedLogin(needLogin)
                .from(From.WEB)
                .start()
        else -> Unit
    }
}
