/*
 * Reads a previously used withdrawal account (name, bank, card number and ucode) from JSON with
 * optString, so missing keys become empty strings. It is Serializable, and all of its fields are
 * strings.
 */
package com.hs8090.wdl.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用过的提现账户
 */
public class ChooseTiXianEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uname;
	private String bank;
	private String card_num;
	private String ucode;

	public ChooseTiXianEntity(JSONObject obj) {
		uname = obj.optString("uname");
		bank = obj.optString("bank");
		card_num = obj.optString("card_num");
		ucode = obj.optString("ucode");
	}

	public String getUname() {
		return uname;
	}

	public String getBank() {
		return bank;
	}

	public String getCard_num() {
		return card_num;
	}

	public String getUcode() {
		return ucode;
	}
}
