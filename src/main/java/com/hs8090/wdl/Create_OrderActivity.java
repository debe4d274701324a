/*
 * Shows a web page whose address and heading come from the launching Intent's "url" and "title"
 * extras, inside a MyWebView with hidden scrollbars and JavaScript enabled. onCreate sets the
 * layout, runs init(), reads the extras and shows the heading, then initView configures the view.
 * initView either loads the page or, when offline, hides the spinner and shows a text view that
 * re-runs initView when tapped. Link clicks go through MyWebView.openOutside, and the spinner is
 * hidden 100 ms after each page finishes.
 */
package com.hs8090.wdl;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hs8090.wdl.entity.Globle;

/**
 * 填写订单页面
 */
public class Create_OrderActivity extends BaseActivity implements View.OnClickListener {
	private BaseActivity context = null;
	private TextView txt_title = null;
	private Globle globle;
	private TextView textview;
	ProgressBar mProgressBar;
	MyWebView myWebView;
	private String url;
	String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myhost);
		context = Create_OrderActivity.this;
		init();
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(title);
		initView();
	}
	/**
	 * 按返回键
	 * */
	@Override
	public void backClick(View view) {
		super.onBackPressed();

	}
	@SuppressLint("NewApi")
	private void initView() {
		
		// The Application instance is cast to Globle, so the manifest must name Globle as the
		// application class or this cast throws ClassCastException.
		globle = (Globle) getApplication();

		textview = (TextView) findViewById(R.id.textview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);

		myWebView = (MyWebView) findViewById(R.id.webview0);
		/***** 滚动条 */
		myWebView.setWebViewClient(new HelloWebViewClient());
		myWebView.setWebChromeClient(new WebChormeClient());
		myWebView.setHorizontalScrollBarEnabled(false);
		myWebView.setVerticalScrollBarEnabled(false);
		WebSettings webSettings = myWebView.getSettings();
		/**
		 * ***** 支持Js文檔
		 */
		myWebView.getSettings().setJavaScriptEnabled(true);
		// The activity itself is exposed to page scripts under the name "test", so JavaScript in
		// the loaded page can call into this object.
		myWebView.addJavascriptInterface(this, "test");
		// 设置Web启用缓存模式
		webSettings.setAppCacheEnabled(true);
		// 在API 16以前可用，API 16之后应该用myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// On Jelly Bean and later, images load automatically and universal file-URL access is
			// turned off. Older releases defer image loading and use MyWebView's older
			// cross-domain switch instead.
			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
			myWebView.disableCrossDomain41();
		} else {
			webSettings.setLoadsImagesAutomatically(false);
			myWebView.disableCrossDomain();
		}

		System.out.println("DetailActivity url = " + url);
		// A missing or empty extra loads nothing, and the spinner and text view keep the
		// visibility the layout gives them.
		if (url != null && !("").equals(url)) {
			if (isNetworkAvailable(this)) {
				if (textview.getVisibility() == View.VISIBLE) {
					textview.setVisibility(View.GONE);
				}
				myWebView.loadUrl(url);// 加载相应网络
			} else {
				// Offline branch: the spinner is hidden and the text view becomes a retry target
				// whose tap reaches onClick and repeats this whole check.
				if (mProgressBar.getVisibility() == View.VISIBLE) {
					mProgressBar.setVisibility(View.GONE);
				}
				if (textview.getVisibility() != View.VISIBLE) {
					textview.setVisibility(View.VISIBLE);
				}
				textview.setOnClickListener(this);

			}
		}
	}

	@Override
	public void onClick(View v) {
		// Re-runs the full setup, including new clients and the network check; the only view given
		// this listener here is the retry text view.
		initView();
	}

	@Override
	public void result(int flag, String result) {
	}

	@Override
	public void confRsult(Message msg) {

	}

	private class WebChormeClient extends WebChromeClient {
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the link itself, so
			// MyWebView.openOutside decides whether the page stays in the view.
			return ((MyWebView) view).openOutside(url);
		}

		/**
		 * 每次页面加载完毕延时消除ProgressBar
		 * */
		@Override
		public void onPageFinished(WebView view, String url) {
			// The no-argument Handler posts to the calling thread's looper, which is the UI thread
			// for this callback, so the spinner is hidden on the thread that owns it.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mProgressBar.setVisibility(View.GONE);
				}
			}, 100);

		}
	
	}
	

}
