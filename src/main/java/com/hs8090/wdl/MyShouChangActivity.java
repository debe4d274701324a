/*
 * Shows the current user's favourites page in a web view and turns the header button into a
 * "clear" action. Tapping it posts the user id to the server on a worker thread through RunReq and
 * calls del_all straight away. The server's answer arrives later in the handler: on success the
 * page is reloaded, and on failure only a toast is shown. When offline, a text view replaces the
 * page, and tapping it runs initView again.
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

import com.hs8090.utils.utils.RunReq;
import com.hs8090.wdl.entity.Globle;

import org.json.JSONObject;

/**
 * 我的收藏
 */
@SuppressLint("SetJavaScriptEnabled")
public class MyShouChangActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Codes given to RunReq for the clear request and matched in handleMessage.
	 */
	private static final int SUCCESS_CANCEL = 356;
	private static final int FAIL_CANCEL = 357;
	private TextView txt_title;
	ProgressBar mProgressBar;
	private Button menuClick;
	private TextView textview;
	/**
	 * Holds this activity as a BaseActivity so it can be passed to RunReq from the anonymous
	 * listener.
	 */
	private BaseActivity context;
	@Override
	public void result(int flag, String result) {
	}

	@Override
	public void backClick(View view) {
		super.onBackPressed();
	}

	/**
	 * Set in initView from getApplication(), so the application object must be a Globle or the
	 * cast throws.
	 */
	private Globle globle;
	private String url;
	String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myhost);
		context = this;
		init();
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		txt_title = (TextView) findViewById(R.id.txt_title);
		// The header always reads the fixed favourites title, whatever title the intent carried.
		txt_title.setText("我的收藏");
		initView();
	}


	@SuppressLint("NewApi")
	private void initView() {
		globle = (Globle)getApplication();
		textview = (TextView) findViewById(R.id.textview);
		menuClick = (Button) findViewById(R.id.menuClick);
		// The shared header button is shown here and relabelled as "clear" for this screen.
		menuClick.setVisibility(View.VISIBLE);
		menuClick.setText("清空");
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		myWebView = (MyWebView) findViewById(R.id.webview0);
		   myWebView.setWebViewClient(new HelloWebViewClient());
		   myWebView.setWebChromeClient(new WebChormeClient());
		   myWebView.setHorizontalScrollBarEnabled(false);
		   myWebView.setVerticalScrollBarEnabled(false);
		   myWebView.getSettings().setJavaScriptEnabled(true);
		   myWebView.addJavascriptInterface(this, "test");
		   myWebView.getSettings().setAppCacheEnabled(true);
			// From JELLY_BEAN on, images load automatically and universal file-URL access is
			// turned off; older versions use the other cross-domain routine and defer image
			// loading.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				   myWebView.getSettings().setLoadsImagesAutomatically(true);
				   myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
				   myWebView.disableCrossDomain41();
			   } else {
				   myWebView.getSettings().setLoadsImagesAutomatically(false);
				   myWebView.disableCrossDomain();
			   }
		   if(isNetworkAvailable(this)){
			 if(textview.getVisibility() == View.VISIBLE){
				 textview.setVisibility(View.GONE);
			   }
			   // The user id fills both shop_uid and view_uid, so the page shows the user's own
			   // favourites.
			   String path = "http://203.0.113.10/web/my_fav.php?shop_uid="+user.getId()+"&view_uid="+user.getId();
			   myWebView.loadUrl(path);
			   System.out.println("我的收藏 "+  "DetailActivity url = " + path);
		   }else {
			   if(mProgressBar.getVisibility() == View.VISIBLE){
				   mProgressBar.setVisibility(View.GONE);
			   }
			   if(textview.getVisibility() != View.VISIBLE){
				   textview.setVisibility(View.VISIBLE);
			   }
			   // Offline retry goes through onClick, which runs initView again from the start.
			   textview.setOnClickListener(this);
		   }
		   
		   
		   menuClick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JSONObject jp = new JSONObject();
				try {
					// The request's uid comes from Globle's current user, while the page URL above
					// uses the inherited user field. If put fails, the exception is swallowed and
					// the request is sent without a uid.
					jp.put("uid", globle.getCurrentUser().getId());
				} catch (Exception e) {}
				loading();
				new Thread(new RunReq(jp, "http://203.0.113.10/m/fav_goods_cancel.php",
						handler, context, SUCCESS_CANCEL, FAIL_CANCEL)).start();
				// del_all runs on the UI thread right after the request starts, so it does not
				// wait for the server's answer.
				del_all();
			}
		});
		   
	}
	
	private class HelloWebViewClient extends WebViewClient {  
	    @Override  
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	        //本应用服务器的页面在当前的webview中跳转, 其他地址交给浏览器  
	        return ((MyWebView) view).openOutside(url);
	    }
	    
	    public void onPageFinished(WebView view, String url) {
		   // Hides the progress bar 100 ms after the page finishes loading.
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
		initView();
		
	}

	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideLoading();
			switch (msg.what) {
			case SUCCESS_CANCEL:
				toastShort("清空成功",true);
				// The page is reloaded only after the server confirms, so the list shown matches
				// what the server now holds.
				myWebView.reload();
				break;
			case FAIL_CANCEL:
				// On failure the page is not reloaded, so the result of del_all stays on screen.
				toastShort("清空失败,请稍后再试",true);
				break;
			default:
				break;
			}

		};  
	};

	@Override
	public void confRsult(Message msg) {
		
	}
}
