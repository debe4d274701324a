/*
 * Lazily created singleton that keeps the application context and the last toast shown; show
 * cancels the previous toast first, so only one is visible at a time.
 */
package com.hs8090.utils.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 全局提示, 同一时间只显示一条
 */
public class ToastUtils {
	private static ToastUtils instance;
	private Context context;
	private Toast toast;

	private ToastUtils(Context context) {
		// Keeping the application context means the singleton never holds an Activity beyond its
		// lifetime.
		this.context = context.getApplicationContext();
	}

	public static synchronized ToastUtils getInstance(Context context) {
		if (instance == null) {
			instance = new ToastUtils(context);
		}
		return instance;
	}

	public void show(String text) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();
	}
}
