/*
 * Plain holder for a friend request: request id, uid, account, nickname, avatar path and date. It
 * has no logic and is filled only through its setters.
 */
package com.hs8090.wdl.entity;

/**
 * 好友申请
 */
public class FriAuthObj {
	private String id;
	private String uid;
	private String acc;
	private String nickName;
	private String head_img;
	private String sdate;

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

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHead_img() {
		return head_img;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public String getSdate() {
		return sdate;
	}

	public void setSdate(String sdate) {
		this.sdate = sdate;
	}
}
