/*
 * Countdown that queries the current order every 2 s for 2 min (about 60 polls), then posts the
 * timeout dialog to the UI thread.
 */
package com.minevio.pay.activity;

import android.os.CountDownTimer;

import com.minevio.pay.service.OrderService;

	/**
	 * 间隔2s定时轮询订单状态
	 */
	final class OrderPollTimer extends CountDownTimer {
		
		QrcodeActivity activity;
		
		public OrderPollTimer(QrcodeActivity activity){
			super(2 * 60 * 1000, 2 * 1000);
			this.activity = activity;
		}

		@Override
		public final void onFinish() {
			//支付超时
			activity.runOnUiThread(new TimeoutDialogRunnable(this));
			
		}

		@Override
		public final void onTick(long arg0) {
			// Each tick starts a new query without waiting for the previous one, so the activity's
			// waiting flag is what keeps overlapping success results from opening the result page
			// twice.
			if(activity.order!=null){
				OrderService.getInstance().queryOrder(activity.order.getTokenId(), activity.order.getMchId(), new OrderQueryListener(activity));
			}
		}
	}
