/*
 * Handles each poll result for the QR code page. A paid order ("201") opens the result page once.
 * A pending order ("8") switches the status area to the in-progress look. Any other status changes
 * nothing.
 */
package com.minevio.pay.activity;

import com.minevio.pay.bean.OrderBena;
import com.minevio.pay.lib.Resourcemap;
import com.minevio.pay.thread.UINotifyListener;

import java.util.Date;

/**
 * 订单查询结果回调
 */
final class OrderQueryListener extends UINotifyListener {
		
		private QrcodeActivity activity;

		OrderQueryListener(QrcodeActivity activity){
			this.activity = activity;
		}
		
		@Override
		public final void onError(Object error) {
			super.onError(error);
		}

		@Override
		public final void onPostExecute() {
			super.onPostExecute();
		}

		@Override
		public final void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public final void onSucceed(Object result) {
			OrderBena result_order = (OrderBena) result;
			super.onSucceed(result_order);
			if(result_order!=null){
				// waiting is cleared before navigating, so a later success from an overlapping
				// query fails this check and is ignored.
				if(result_order.getStatus().equals("201") && activity.waiting==true){//成功支付 返回交易成功的信息
					activity.waiting = false;
					// Copies display fields from the order the page was opened with onto the query
					// result before passing it to the result page.
					result_order.setService(activity.order.getService());
					result_order.setTradeName(activity.order.getTradeName());
					result_order.setCashierName(activity.order.getCashierName());
					// The trade time is the device's current time in epoch milliseconds, written
					// as a decimal string, not a time taken from the query result.
					result_order.setTradeTime(String.valueOf(new Date().getTime()));
					result_order.setPay_logo(activity.order.getPay_logo());
					result_order.setBankType(activity.order.getBankType());
					
					PayResultActivity.startActivity(result_order,activity);
			    	activity.finish();
			    }else if(result_order.getStatus().equals("8")){//正在支付中
			    	activity.stateInfo.setText(Resourcemap.getString_pay_zfb_scan_state_info());
			    	activity.stateIcon.setImageResource(Resourcemap.getDrawable_n_right_select());
			    	activity.stateLayout.setBackgroundResource(Resourcemap.getDrawable_n_code_green_bg());
			    }
			}
		}
	}
