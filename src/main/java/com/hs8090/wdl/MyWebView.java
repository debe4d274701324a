/*
 * WebView whose loadUrl loads javascript: URLs and network URLs on the app's two server hosts
 * itself. Any other URL is handed to an outside app through ACTION_VIEW instead of being loaded
 * here. openOutside makes that decision and can also serve a WebViewClient.
 */
package com.hs8090.wdl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.URLUtil;
import android.webkit.WebView;

/**
 * 页面WebView: 只在本视图打开本应用服务器的页面(页面可用 test 接口), 其他地址交给浏览器
 */
public class MyWebView extends WebView {

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** API 16以下无对应设置 */
	public void disableCrossDomain() {
	}

	/** 本视图不加载本地(file:)页面, 本地页面的跨域访问保持关闭 */
	public void disableCrossDomain41() {
		// These setters exist from API 16, which is why they sit in a separate method from the
		// no-op one.
		getSettings().setAllowFileAccessFromFileURLs(false);
		getSettings().setAllowUniversalAccessFromFileURLs(false);
	}

	@Override
	public void loadUrl(String url) {
		// javascript: URLs skip the host check, so page scripts can still be run through loadUrl.
		if (url.startsWith("javascript:") || !openOutside(url))
			super.loadUrl(url);
	}

	/** 供 shouldOverrideUrlLoading 使用: 不是本应用服务器的地址交给浏览器打开并返回 true */
	public boolean openOutside(String url) {
		String host = Uri.parse(url).getHost();
		// Both checks are needed: a file: or ftp: URL naming one of these hosts is still sent
		// outside.
		if (URLUtil.isNetworkUrl(url) && ("203.0.113.10".equals(host) || "203.0.113.1".equals(host)))
			return false;
		try {
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
		}
		return true;
	}
}
