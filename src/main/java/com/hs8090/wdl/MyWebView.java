package com.hs8090.wdl;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 页面WebView, 允许本地页面跨域请求
 */
public class MyWebView extends WebView {

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** API 16以下无对应设置 */
	public void enablecrossdomain() {
	}

	public void enablecrossdomain41() {
		getSettings().setAllowFileAccessFromFileURLs(true);
		getSettings().setAllowUniversalAccessFromFileURLs(true);
	}
}
