package com.hs8090.wdl.entity;

/**
 * 好友
 */
public class FriendsObj {
	private String tag_uid;
	private String acc;
	private String nickName;
	private String head_img;

	public String getTag_uid() {
		return tag_uid;
	}

	public void setTag_uid(String tag_uid) {
		this.tag_uid = tag_uid;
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
}
