/*
 * Static helpers for a six-digit code, clipboard copying, sharing several images at once and two
 * unread counters. The order and system-message counts live as ints in one private preferences
 * file reached through sp. Each save commits before returning, so a load right after it reads the
 * new value.
 */
package com.hs8090.wdl.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * 公共工具: 验证码、复制、分享图片、未读订单数与系统消息数
 */
public class HSUtils {
	private static final String PREF = "hs_num";

	/** 6位随机验证码 */
	public static String getRandCode6() {
		// nextInt(900000) yields 0 to 899999, so the result runs from 100000 to 999999 and always
		// has six digits with no leading zero.
		return String.valueOf(100000 + new Random().nextInt(900000));
	}

	/** 多张本地图片分享到微信朋友圈 */
	public static void shareMultiplePictureToTimeLine(Activity ctx,
			List<String> localPaths) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// Each path becomes a file: URI; an empty list still opens the chooser, with no streams
		// attached.
		for (String p : localPaths) {
			uris.add(Uri.fromFile(new File(p)));
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("image/*");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		ctx.startActivity(Intent.createChooser(intent, "分享到朋友圈"));
	}

	public static void copy(String text, Context ctx) {
		ClipboardManager cm = (ClipboardManager) ctx
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	private static SharedPreferences sp(Context ctx) {
		return ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
	}

	public static int loadOrderNum(Context ctx) {
		return sp(ctx).getInt("order_num", 0);
	}

	public static void saveOrderNum(Context ctx, int num) {
		sp(ctx).edit().putInt("order_num", num).commit();
	}

	public static void clearOrderNum(Context ctx) {
		// Clearing stores 0 rather than removing the key, which loads the same as a key never
		// written, since 0 is the default.
		saveOrderNum(ctx, 0);
	}

	public static int loadSysNum(Context ctx) {
		return sp(ctx).getInt("sys_num", 0);
	}

	public static void saveSysNum(Context ctx, int num) {
		sp(ctx).edit().putInt("sys_num", num).commit();
	}

	public static void clearSysNum(Context ctx) {
		saveSysNum(ctx, 0);
	}
}
