/*
 * An activity that shows a shop page in a MyWebView. onCreate sets the layout, runs the base init
 * and reads the "hostId" extra. It then calls initLayout, which configures the web view with
 * JavaScript, app cache, a script interface named "test" and version-dependent image and
 * cross-domain settings. When online, initLayout loads the shop page for hostId as seen by the
 * current user. When offline, it hides the progress bar and shows a text view; tapping that view
 * calls initLayout again. HelloWebViewClient hands link clicks to MyWebView.openOutside and hides
 * the progress bar 100 ms after a page finishes loading.
 */
package com.hs8090.wdl;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hs8090.wdl.util.Utils;

public class MyHostActivity extends BaseActivity implements View.OnClickListener {
	public MyWebView myWebView;
	ProgressBar mProgressBar;
	private TextView textview;
	/**
	 * Comes from the intent; initLayout falls back to the user's own id when it is null or empty.
	 */
	private String hostId;

	@Override
	public void result(int requestWhat, String json) {
	}

	@Override
	public void confRsult(Message msg) {

	}

	public void backClick(View view) {
		super.onBackPressed();
	};

	private ImageView imgAbRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.myhost);
		init();
		hostId = getIntent().getStringExtra("hostId");
		initLayout();
	}

	@SuppressLint("NewApi")
	void initLayout() {
		textview = (TextView) findViewById(R.id.textview);
		imgAbRight = (ImageView) findViewById(R.id.imgAbRight);
		imgAbRight.setVisibility(View.VISIBLE);

		mProgressBar = ((ProgressBar) findViewById(R.id.progressBar1));
		myWebView = (MyWebView) findViewById(R.id.webview0);
		myWebView.setWebViewClient(new HelloWebViewClient());
		myWebView.setWebChromeClient(new WebChormeClient());
		myWebView.setHorizontalScrollBarEnabled(false);
		myWebView.setVerticalScrollBarEnabled(false);

		myWebView.getSettings().setJavaScriptEnabled(true);
		// Exposes this activity to page scripts under the name "test".
		myWebView.addJavascriptInterface(this, "test");
		myWebView.getSettings().setAppCacheEnabled(true);
		// On API 16 and above, images load at once, universal file-URL access is off and
		// disableCrossDomain41 is used. Older versions use disableCrossDomain and do not load
		// images automatically.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			myWebView.getSettings().setLoadsImagesAutomatically(true);
			myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			myWebView.disableCrossDomain41();
		} else {
			myWebView.getSettings().setLoadsImagesAutomatically(false);
			myWebView.disableCrossDomain();
		}

		if (Utils.isNetworkAvailable(this)) {
			if (textview.getVisibility() == View.VISIBLE) {
				textview.setVisibility(View.GONE);
			}
			// Example: with no "hostId" extra, hostId becomes the user's id, so shop_uid and
			// view_uid are equal and the user sees their own shop.
			if (hostId == null || hostId.equals("")) {
				hostId = user.getId();
			}
			String path = "http://203.0.113.10/web/shop_detail.php?shop_uid=" + hostId
					+ "&view_uid=" + user.getId();
			myWebView.loadUrl(path);
			Log.e("path", path);
		} else {
			if (mProgressBar.getVisibility() == View.VISIBLE) {
				mProgressBar.setVisibility(View.GONE);
			}
			if (textview.getVisibility() != View.VISIBLE) {
				textview.setVisibility(View.VISIBLE);
			}
			// Each tap re-runs initLayout, which creates new clients, adds the interface again and
			// retries the load.
			textview.setOnClickListener(MyHostActivity.this);
		}

	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returns openOutside's answer; under the WebViewClient contract, true means the
			// WebView does not load the URL itself.
			return ((MyWebView) view).openOutside(url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// This callback runs on the UI thread, so the new Handler posts there; the bar is
			// hidden 100 ms after the page finishes.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mProgressBar.setVisibility(View.GONE);
				}
			}, 100);
		}
	}

	private class WebChormeClient extends WebChromeClient {
	}

	@Override
	public void onClick(View v) {
		initLayout();
	}
}
