/*
 * Payment page that shows the order amount and a QR code built from the order, then polls the
 * order status until it is paid or times out. onCreate reads the serialized order, picks the title
 * and logo by service type, draws the code and starts an OrderPollTimer only if drawing succeeds.
 * The timer, the query listener and the timeout runnable update the page through its
 * package-visible fields. Polling stops in onStop and onDestroy and resumes in onRestart.
 */
package com.minevio.pay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.minevio.pay.MainApplication;
import com.minevio.pay.bean.OrderBena;
import com.minevio.pay.lib.Resourcemap;
import com.minevio.pay.qrcode.MaxCardManager;
import com.minevio.pay.service.OrderService;
import com.minevio.pay.utils.DialogHelper;
import com.minevio.pay.utils.DialogInfoSdk;
import com.minevio.pay.utils.MyPopupWindowUtils;

import java.text.NumberFormat;

/**
 * 二维码支付页面，展示二维码并轮询订单状态
 *
 */
public class QrcodeActivity extends Activity {
	
	private ImageView qrImage;
	private RelativeLayout layBack;
	
	OrderBena order;
	private TextView titleText;
	private TextView payInfoText;
	private RelativeLayout helpLayout;
	private OrderPollTimer pollTimer;
	ImageView stateIcon;
	TextView stateInfo;
	RelativeLayout titleBar;
	Handler mHandler;
	Runnable exitRunnable = new ExitRunnable(this);
	
	long retryDelay = 5;
	PopupWindow popupWindow;
	MyPopupWindowUtils popupUtils;
	RelativeLayout stateLayout;
	
	//支付超时提示框
	DialogInfoSdk timeoutDialog;
	private TextView moneyText;
	// 是否仍在等待支付结果，避免重复跳转结果页
	boolean waiting = true;
	// 二维码是否生成成功，成功后才会轮询
	private boolean qrReady;
	/**
	 * 拉二维码activity
	 * @param context
	 */
	public static void startActivity(OrderBena orderPay, Context context){
		// onCreate reads the order back with getSerializableExtra under the same "order" key, so
		// the two key strings must match.
		Intent intent = new Intent();
		intent.putExtra("order", orderPay);
		intent.setClass(context, QrcodeActivity.class);
		context.startActivity(intent);
	}
	protected View getViewById(int pargetId){
		return findViewById(pargetId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Resourcemap.getLayout_qrcode());
		// Later lines use order without a null check, so this page must be opened with the "order"
		// extra, as startActivity does.
		order = (OrderBena)this.getIntent().getSerializableExtra("order");
		popupUtils = new MyPopupWindowUtils(QrcodeActivity.this, null);
		mHandler = new Handler();
		moneyText = (TextView) getViewById(Resourcemap.getLayout_tv_money());
		qrImage = (ImageView) getViewById(Resourcemap.getLayout_img());
		stateInfo = (TextView) getViewById(Resourcemap.getLayout_wx_state_info());
		getViewById(Resourcemap.getLayout_tv_pay_info());
		getViewById(Resourcemap.getLayout_tv_pay_tel());
		
		// The amount is in cents. For example, "1250" / 100 = 12.5 is shown as "￥12.50"; the
		// default locale may add grouping separators to large amounts.
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMinimumFractionDigits(2);
		moneyText.setText("￥"+format.format(Double.parseDouble(order.getMoeny())/100));
		stateIcon = (ImageView) getViewById(Resourcemap.getLayout_iv_imgstate());
		layBack = (RelativeLayout) getViewById(Resourcemap.getLayout_lay_back());
		stateLayout = (RelativeLayout) getViewById(Resourcemap.getLayout_ll_state());
		
		titleText = (TextView) getViewById(Resourcemap.getLayout_pay_title());
		payInfoText = (TextView) getViewById(Resourcemap.getById_pay_tv_info());
		helpLayout = (RelativeLayout) getViewById(Resourcemap.getById_pay_help_ico());
		titleBar = (RelativeLayout) getViewById(Resourcemap.getById_pay_lay_titlebar());
		
		// The WeChat scan logo and layout texts are the default. QQ_SACN_TYPE and ZFB_SCAN_TYPE
		// swap in their own logo, title and state text and hide the pay info line.
		int resId0 = Resourcemap.getDrawable_wxscan_logo();
		if(order.getService().equals(MainApplication.QQ_SACN_TYPE)){
			stateInfo.setText(getResources().getString(Resourcemap.getString_pay_rcode_info()));
			resId0 = Resourcemap.getDrawable_qqscan_logo();
			titleText.setText(getResources().getString(Resourcemap.getById_pay_title_qq()));
			payInfoText.setVisibility(View.GONE);
		}else if(order.getService().equals(MainApplication.ZFB_SCAN_TYPE)){
			stateInfo.setText(getResources().getString(Resourcemap.getString_pay_zfb_rcode_info()));
			resId0 = Resourcemap.getDrawable_zfbscan_logo();
			titleText.setText(getResources().getString(Resourcemap.getById_pay_title_zfb()));
			payInfoText.setVisibility(View.GONE);
			
		}

		try {
			// The 430×430 bitmap encodes order.getUuId() with the chosen logo. If it throws a
			// WriterException, no timer starts and qrReady stays false.
			Bitmap qrBitmap_bac = MaxCardManager.getInstance().create2DCode(QrcodeActivity.this, order.getUuId(), 430, 430, resId0);
			qrImage.setImageBitmap(qrBitmap_bac);
			pollTimer = new OrderPollTimer(QrcodeActivity.this);
			pollTimer.start();
			qrReady = true;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
		layBack.setOnClickListener(new BackClickListener(QrcodeActivity.this));
		helpLayout.setOnClickListener(new HelpClickListener(QrcodeActivity.this));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(pollTimer!=null){
			pollTimer.cancel();
			pollTimer=null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens a confirm dialog instead of closing the page; returning true stops the
		// default Back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogHelper.showDialog(getResources().getString(Resourcemap.getById_title_prompt()),
					getResources().getString(Resourcemap.getById_pay_unFinished()), getResources().getString(Resourcemap.getById_pay_str_btnCancel()),
					getResources().getString(Resourcemap.getById_pay_str_btnOk()), QrcodeActivity.this, new ConfirmClickListener(QrcodeActivity.this), new CancelClickListener()).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Polling stops once the page is hidden and resumes in onRestart when the page returns.
		if(pollTimer!=null){
			pollTimer.cancel();
			pollTimer=null;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Polling restarts only while the code exists, payment is still awaited and no timeout
		// dialog has been shown. Each restart creates a new timer, so the two-minute window starts
		// over.
		if(pollTimer==null && qrReady && waiting && timeoutDialog==null){
			pollTimer = new OrderPollTimer(QrcodeActivity.this);
			pollTimer.start();
		}
	}

	public void sendWxRedpack(String urlStr) {
		// The result comes back through a RedpackListener bound to this activity.
		OrderService.getInstance().wxRedpack(urlStr,
				new RedpackListener(QrcodeActivity.this));
	}

}
