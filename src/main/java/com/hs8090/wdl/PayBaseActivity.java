/*
 * Payment helpers shared by activities and, through the static methods, by PayBaseFragment. These
 * build trade numbers and Alipay order strings, run Alipay on a worker thread, and send its result
 * to notifcation on the main thread. They also send a WeChat pay request and rebroadcast its
 * response code as "WX_PAY_ACTION". The activity path broadcasts globally; the fragment path
 * broadcasts locally.
 */
package com.hs8090.wdl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.PayStatusNotifcation;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付基类: 支付宝结果回调notifcation(主线程), 微信结果以广播"WX_PAY_ACTION"(extra "result", 0为成功)返回
 */
public abstract class PayBaseActivity extends BaseActivity {
	// 商户参数(支付宝PID/收款账号, 微信AppID/商户号), 此处留空
	static final String PARTNER = "";
	static final String SELLER = "";
	static final String WX_APP_ID = "";
	static final String WX_MCH_ID = "";

	/**
	 * A subclass must assign this before pay(); aliPay calls it on the main thread.
	 */
	PayStatusNotifcation notifcation;

	/** 商户订单号 */
	protected String getOutTradeNo() {
		return outTradeNo();
	}

	/** 支付宝订单信息, price单位元 */
	protected String getOrderInfo(String subject, String body, String price, String outTradeNo) {
		return orderInfo(subject, body, price, outTradeNo);
	}

	/** 支付宝支付 */
	protected void pay(String payInfo) {
		aliPay(this, payInfo, notifcation);
	}

	/** 微信支付 */
	protected void wxPay(Context context, String body, String outTradeNo, String price) {
		weiXinPay(context, body, outTradeNo, price, false);
	}

	static String outTradeNo() {
		// 14 digits of local time followed by 5 random digits (10000 + nextInt(90000) spans 10000
		// to 99999), 19 characters in all; two calls in the same second collide only if their
		// random parts match.
		String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
		return date + (10000 + new Random().nextInt(90000));
	}

	static String orderInfo(String subject, String body, String price, String outTradeNo) {
		// Values are put inside double quotes exactly as given, so none of them may contain a
		// double quote.
		return "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER + "\"&out_trade_no=\"" + outTradeNo
				+ "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + price
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
	}

	/** 子线程调用支付宝, resultStatus为9000表示成功, 结果在主线程回调 */
	static void aliPay(final Activity activity, final String payInfo, final PayStatusNotifcation notifcation) {
		// Bound to the main looper here, so the result runs on the UI thread even though the
		// payment runs on a worker thread.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until the payment flow ends, which is why it runs off the
				// main thread.
				String result = new PayTask(activity).pay(payInfo);
				// Only the 9000 status counts as success; any other result string goes to
				// failResult.
				final boolean success = result.contains("resultStatus={9000}");
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							notifcation.successResult();
						} else {
							notifcation.failResult();
						}
					}
				});
			}
		}).start();
	}

	/** 调起微信支付; 微信返回本应用后发广播"WX_PAY_ACTION", local为true时经LocalBroadcastManager发送 */
	static void weiXinPay(final Context context, String body, String outTradeNo, String price, final boolean local) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID);
		api.registerApp(WX_APP_ID);
		PayReq req = new PayReq();
		req.appId = WX_APP_ID;
		req.partnerId = WX_MCH_ID;
		// The nonce is a random number below 100000000, and the timestamp is in whole seconds.
		req.nonceStr = String.valueOf(new Random().nextInt(100000000));
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.packageValue = "Sign=WXPay";
		req.extData = outTradeNo;
		api.sendReq(req);
		// After 500 ms, handleIntent runs on a new, empty Intent; any response delivered to onResp
		// is rebroadcast with its errCode under "result", where 0 means success.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				api.handleIntent(new Intent(), new IWXAPIEventHandler() {
					@Override
					public void onResp(BaseResp resp) {
						Intent intent = new Intent("WX_PAY_ACTION");
						intent.putExtra("result", resp.errCode);
						// The fragment path passes true, so its receivers must register with
						// LocalBroadcastManager; otherwise a normal broadcast is sent.
						if (local) {
							LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
						} else {
							context.sendBroadcast(intent);
						}
					}
				});
			}
		}, 500);
	}
}
