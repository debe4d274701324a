/*
 * Shows the help page in a MyWebView when the network is available. Otherwise it hides the
 * progress bar and shows a text that reruns initLayout when tapped, as a retry. After a page
 * finishes loading, the progress bar is hidden 100 ms later, and the choice of how to handle link
 * clicks is left to the view's openOutside.
 */
package com.hs8090.wdl;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hs8090.wdl.util.Utils;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
	ProgressBar mProgressBar;
	public MyWebView myWebView;
	private TextView textview;
	@Override
	public void result(int flag, String result) {

	}

	@Override
	public void confRsult(Message msg) {

	}

	@Override
	public void backClick(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		init();
		initLayout();
	}

	/**
	 * Runs on create and again on each retry tap, and sets up the WebView clients and settings on
	 * every run before loading.
	 */
	@SuppressLint("NewApi")
	void initLayout() {
		textview = (TextView) findViewById(R.id.textview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		myWebView = (MyWebView) findViewById(R.id.webview0);
		myWebView.setWebViewClient(new HelloWebViewClient());
		myWebView.setWebChromeClient(new WebChormeClient());
		myWebView.setHorizontalScrollBarEnabled(false);
		myWebView.setVerticalScrollBarEnabled(false);
		myWebView.getSettings().setJavaScriptEnabled(true);
		// Exposes this activity to page scripts under the name test.
		myWebView.addJavascriptInterface(this, "test");
		myWebView.getSettings().setAppCacheEnabled(true);
		// On JELLY_BEAN and later, images load automatically and universal file-URL access is off.
		// Older versions start with automatic image loading off.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			myWebView.getSettings().setLoadsImagesAutomatically(true);
			myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			myWebView.disableCrossDomain41();
		} else {
			myWebView.getSettings().setLoadsImagesAutomatically(false);
			myWebView.disableCrossDomain();
		}
		// The loading text is hidden only when a load is actually started.
		if (Utils.isNetworkAvailable(this)) {
			if (textview.getVisibility() == View.VISIBLE) {
				textview.setVisibility(View.GONE);
			}
			String path = "http://203.0.113.10/m/help.php";
			myWebView.loadUrl(path);
		} else {
			if (mProgressBar.getVisibility() == View.VISIBLE) {
				mProgressBar.setVisibility(View.GONE);
			}
			if (textview.getVisibility() != View.VISIBLE) {
				textview.setVisibility(View.VISIBLE);
			}
			// 点击提示文字重新加载
			textview.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		initLayout();
	}

	private class WebChormeClient extends WebChromeClient {

	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the URL itself, so openOutside decides
			// what happens.
			return ((MyWebView) view).openOutside(url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					mProgressBar.setVisibility(View.GONE);
				}
			}, 100);
		}
	}// End HelloWebViewClient

}
