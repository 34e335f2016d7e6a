/*
 * Handles the server's data-erase result. A non-empty list stores the first entry's id under
 * DataErase in the default preferences, logs out and closes the activity; an empty or null list
 * does nothing.
 */
package com.drarezo.main

import android.content.Context
import android.preference.PreferenceManager
import com.drarezo.base.BaseActivity
import com.drarezo.http.result.Result
import com.drarezo.http.rx.McObserver
import com.branoro.commonui.CommonApplication
import com.branoro.map.sdk.event.LogoutEvent
import com.branoro.map.sdk.rest.result.DataEraseInfo
import org.greenrobot.eventbus.EventBus

class DataEraseObserver(private val activity: BaseActivity<*>, context: Context) : McObserver<Result<List<DataEraseInfo>>>(context){
    override fun onSuccess(result: Result<List<DataEraseInfo>>) {
        result.data?.let{
            if(it.isEmpty()){
                //数据不清理
            } else {
                // 数据被清理
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("DataErase",it[0].id).apply()
                activity.showLoading()
                // doFinally runs whether logout succeeds or fails, so the event, dialog hiding and
                // finish always follow; subscribe ignores both outcomes.
                CommonApplication.getApp().logout().doFinally {
                    EventBus.getDefault().post(LogoutEvent())
                    activity.hideTipsDialog()
                    activity.finish()
                }.subscribe({}, {})
            }
        }
    }

    /**
     * Failures and error reports are dropped silently.
     */
    override fun onFailed(error: Throwable?) = Unit

    override fun report(context: Context?, throwable: Throwable?) {
    }
}
