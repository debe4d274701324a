/*
 * Shows the current user's shop orders in a MyWebView inside the shared myhost layout. onCreate
 * reads the intent extras, fixes the title and calls initView, which configures the WebView and
 * either loads the order page or shows an offline message. Tapping that message calls initView
 * again, which retries the load. HelloWebViewClient hands link clicks to MyWebView.openOutside and
 * hides the progress bar once a page finishes.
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

public class Order_selActivity extends BaseActivity implements View.OnClickListener {

	MyWebView myWebView;
	private TextView textview,txt_title;
	private String url;
	ProgressBar mProgressBar;
	private Globle globle;
	String title;
	private BaseActivity context;

	
	@Override
	public void confRsult(Message msg) {
		
	}
	@Override
	public void backClick(View v) {
		super.onBackPressed();
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myhost);
		context = this;
		init();
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		txt_title = (TextView)findViewById(R.id.txt_title);
		txt_title.setText("订单管理");
		initView();

	}

	@SuppressLint("NewApi")
	private void initView() {
		 globle=(Globle)getApplication();
		 
		 textview=(TextView)findViewById(R.id.textview);
		 mProgressBar=(ProgressBar)findViewById(R.id.progressBar1);
		 myWebView=(MyWebView)findViewById(R.id.webview0);
		 myWebView.setWebViewClient(new HelloWebViewClient());
		 myWebView.setWebChromeClient(new WebChormeClient());
		 myWebView.setHorizontalScrollBarEnabled(false);
		 myWebView.setVerticalScrollBarEnabled(false);
		 myWebView.getSettings().setJavaScriptEnabled(true);
		 // Exposes this activity to page scripts under the name "test".
		 myWebView.addJavascriptInterface(this, "test");
		 myWebView.getSettings().setAppCacheEnabled(true);
		
		 // From Jelly Bean on, images load automatically and disableCrossDomain41 is used; older
		 // versions defer images and use disableCrossDomain.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				myWebView.getSettings().setLoadsImagesAutomatically(true);
				myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false); 
				myWebView.disableCrossDomain41();
			} else {
				myWebView.getSettings().setLoadsImagesAutomatically(false);
				myWebView.disableCrossDomain();   
			}
		 System.out.println("DetailActivity url = " + url);
		 // The intent url only decides whether anything loads; the page actually loaded is path,
		 // built from the logged-in user's id as both shop_uid and view_uid.
		 if(url==null||"".equals(url)){
			 
		 }else{
			 if(super.isNetworkAvailable(this)){
				 if(textview.getVisibility()==View.VISIBLE){
					 textview.setVisibility(View.GONE);
				 }
				 String path = "http://203.0.113.10/web/my_shop_order.php?shop_uid="+user.getId()+"&view_uid="+user.getId();
				 myWebView.loadUrl(path);
			 }else{
				 // Offline case: the spinner is hidden and the text view becomes the retry button
				 // handled by onClick.
				 if(mProgressBar.getVisibility()==View.VISIBLE){
					 mProgressBar.setVisibility(View.GONE);
				 }
				 if(textview.getVisibility()!=View.VISIBLE){
					 textview.setVisibility(View.VISIBLE);
				 }
				 textview.setOnClickListener(this);
			 }
		 }
		 
	}

	/*****************
	 * 
	 * 内部类
	 * 
	 **************/
	private class HelloWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The result of openOutside decides whether the WebView also loads the link itself;
			// false lets it load in place.
			return ((MyWebView) view).openOutside(url);
		}

		public void onPageFinished(WebView view, String url) {
			// Hides the spinner 100 ms after load ends, on a Handler bound to the main thread that
			// delivers the callback.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mProgressBar.setVisibility(View.GONE);
				}
			}, 100);
		}
	}
	
	
	/*************
	 * 内部类
	 *********/
	private class WebChormeClient extends WebChromeClient{
	}


	@Override
	public void onClick(View v) {
		// Only textview registers this listener, so a click means a retry after being offline.
		initView();
	}
	@Override
	public void result(int flag, String result) {
		
	}
}
