/*
 * Shows the signed-in user's shopping cart as a web page in MyWebView. The page URL is built from
 * the user id, which is passed as both shop_uid and view_uid. When offline, the page is not loaded
 * and a text prompt is shown instead; tapping it reruns initView to retry. The page's JavaScript
 * can reach this activity under the name "test". The progress bar is hidden 100 ms after a page
 * finishes loading.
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
 * 我的购物车
 * 
 */
public class MyCartActivity extends BaseActivity implements View.OnClickListener
{
	ProgressBar mProgressBar;
	MyWebView myWebView;
	String title;
	private String url;

	private TextView txt_title;
	private BaseActivity context;

	private TextView textview;
	private Globle globle;

	@Override
	public void result(int requestId, String result)
	{

	}

	@Override
	public void confRsult(Message msg)
	{

	}

	@Override
	public void backClick(View view)
	{
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myhost);
		context = this;
		init();
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("我的购物车");
		initView();
	}
	@SuppressLint("NewApi")
	private void initView()
	{
		globle = (Globle) this.getApplication();
		textview = (TextView) findViewById(R.id.textview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		myWebView = (MyWebView) findViewById(R.id.webview0);
		myWebView.setWebViewClient(new HelloWebViewClient());
		myWebView.setWebChromeClient(new WebChormeClient());
		myWebView.setHorizontalScrollBarEnabled(false);// 水平不显示小方块
		myWebView.setVerticalScrollBarEnabled(false); // 垂直不显示小方块
		WebSettings webSettings = myWebView.getSettings();
		// 通过addJavascriptInterface()将Java对象映射到JS对象
		webSettings.setJavaScriptEnabled(true);// 启用支持javascript
		// 参数1：Javascript对象名 参数2：Java代码里的对象
		myWebView.addJavascriptInterface(this, "test");

		// 启用支持Application Caches
		myWebView.getSettings().setAppCacheEnabled(true);
		// On API 16 and above, images load automatically and universal access from file URLs is
		// turned off. Older versions leave automatic image loading off. Each branch calls the
		// cross-domain variant MyWebView provides for that API level.
		if (Build.VERSION. SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {     // 4.1, API 16
	    	myWebView.getSettings().setLoadsImagesAutomatically(true);
	    	myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			myWebView.disableCrossDomain41();
	    }else{
	    			myWebView.getSettings().setLoadsImagesAutomatically(false);
	    			myWebView.disableCrossDomain();
	    }
		
		System.out.println("DetailActivity url = " + url);
		if (isNetworkAvailable(this))
		{
			// The offline prompt is hidden before loading, in case this is a retry after an
			// earlier failure.
			if (textview.getVisibility() == View.VISIBLE)
			{
				textview.setVisibility(View.GONE);
			}
			String path = "http://203.0.113.10/web/my_cart.php?shop_uid=" + user.getId() + "&view_uid=" + user.getId();
			myWebView.loadUrl(path);
		} else
		{
			// Offline branch: the spinner is hidden, the prompt is shown, and a tap on the prompt
			// retries.
			if (mProgressBar.getVisibility() == View.VISIBLE)
			{
				mProgressBar.setVisibility(View.GONE);
			}
			if (textview.getVisibility() != View.VISIBLE)
			{
				textview.setVisibility(View.VISIBLE);
			}
			textview.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v)
	{
		// A retry reruns the whole of initView, which sets the clients and settings again before
		// loading.
		initView();
	}

	private class HelloWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// MyWebView decides which links leave the page. A true result means this WebView does
			// not load the URL itself.
			return ((MyWebView) view).openOutside(url);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// A new Handler is created on the thread running this callback, and it hides the
			// spinner 100 ms later.
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					mProgressBar.setVisibility(View.GONE);
				}
			}, 100);

		}
	}

	private class WebChormeClient extends WebChromeClient
	{
	}

}
