/*
 * Small helpers for network checks, phone number format, pixel sizes and rounded-avatar image
 * options; the network check and the version name are handed on to other classes.
 */
package com.hs8090.wdl.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.hs8090.wdl.BaseActivity;
import com.hs8090.wdl.entity.Globle;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 网络、手机号、尺寸、圆角头像等工具
 */
public class Utils {

	public static boolean isNetworkAvailable(Context context) {
		return BaseActivity.isNetworkAvailable(context);
	}

	/** 11位手机号 */
	public static boolean isMobileNO(String mobiles) {
		// Eleven digits, a leading 1 and a second digit from 3 to 9; null gives false.
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}

	/** 圆角头像的图片选项 */
	public static DisplayImageOptions Opitions(int radius, Context context) {
		// Starts from the shared Globle.options, so only colour depth and corner radius differ
		// from it.
		return new DisplayImageOptions.Builder().cloneFrom(Globle.options)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(dip2px(context, radius)))
				.build();
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 gives 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getScreen_getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static String getVersionName(Context context) throws Exception {
		return RunAppUpData.getVersionName(context);
	}
}
