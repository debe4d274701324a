/*
 * Mutable bean for one row of the recent-chat list; every field is a String with a plain getter
 * and setter, and nothing is validated or converted.
 */
package com.hs8090.entity;

/**
 * 最近聊天列表的一行
 */
public class ChatEntity {
	private String id;
	private String uid;
	private String acc;
	private String head_img;
	private String lastSay;
	private String nick;
	/**
	 * The unread count is kept as text, so callers must parse it before doing any arithmetic; it
	 * is null until set.
	 */
	private String no_read_num;
	/**
	 * The time is stored exactly as given; no format is enforced here.
	 */
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAcc() {
		return acc;
	}

	public void setAcc(String acc) {
		this.acc = acc;
	}

	public String getHead_img() {
		return head_img;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public String getLastSay() {
		return lastSay;
	}

	public void setLastSay(String lastSay) {
		this.lastSay = lastSay;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getNo_read_num() {
		return no_read_num;
	}

	public void setNo_read_num(String no_read_num) {
		this.no_read_num = no_read_num;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
