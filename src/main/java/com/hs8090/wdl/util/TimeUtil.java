/*
 * Formats epoch milliseconds as a date-time string in the default time zone.
 */
package com.hs8090.wdl.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化
 */
public class TimeUtil {

	/** 毫秒时间 -> "yyyy-MM-dd HH:mm:ss" */
	public static String getTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}
}
