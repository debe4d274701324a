/*
 * Shows one web page inside the layout's web view, with its address and heading taken from the
 * launching intent's "url" and "title" extras. onCreate reads the extras and calls initView, which
 * sets up the view and loads the page when the network is up, or else swaps the progress bar for a
 * text hint. Tapping that hint calls initView again through onClick, so setup and loading repeat
 * until a connection exists. Link clicks are handed to openOutside, and the progress bar is hidden
 * shortly after each page finishes.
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

public class Shop_Order_detailActivity extends BaseActivity implements
		View.OnClickListener {

	private BaseActivity context;
	MyWebView myWebView;
	ProgressBar mProgressBar;
	private Globle globle;// 全局对象
	private TextView textview,txt_title;
	String title;
	private String url;
	
	@Override
	public void result(int flag, String result) {

	}

	@Override
	public void confRsult(Message msg) {

	}

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myhost);
        context=Shop_Order_detailActivity.this;
        init();
        // Both extras may be null. A null title leaves the heading empty, and a null or empty url
        // makes initView load nothing.
        url=this.getIntent().getStringExtra("url");
        title=this.getIntent().getStringExtra("title");
        
        txt_title=(TextView)findViewById(R.id.txt_title);
        txt_title.setText(title);
        initView();
    }
    
    @SuppressLint("NewApi")
    private void initView(){
    	
    	globle = (Globle) getApplication();
    	
    	textview=(TextView)findViewById(R.id.textview);
    	
    	mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
    	myWebView=(MyWebView)findViewById(R.id.webview0);
		myWebView.setWebViewClient(new HelloWebViewClient());
		myWebView.setWebChromeClient(new WebChormeClient());
		myWebView.setHorizontalScrollBarEnabled(false);//水平不显示
		myWebView.setVerticalScrollBarEnabled(false); //垂直不显示
		myWebView.getSettings().setJavaScriptEnabled(true);		
		// Page scripts can call this activity's JavaScript-interface methods under the name
		// "test", and each retry registers it again.
		myWebView.addJavascriptInterface(this, "test");
    	 myWebView.getSettings().setAppCacheEnabled(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				myWebView.getSettings().setLoadsImagesAutomatically(true);
				myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
				myWebView.disableCrossDomain41();
			} else{
				myWebView.getSettings().setLoadsImagesAutomatically(false);
				myWebView.disableCrossDomain();
			}
			 System.out.println("DetailActivity url = "+url);
			 // With no url neither branch runs, so the hint and the progress bar stay as the
			 // layout left them.
			 if(url!=null && !"".equals(url)){
				 if(isNetworkAvailable(this)){
					  if(textview.getVisibility()==View.VISIBLE){
						  textview.setVisibility(View.GONE);
					  }
					 myWebView.loadUrl(url);
				 }else{
					 if(mProgressBar.getVisibility()==View.VISIBLE){
					 mProgressBar.setVisibility(View.GONE);
					 }
					  if(textview.getVisibility()!=View.VISIBLE){
						  textview.setVisibility(View.VISIBLE);
					  }
					  // 点击提示文字时重新加载
					  textview.setOnClickListener(this);
				 }
			 }   	
		}
    
    
    @Override
    public void backClick(View v) {
		super.onBackPressed();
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

			// Returning true keeps the web view from loading the url itself, so openOutside
			// decides.
			return ((MyWebView) view).openOutside(url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {// 页面加载完成后 执行

			// The handler is created on the UI thread, so the 100 ms delayed hide runs there too.
			// It fires after every finished page, redirects included.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					mProgressBar.setVisibility(View.GONE);
				}
			}, 100);
		}

	}

}
