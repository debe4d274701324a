/*
 * Wraps View.postOnAnimation, which needs API level 16, behind a static helper.
 */
package com.hs8090.utils.utils;

import android.annotation.TargetApi;
import android.view.View;

/**
 * Callers must check the device is on API 16 or later before calling.
 */
@TargetApi(16)
public class SDK16 {

	public static void postOnAnimation(View v, Runnable r) {
		v.postOnAnimation(r);
	}

}
