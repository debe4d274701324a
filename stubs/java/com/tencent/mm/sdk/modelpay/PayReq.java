package com.tencent.mm.sdk.modelpay;

/**
 * Stand-in for the WeChat Open SDK's PayReq (WeChat Pay request): plain fields only.
 */
public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
	public String extData;
}
