/*
 * Reads one recharge record from JSON using optInt and optString, so a missing key gives 0 or an
 * empty string instead of throwing.
 */
package com.hs8090.wdl.entity;

import org.json.JSONObject;

/**
 * 充值记录
 */
public class ChongZhiEntity {
	private int pay_type;// 0微信 1支付宝
	private String sdate;
	private String money;

	public ChongZhiEntity(JSONObject obj) {
		pay_type = obj.optInt("pay_type");
		sdate = obj.optString("sdate");
		money = obj.optString("money");
	}

	public int getPay_type() {
		return pay_type;
	}

	public String getSdate() {
		return sdate;
	}

	public String getMoney() {
		return money;
	}
}
