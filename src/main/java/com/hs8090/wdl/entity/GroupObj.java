/*
 * Holds one friend group: id, name, the is_only flag and its members.
 */
package com.hs8090.wdl.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友分组
 */
public class GroupObj {
	private String id;
	private String name;
	private String is_only;// "1" 为默认分组
	/**
	 * Starts as an empty list, so getList is not null unless setList is called with null.
	 */
	private List<FriendsObj> list = new ArrayList<FriendsObj>();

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

	public String getIs_only() {
		return is_only;
	}

	public void setIs_only(String is_only) {
		this.is_only = is_only;
	}

	public List<FriendsObj> getList() {
		return list;
	}

	public void setList(List<FriendsObj> list) {
		this.list = list;
	}
}
