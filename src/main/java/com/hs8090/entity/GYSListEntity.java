/*
 * Holds one supplier group: an id and a name fixed at construction, and a contact list that starts
 * empty.
 */
package com.hs8090.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 供应商分组
 */
public class GYSListEntity {
	private String id;
	private String name;
	private List<GYSContactEntity> list = new ArrayList<GYSContactEntity>();

	public GYSListEntity(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the same list object, so callers that add to it change the group directly.
	 */
	public List<GYSContactEntity> getList() {
		return list;
	}

	public void setList(List<GYSContactEntity> list) {
		this.list = list;
	}
}
