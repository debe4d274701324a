/*
 * Shows a web page whose address and heading arrive in the Intent extras named by KEY_URL and
 * KEY_TITLE, using the same MyWebView setup and offline retry flow as the order page. onCreate
 * reads both extras before initAbView and initView run. initAbView shows a "购买等级" menu button only
 * for one particular heading, and tapping it opens GouMaiLvAct. onClick routes by view id between
 * that button and the retry text view.
 */
package com.hs8090.wdl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hs8090.wdl.entity.Globle;

/**
 * 加载指定网址的网页页面
 */
public class DefWebAct extends BaseActivity implements View.OnClickListener {
	private BaseActivity context = null;
	private TextView txt_title = null;
	private Globle globle;
	private TextView textview;
	ProgressBar mProgressBar;
	MyWebView myWebView;
	private String url;
	String title;
	private Button menuClick;
	
	/**
	 * Extra keys that callers use to pass the page address and heading; onCreate reads both.
	 */
	public static final String KEY_URL = "url";
	public static final String KEY_TITLE = "title";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myhost);
		context = DefWebAct.this;
		init();
		url = getIntent().getStringExtra(KEY_URL);
		title = getIntent().getStringExtra(KEY_TITLE);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(title);
		// initAbView has to run after the title is read, because it compares that text with a
		// string resource.
		initAbView();
		initView();
	}
	
	/**
	 * 按返回键
	 * */
	@Override
	public void backClick(View view) {
		super.onBackPressed();
	}
	
	private void initAbView(){
		menuClick = (Button) findViewById(R.id.menuClick);
		// The button becomes visible and clickable only when the heading equals the
		// defWeb_title_str_wodedianpudengji resource text; any other heading hides it.
		if(title.equals(getResources().getString(R.string.defWeb_title_str_wodedianpudengji))){
			menuClick.setVisibility(View.VISIBLE);
			menuClick.setText("购买等级");
			menuClick.setOnClickListener(this);
		}else{
			menuClick.setVisibility(View.GONE);
		}
	}
	@SuppressLint("NewApi")
	private void initView() {
		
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
		// The activity itself is exposed to page scripts under the name "test".
		myWebView.addJavascriptInterface(this, "test");
		// 设置Web启用缓存模式
		webSettings.setAppCacheEnabled(true);
		// 本地(file:)页面的跨域访问保持关闭

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Jelly Bean and later load images automatically and disable universal file-URL
			// access. Older releases defer image loading and use MyWebView's older cross-domain
			// switch.
			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
			myWebView.disableCrossDomain41();
		} else {
			webSettings.setLoadsImagesAutomatically(false);
			myWebView.disableCrossDomain();
		}

		Log.w("defWeb","url = " + url);
		// Nothing is loaded when the address extra is missing or empty.
		if (url != null && !("").equals(url)) {
			if (isNetworkAvailable(this)) {
				if (textview.getVisibility() == View.VISIBLE) {
					textview.setVisibility(View.GONE);
				}
				myWebView.loadUrl(url);// 加载相应网络
			} else {
				// When offline, the spinner is hidden and the text view is shown as a retry target
				// whose click lands in onClick.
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
		// Dispatches by view id: the retry text view reruns initView, and the menu button opens
		// the purchase screen.
		switch (v.getId()) {
		case R.id.textview:
			initView();
			break;

		case R.id.menuClick:
			// The heading is checked again here, so GouMaiLvAct opens only for the matching title.
			if(title.equals(getResources().getString(R.string.defWeb_title_str_wodedianpudengji))){
				Intent goIntent = new Intent(context,GouMaiLvAct.class);
				startActivity(goIntent);
			}
			break;
		}
		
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
			// A true result keeps the WebView from loading the link itself, and
			// MyWebView.openOutside makes that choice.
			return ((MyWebView) view).openOutside(url);
		}

		/**
		 * 每次页面加载完毕延时消除ProgressBar
		 * */
		@Override
		public void onPageFinished(WebView view, String url) {
			// The runnable goes to the UI thread's looper after 100 ms and then hides the spinner.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mProgressBar.setVisibility(View.GONE);
				}
			}, 100);

		}
	
	}
	

}
