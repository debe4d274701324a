/*
 * Reports and clears the app's cache. It covers the internal cache directory, plus the external
 * cache directory only while external storage is mounted. Sizes are summed recursively and then
 * formatted as a readable string.
 */
package com.hs8090.wdl.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 缓存大小统计与清除(内部缓存目录和外部缓存目录)
 */
public class DataCleanManager {

	/** 缓存总大小, 如 "1.25MB" */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		// The external cache is counted only when storage is mounted, so the total may leave it
		// out.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	/** 清空缓存 */
	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	/**
	 * Returns 0 for null or missing paths, a file's own length for a plain file, and the recursive
	 * sum of all contents for a directory.
	 */
	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	private static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Children are emptied first because File.delete fails on a directory that is not
			// empty. The cache directories themselves are kept.
			deleteContents(f);
			f.delete();
		}
	}

	/**
	 * For example, 1,310,720 bytes is 1280 KB, which is at least 1024, so it becomes 1.25 MB and
	 * is shown as "1.25MB". Anything under 1024 bytes is shown as "0K".
	 */
	private static String getFormatSize(double size) {
		double kb = size / 1024;
		if (kb < 1) {
			return "0K";
		}
		if (kb < 1024) {
			return String.format("%.2fKB", kb);
		}
		double mb = kb / 1024;
		if (mb < 1024) {
			return String.format("%.2fMB", mb);
		}
		return String.format("%.2fGB", mb / 1024);
	}
}
