/*
 * Holds one row of the local mass-send table, with the same field names as the columns
 * ChatActivity writes.
 */
package com.hs8090.wdl.entity;

/**
 * 一条群发记录(qunchat表): 接收人昵称列表、时间、内容
 */
public class QunFaObj {
	/**
	 * ChatActivity stores the nick_list extra here, so this is display text for the recipients
	 * rather than a chat address.
	 */
	private String toJid;
	private String time;
	private String txt;
	private String uid;

	public String getToJid() {
		return toJid;
	}

	public void setToJid(String toJid) {
		this.toJid = toJid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
