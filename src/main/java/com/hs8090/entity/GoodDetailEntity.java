/*
 * Product detail read once from a JSON object in the constructor, then held as plain strings plus
 * the raw g_p_list array and exposed through getters and setters. Prices and stock stay text and
 * are not parsed, so callers convert them. dprice is never read from the JSON; it stays "" until
 * setDprice is called.
 */
package com.hs8090.entity;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodDetailEntity {
	private String id;
	private String uid;
	private String name;
	private String name_full;
	private String price;
	private String dprice;
	private String img;
	private String imgs;
	private String imgs_s;
	private String remark;
	/**
	 * Stock is text, so a count check needs parsing first, and "" for an absent value will not
	 * parse as a number.
	 */
	private String stock;
	private JSONArray g_p_list;// 组合商品列表
	/**
	 * type_id1..3 and type_name1..3 are three parallel id/name pairs, each empty when the server
	 * omits it.
	 */
	private String type_id1;
	private String type_id2;
	private String type_id3;
	private String type_name1;
	private String type_name2;
	private String type_name3;

	public GoodDetailEntity(JSONObject j) {
		super();
		// These presets are replaced below for every field but dprice, since optString returns ""
		// for an absent key anyway.
		this.id = "";
		this.dprice = "";
		this.imgs = "";
		this.img = "";
		this.imgs_s = "";
		this.g_p_list = null;
		// optString turns non-string values into text, so a numeric id such as 42 is stored as
		// "42".
		this.id = j.optString("id");
		this.imgs = j.optString("imgs");
		this.img = j.optString("img");
		this.imgs_s = j.optString("imgs_s");
		this.name = j.optString("name");
		this.name_full = j.optString("name_full");
		this.price = j.optString("price");
		this.remark = j.optString("remark");
		this.uid = j.optString("uid");
		this.stock = j.optString("stock");

		// String用""比较好,不用null
		this.type_id1 = "";
		this.type_id2 = "";
		this.type_id3 = "";
		this.type_name1 = "";
		this.type_name2 = "";
		this.type_name3 = "";
		// 服务器返回的
		this.type_id1 = j.optString("type_id1");
		this.type_id2 = j.optString("type_id2");
		this.type_id3 = j.optString("type_id3");
		this.type_name1 = j.optString("type_name1");
		this.type_name2 = j.optString("type_name2");
		this.type_name3 = j.optString("type_name3");
		// optJSONArray returns null when the key is absent or not an array, so getG_p_list can
		// return null and callers must check it.
		this.g_p_list = j.optJSONArray("g_p_list");
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * Returns the held array itself, so changes made by the caller show up in this entity.
	 */
	public JSONArray getG_p_list() {
		return g_p_list;
	}

	public void setG_p_list(JSONArray g_p_list) {
		this.g_p_list = g_p_list;
	}

	public String getType_id1() {
		return type_id1;
	}

	public void setType_id1(String type_id1) {
		this.type_id1 = type_id1;
	}

	public String getType_id2() {
		return type_id2;
	}

	public void setType_id2(String type_id2) {
		this.type_id2 = type_id2;
	}

	public String getType_id3() {
		return type_id3;
	}

	public void setType_id3(String type_id3) {
		this.type_id3 = type_id3;
	}

	public String getType_name1() {
		return type_name1;
	}

	public void setType_name1(String type_name1) {
		this.type_name1 = type_name1;
	}

	public String getType_name2() {
		return type_name2;
	}

	public void setType_name2(String type_name2) {
		this.type_name2 = type_name2;
	}

	public String getType_name3() {
		return type_name3;
	}

	public void setType_name3(String type_name3) {
		this.type_name3 = type_name3;
	}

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName_full() {
		return name_full;
	}

	public void setName_full(String name_full) {
		this.name_full = name_full;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDprice() {
		return dprice;
	}

	public void setDprice(String dprice) {
		this.dprice = dprice;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public String getImgs_s() {
		return imgs_s;
	}

	public void setImgs_s(String imgs_s) {
		this.imgs_s = imgs_s;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
