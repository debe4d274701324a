package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay mobile payment SDK's PayTask (billing service, not available here).
 * pay() answers "not paid" (resultStatus 4000) unless a test has called setPaid(true);
 * then it answers 9000 (paid).
 */
public class PayTask {
	private static volatile boolean paid;

	/** Tests only: make the following payments succeed (true) or fail (false). */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public PayTask(Activity activity) {
	}

	/** Runs on a worker thread; returns the SDK's result string. */
	public String pay(String payInfo) {
		return paid ? "resultStatus={9000};memo={};result={" + payInfo + "}"
				: "resultStatus={4000};memo={订单支付失败};result={}";
	}
}
