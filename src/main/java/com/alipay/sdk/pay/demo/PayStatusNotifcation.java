/*
 * Callback with separate methods for a successful and a failed payment result.
 */
package com.alipay.sdk.pay.demo;

public interface PayStatusNotifcation {
	public void successResult();
	public void failResult();
}
