/*
 * Turns the gap between two timestamps into a short Chinese elapsed-time label.
 */
package com.hs8090.wdl.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 字符串与时间工具
 */
public class Stringutil {

	/**
	 * 两个时间(yyyy-MM-dd HH:mm:ss)之差: 一分钟内为"刚刚", 否则为"N分钟"、"N小时"或"N天"
	 */
	public static String getElapsedTime(String now, String then) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long minutes;
		try {
			minutes = (format.parse(now).getTime() - format.parse(then).getTime()) / 60000;
		} catch (ParseException e) {
			minutes = 0;
		}
		// Whole minutes, truncated: 59 gives "59分钟", 90 gives "1小时", 1500 gives "1天"; a later then
		// or an unparsable string gives "刚刚".
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟";
		} else if (minutes < 60 * 24) {
			return minutes / 60 + "小时";
		}
		return minutes / (60 * 24) + "天";
	}
}
