/*
 * Plain holder for one album image: id, title, and the imgs and imgs_s strings, all filled through
 * setters.
 */
package com.hs8090.wdl.entity;

/**
 * 相册中的一张图片
 */
public class MyImageObj {
	private String id;
	private String imgs;
	private String imgs_s;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
