/*
 * Category tree node built recursively from JSON: id and name are read, and each object in the
 * "next" array becomes a child from this same constructor, so depth follows the JSON nesting.
 * top_no and img are never read.
 */
package com.hs8090.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品分类实体类
 */
public class TypeMenuEntity {
	private String id;
	private String name;
	private String top_no;
	private String img;
	private List<TypeMenuEntity> next;

	public TypeMenuEntity(JSONObject j) {
		super();
		this.id = "";
		this.name = "";
		this.top_no = "";
		this.img = "";
		this.next = null;
		this.id = j.optString("id");
		this.name = j.optString("name");
		JSONArray nextArr = j.optJSONArray("next");
		// Without a "next" array the child list stays null, not empty, so getNext returns null for
		// leaves.
		if (nextArr != null) {
			this.next = new ArrayList<TypeMenuEntity>();
			int arrLen = nextArr.length();
			for (int i = 0; i < arrLen; i++) {
				// Each element must be a JSON object; optJSONObject gives null otherwise and the
				// nested constructor then fails calling optString on it.
				this.next.add(new TypeMenuEntity(nextArr.optJSONObject(i)));
			}
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTop_no() {
		return top_no;
	}

	public void setTop_no(String top_no) {
		this.top_no = top_no;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public List<TypeMenuEntity> getNext() {
		return next;
	}

	public void setNext(List<TypeMenuEntity> next) {
		this.next = next;
	}
}
