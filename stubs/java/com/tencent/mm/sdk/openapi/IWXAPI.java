package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat Open SDK's IWXAPI (WeChat Pay, billing service, not available here).
 * No WeChat app runs here: handleIntent() answers the request with errCode -1 (not paid)
 * unless a test has called setPaid(true); then errCode 0 (paid).
 */
public class IWXAPI {
	private static volatile boolean paid;

	/** Tests only: make the following payments succeed (true) or fail (false). */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public boolean registerApp(String appId) {
		return true;
	}

	public boolean sendReq(PayReq req) {
		return true;
	}

	/** WeChat's answer, as it arrives when WeChat returns to the app. */
	public boolean handleIntent(Intent data, IWXAPIEventHandler handler) {
		BaseResp resp = new BaseResp();
		resp.errCode = paid ? 0 : -1;
		handler.onResp(resp);
		return true;
	}
}
