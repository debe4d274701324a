/*
 * Holds one withdrawal record for TiXianAdapter. All values are strings, including the amount and
 * the status.
 */
package com.hs8090.wdl.entity;

/**
 * 提现记录
 */
public class TiXianObj {
	/**
	 * id and uid have setters only; nothing in this class reads them back.
	 */
	private String id;
	private String uid;
	private String bank;
	private String bank2;
	private String send_date;
	private String status;
	private String money;

	public void setId(String id) {
		this.id = id;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getBank2() {
		return bank2;
	}

	public void setBank2(String bank2) {
		this.bank2 = bank2;
	}

	public String getSend_date() {
		return send_date;
	}

	public void setSend_date(String send_date) {
		this.send_date = send_date;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
