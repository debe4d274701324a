/*
 * Forwards to the wdl Md5Util, so both classes return the same hash string.
 */
package com.hs8090.utils.utils;

/**
 * 同com.hs8090.wdl.util.Md5Util
 */
public class Md5Util {

	public static String getMD5String(String s) {
		return com.hs8090.wdl.util.Md5Util.getMD5String(s);
	}
}
