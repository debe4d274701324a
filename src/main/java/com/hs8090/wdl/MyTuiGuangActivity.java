/*
 * Shows a fixed promotion page in a web view. Its address carries no user id, unlike the other
 * list screens. The page is loaded once from onCreate, and when the network is down a text view
 * replaces it. Tapping that text view runs initLayout again, which reconfigures the web view and
 * retries the load.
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

/**
 * 我的推广
 */
public class MyTuiGuangActivity extends BaseActivity implements View.OnClickListener{

	ProgressBar mProgressBar;
	private TextView  textview;
	/**
	 * Assigned in initLayout, so it is null before onCreate runs.
	 */
	public MyWebView myWebView;
	
	@Override
	public void result(int flag, String result) {

	}

	@Override
	public void backClick(View v) {
		// Back clicks fall through to the default back handling.
		super.onBackPressed();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytuiguang);
		init();
		initLayout();
	}

	@SuppressLint("NewApi")
	private void initLayout() {
		textview = (TextView) findViewById(R.id.textview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		myWebView = (MyWebView) findViewById(R.id.webview0);
		   // Page links go through HelloWebViewClient, which hands each URL to openOutside.
		   myWebView.setWebViewClient(new HelloWebViewClient());
		   myWebView.setWebChromeClient(new WebChormeClient());
		   myWebView.setHorizontalScrollBarEnabled(false);
		   myWebView.setVerticalScrollBarEnabled(false);
		   myWebView.getSettings().setJavaScriptEnabled(true);
		   //参数1 java new对象方法的调用,参数2 java对象调用方法后对应的结果在网页中显示的对象id  
		   myWebView.addJavascriptInterface(this, "test");
		   //缓存设置
		   myWebView.getSettings().setAppCacheEnabled(true);
		   // WebView允许加载本地文件
		   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			   // Image loading and the cross-domain setup depend on the platform version:
			   // JELLY_BEAN and later also turn off universal file-URL access.
			   myWebView.getSettings().setLoadsImagesAutomatically(true);
			   myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			   myWebView.disableCrossDomain41();
		   } else {
			   myWebView.getSettings().setLoadsImagesAutomatically(false);
			   myWebView.disableCrossDomain();
		   }
		   // When online, the retry text is hidden before loading, in case an earlier offline
		   // attempt had shown it.
		   if(Utils.isNetworkAvailable(this)){
			 if(textview.getVisibility() == View.VISIBLE){
				 textview.setVisibility(View.GONE);
			   }
			   String path = "http://203.0.113.10/m/tuiguang.php";
			   myWebView.loadUrl(path);
		   }else {
			   // When offline, the progress bar is hidden because no page load will ever reach
			   // onPageFinished to hide it.
			   if(mProgressBar.getVisibility() == View.VISIBLE){
				   mProgressBar.setVisibility(View.GONE);
			   }
			   if(textview.getVisibility() != View.VISIBLE){
				   textview.setVisibility(View.VISIBLE);
			   }
			   // Tapping the retry text calls onClick, which runs the whole setup again.
			   textview.setOnClickListener(this);
		   }
	}
	
	private class HelloWebViewClient extends WebViewClient {  
	    @Override  
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	        //本应用服务器的页面在当前的webview中跳转, 其他地址交给浏览器  
	        return ((MyWebView) view).openOutside(url);
	    }
	    
	    public void onPageFinished(WebView view, String url) {
		   // Hides the progress bar 100 ms after the page reports it has finished.
		   new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				mProgressBar.setVisibility(View.GONE);
				
			}}, 100);
	        }
	}
	
	private class WebChormeClient extends WebChromeClient{}

	@Override
	public void onClick(View v) {
		// Re-runs the full setup, so a retry repeats the network check and reloads the page when
		// the network is back.
		initLayout();
		
	}

	@Override
	public void confRsult(Message msg) {
		
	}
}
