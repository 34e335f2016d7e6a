/*
 * Test screen for a data-erase flow run through the MamSdk REST client. A query button loads
 * waiting batches, and two more buttons report the erase of the stored batch as complete or
 * failed. The batch id is shared state: loadTask writes it, and clearSuccess and clearFail send
 * whatever it holds, which stays null until a load returns data. Every request runs on the io
 * scheduler, is tied to the activity lifecycle through bindToLifecycle and delivers its result on
 * the main thread.
 */
package com.drarezo.dev

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.drarezo.http.result.Result
import com.drarezo.http.rx.McObserver
import com.drarezo.mam.MamSdk
import com.drarezo.muc.api.MucSdk
import com.drarezo.util.ToastUtils
import com.branoro.activity.McBaseActivity
import com.branoro.ccs.R
import com.branoro.map.sdk.rest.result.DataEraseInfo
import com.branoro.map.sdk.rest.result.MapObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TestDataEraseActivity : McBaseActivity() {

    /**
     * Id of the first batch from the last successful load; null before any load or when the loaded
     * list is empty.
     */
    var tasksId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dev_test_data_erase)
        //加载批次
        findViewById<Button>(com.branoro.connect.R.id.queryBtn).setOnClickListener { loadTask() }
        //擦除成功
        findViewById<Button>(com.branoro.connect.R.id.okBtn).setOnClickListener { clearSuccess() }
        //擦除失败
        findViewById<Button>(com.branoro.connect.R.id.failBtn).setOnClickListener { clearFail() }
    }

    fun loadTask() {
        // Queries with a fixed argument string and the app key; both the message and the error
        // text go to the same result view.
        MamSdk.restClient()
            .waitingExecute("HP 8214", MucSdk.appKey())
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : MapObserver<Result<List<DataEraseInfo>>>(){
                override fun onSuccess(it: Result<List<DataEraseInfo>>?) {
                    findViewById<TextView>(com.branoro.connect.R.id.resultTv).text = it?.msg
                    // Only the first entry's id is kept, so a successful load with an empty or
                    // missing list clears an earlier id.
                    tasksId = it?.data?.firstOrNull()?.id
                }
                override fun onFailed(throwable: Throwable?) {
                    findViewById<TextView>(com.branoro.connect.R.id.resultTv).text = throwable?.message
                }
            })
    }

    fun clearSuccess() {
        // Sends the current tasksId as is, even when it is null because no batch was loaded.
        MamSdk.restClient()
            .dataEraseComplete(tasksId)
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : McObserver<Result<*>>(context) {
                override fun onSuccess(result: Result<*>) {
                    ToastUtils.showShort(
                        appContext,
                        "擦除成功"
                    )
                }

                override fun onFailed(e: Throwable) {
                    ToastUtils.showShort(appContext, e.message)
                }

                // Empty override: this observer adds no reporting of its own beyond the toast in
                // onFailed.
                override fun report(context: Context, e: Throwable) {
                }
            })
    }

    fun clearFail() {
        // Reports the erase as failed for the stored batch id with a fixed reason text.
        MamSdk.restClient()
            .dataEraseError(tasksId, "测试失败")
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : McObserver<Result<*>>(context) {
                override fun onSuccess(result: Result<*>) {
                    ToastUtils.showShort(
                        appContext,
                        "擦除失败"
                    )
                }

                override fun onFailed(e: Throwable) {
                    ToastUtils.showShort(appContext, e.message)
                }

                // Empty override, as in clearSuccess.
                override fun report(context: Context, e: Throwable) {
                }
            })
    }

}
