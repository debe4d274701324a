/*
 * Shows a web page in MyWebView, with the URL and the title text taken from the Intent extras
 * "url" and "title". initView sets up the WebView and loads the URL, or, when the network check
 * fails, hides the progress bar and shows a text view that reruns initView when tapped. Links
 * inside the page go through MyWebView.openOutside.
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

import com.hs8090.wdl.entity.Globle;

/**
 * 添加收货地址
 */
public class Addr_AddActivity extends BaseActivity implements View.OnClickListener {
	ProgressBar mProgressBar;
	MyWebView myWebView;
	private TextView textview;
	private Globle globle;
	private BaseActivity context;
	private TextView txt_title;
	private String url;
	String title;

	@Override
	public void confRsult(Message msg) {
	}

	@Override
	public void backClick(View v) {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myhost);
		context = this;
		init();
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(title);
		initView();

	}

	@SuppressLint("NewApi")
	private void initView() {
		globle = (Globle) getApplication();

		textview = (TextView) findViewById(R.id.textview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		myWebView = (MyWebView) findViewById(R.id.webview0);

		myWebView.setWebViewClient(new HelloWebViewClient());
		myWebView.setWebChromeClient(new WebChormeClient());
		myWebView.setHorizontalScrollBarEnabled(false);//水平不显示
		myWebView.setVerticalScrollBarEnabled(false); //垂直不显示
		myWebView.getSettings().setJavaScriptEnabled(true);
		// Exposes this activity to the page's JavaScript under the name "test".
		myWebView.addJavascriptInterface(this, "test");
		myWebView.getSettings().setAppCacheEnabled(true);
		// JELLY_BEAN is API 16; setAllowUniversalAccessFromFileURLs only exists from that level,
		// so older devices take the else branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			myWebView.getSettings().setLoadsImagesAutomatically(true);
			myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			myWebView.disableCrossDomain41();
		} else {
			myWebView.getSettings().setLoadsImagesAutomatically(false);
			myWebView.disableCrossDomain();
		}
		System.out.println("DetailActivity url = " + url);
		// With a null or empty url nothing loads, and neither the progress bar nor the retry text
		// changes.
		if (url != null && !"".equals(url)) {
		
			if (isNetworkAvailable(this)) {
				if (textview.getVisibility() == View.VISIBLE) {
					textview.setVisibility(View.GONE);
				}
				myWebView.loadUrl(url);
			} else {
				if (mProgressBar.getVisibility() == View.VISIBLE) {
					mProgressBar.setVisibility(View.GONE);
				}
				if (textview.getVisibility() != View.VISIBLE) {
					textview.setVisibility(View.VISIBLE);
				}
				// The listener calls initView again, so a tap reruns the network check and loads
				// the page once the connection is back.
				textview.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		initView();
	}
	private class WebChormeClient extends WebChromeClient {

	}

	private class HelloWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The return value of openOutside decides the load: true stops the WebView from
			// loading the URL itself.
			return ((MyWebView) view).openOutside(url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The Handler binds to the thread running this callback and hides the bar 100 ms after
			// the page finishes.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					mProgressBar.setVisibility(ProgressBar.GONE);
				}
			}, 100);

		}
	}


}
