/*
 * One process-wide mutable list of selected images, read and changed by AlbumActivity and
 * GalleryActivity.
 */
package com.hs8090.utils.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前选中的图片(相册选图、拍照、预览删除共用)
 */
public class Bimp {
	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
