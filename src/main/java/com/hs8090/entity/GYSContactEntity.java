/*
 * Contact record with a user id, account, nickname and head image, filled from a JSON object or
 * left empty and set through setters.
 */
package com.hs8090.entity;

import org.json.JSONObject;

public class GYSContactEntity {
	private String tag_uid;
	private String acc;
	private String nickName;
	private String head_img; 

	public GYSContactEntity() {
		super();
	}

	public GYSContactEntity(JSONObject j) {
		super();
		// optString gives "" for an absent key, so fields are non-null here, while the no-argument
		// constructor leaves them null.
		this.acc = j.optString("acc");
		this.head_img = j.optString("head_img");
		this.nickName = j.optString("nickName");
		this.tag_uid = j.optString("tag_uid");

	}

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
