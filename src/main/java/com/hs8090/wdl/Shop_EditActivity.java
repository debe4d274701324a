/*
 * Shows the shop-editing web page for the signed-in user in a MyWebView, with a "保存" button in the
 * title bar that calls shop_sub. initLayout sets up the view and loads the page, or shows a
 * tap-to-retry text when offline; tapping that text runs initLayout again. onResume calls
 * _pub_up_info each time the screen returns to the foreground.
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hs8090.wdl.util.Utils;

public class Shop_EditActivity extends BaseActivity implements View.OnClickListener {

	private Button menuClick;
	private String hostId;
	private TextView txt_title;
	private TextView textview;
	ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.myhost, null);
		setContentView(parentView);
		init();
		initLayout();
		Init();
	}

	@SuppressLint("NewApi")
	void initLayout() {
		menuClick = (Button) findViewById(R.id.menuClick);
		menuClick.setVisibility(View.VISIBLE);
		menuClick.setText("保存");
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("编辑店铺");
		textview = (TextView) findViewById(R.id.textview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		myWebView = (MyWebView) findViewById(R.id.webview0);
		myWebView.setWebViewClient(new HelloWebViewClient());
		myWebView.setWebChromeClient(new WebChormeClient());
		myWebView.setHorizontalScrollBarEnabled(false);
		myWebView.setVerticalScrollBarEnabled(false);
		myWebView.getSettings().setJavaScriptEnabled(true);
		// Lets scripts in the loaded page reach this activity's exposed methods under the name
		// "test".
		myWebView.addJavascriptInterface(this, "test");
		myWebView.getSettings().setAppCacheEnabled(true);
		// From JELLY_BEAN on, images load automatically, universal access from file URLs is off
		// and disableCrossDomain41 is used; older versions defer images and call
		// disableCrossDomain.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			myWebView.getSettings().setLoadsImagesAutomatically(true);
			// 允许访问文件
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
			// shop_uid and view_uid both carry the current user's id, so the page is for the
			// user's own shop.
			String path = "http://203.0.113.10/web/my_shop_edit.php?shop_uid="
					+ user.getId() + "&view_uid=" + user.getId();
			myWebView.loadUrl(path);
		} else {
			// When offline the spinner is hidden and the text becomes the retry target handled by
			// onClick.
			if (mProgressBar.getVisibility() == View.VISIBLE) {
				mProgressBar.setVisibility(View.GONE);
			}
			if (textview.getVisibility() != View.VISIBLE) {
				textview.setVisibility(View.VISIBLE);
			}
			textview.setOnClickListener(this);
		}

	}

	public void menuClick(View v) {
		shop_sub();
	}

	private class WebChormeClient extends WebChromeClient {

	}

	private class HelloWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// MyWebView.openOutside decides; a true result stops the WebView from loading the URL
			// itself.
			return ((MyWebView) view).openOutside(url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					mProgressBar.setVisibility(View.GONE);
				}
			};
			// Hides the spinner 100 ms after the page finishes, on the main thread that created
			// this Handler.
			handler.postDelayed(runnable, 100);
		}

	}

	@Override
	public void onClick(View v) {
		initLayout();
	}

	@Override
	public void backClick(View v) {
		super.onBackPressed();
	}

	@Override
	public void confRsult(Message msg) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		_pub_up_info();
	}
}
