/*
 * Runs on the UI thread when polling ends. It reports the timeout, shows a dialog that Back cannot
 * close, then posts the activity's exit runnable.
 */
package com.minevio.pay.activity;

import com.minevio.pay.handle.PayHandlerManager;
import com.minevio.pay.lib.Resourcemap;
import com.minevio.pay.utils.DialogHelper;
import com.minevio.pay.utils.DialogInfoSdk;

final class TimeoutDialogRunnable implements Runnable{
		private OrderPollTimer timer;

		TimeoutDialogRunnable(OrderPollTimer timer){
			this.timer = timer;
		}

		@Override
		public final void run() {
			PayHandlerManager.notifyMessage(0, 0, 1);//超时
			//弹出支付超时提示
			timer.activity.timeoutDialog = new DialogInfoSdk(timer.activity, timer.activity.getResources().getString(Resourcemap.getById_title_prompt()), "支付请求已超时，请重新生成二维码!", "确定",6, null);   										
			DialogHelper.resize(timer.activity, timer.activity.timeoutDialog);
			timer.activity.timeoutDialog.setOnKeyListener(new BackKeyListener());
			timer.activity.timeoutDialog.show(); 
			timer.activity.mHandler.post(timer.activity.exitRunnable);
		}
	}
