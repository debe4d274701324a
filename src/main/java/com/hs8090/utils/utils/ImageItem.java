/*
 * Mutable pair of a local image path and an optional bitmap; items built by AlbumActivity set only
 * the path.
 */
package com.hs8090.utils.utils;

import android.graphics.Bitmap;

/**
 * 一张选中的本地图片: 路径和缩略图
 */
public class ImageItem {
	private String imagePath;
	private Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
