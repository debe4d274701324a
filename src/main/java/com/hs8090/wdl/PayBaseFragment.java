/*
 * Gives fragments the same payment calls by delegating to PayBaseActivity's static helpers. Alipay
 * runs against the host activity, and WeChat results are broadcast through LocalBroadcastManager,
 * so receivers must register there.
 */
package com.hs8090.wdl;

import android.content.Context;

import com.alipay.sdk.pay.demo.PayStatusNotifcation;

/**
 * 支付基类(Fragment), 同PayBaseActivity; 微信结果经LocalBroadcastManager广播"WX_PAY_ACTION"
 */
public abstract class PayBaseFragment extends BaseFragment {
	protected PayStatusNotifcation notifcation;

	protected String getOutTradeNo() {
		return PayBaseActivity.outTradeNo();
	}

	protected String getOrderInfo(String subject, String body, String price, String outTradeNo) {
		return PayBaseActivity.orderInfo(subject, body, price, outTradeNo);
	}

	protected void pay(String payInfo) {
		// getActivity() supplies the host activity, so call this only while the fragment is
		// attached; notifcation must be set first.
		PayBaseActivity.aliPay(getActivity(), payInfo, notifcation);
	}

	protected void wxPay(Context context, String body, String outTradeNo, String price) {
		PayBaseActivity.weiXinPay(context, body, outTradeNo, price, true);
	}
}
