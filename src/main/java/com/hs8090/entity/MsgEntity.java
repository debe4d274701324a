/*
 * Message record with content text, date string and read flag, built from arguments or JSON and
 * turned into ContentValues for storage.
 */
package com.hs8090.entity;

import android.content.ContentValues;

import org.json.JSONObject;

public class MsgEntity {
	private String cont = "";
	private String sdate = "";
	private int isRead = 0;

	public MsgEntity(String cont, String sdate, int isRead) {
		super();
		this.cont = cont;
		this.sdate = sdate;
		this.isRead = isRead;
	}

	public MsgEntity(JSONObject j) {
		super();
		this.cont = j.optString("cont");
		this.sdate = j.optString("sdate");
		// Messages parsed from JSON always start unread, 0; the JSON is not consulted for this
		// flag.
		this.isRead = 0;
	}

	public ContentValues getValues() {
		ContentValues v = new ContentValues();
		v.put("cont", cont);
		v.put("sdate", sdate);
		v.put("isRead", isRead);
		return v;
	};

	public String getCont() {
		return cont;
	}

	public void setCont(String cont) {
		this.cont = cont;
	}

	public String getSdate() {
		return sdate;
	}

	public void setSdate(String sdate) {
		this.sdate = sdate;
	}

}
