/*
 * Hosts a payment web page and bridges it to native Alipay and WeChat payments. The page, loaded
 * from the intent url, calls doPay through the JavaScript interface "test". doPay stores the order
 * details and starts either the Alipay flow, whose outcome comes back through the notifcation set
 * by initAliPay, or the WeChat flow, whose outcome arrives as a "WX_PAY_ACTION" broadcast. A
 * successful payment leads to paySuccess, which confirms the order with the server on a worker
 * thread. Every outcome ends in pay_handler or a failure branch that calls pay_succ() or
 * pay_fail() in the page and then finishes the activity.
 */
package com.hs8090.wdl;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayStatusNotifcation;
import com.hs8090.utils.utils.HttpConnectionCallback;
import com.hs8090.utils.utils.HttpConnectionUtil;
import com.hs8090.utils.utils.HttpLoadingCallback;
import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.entity.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Pay_OrderActivity extends PayBaseActivity implements View.OnClickListener {
	
	MyWebView myWebView;
	private TextView textview,txt_title;
	private String url;
	ProgressBar mProgressBar;
	private Globle globle;
	String title;
	private BaseActivity context;
	/**
	 * 支付参数
	 */
	private String UID,PWD,NO,TYPE;
	private String content;

	/**
	 * Created on the main thread, so the worker thread in paySuccess can reach runJS and finish
	 * through it. Only what 2324 selects pay_succ(); any other value, such as the 0 sent on
	 * errors, selects pay_fail().
	 */
	Handler pay_handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String call = msg.what == 2324 ? "javascript:pay_succ()" : "javascript:pay_fail()";
			runJS(call);
			Pay_OrderActivity.this.finish();
		}
	};
	
	BroadcastReceiver wxPayReveiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("WX_PAY_ACTION")){
				// A result of 0, which is also the default when the extra is absent, counts as
				// success and goes on to server confirmation; any other value fails at once.
				int result = intent.getIntExtra("result", 0);
				if(result == 0){
					paySuccess();
				}else{
					String call = "javascript:pay_fail()";
					runJS(call);
					Pay_OrderActivity.this.finish();
				}
			}
		}
	};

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
		txt_title.setText(title);
		initView();
		// The Alipay callbacks are installed here at creation, before the page can call doPay.
		initAliPay();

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
		 myWebView.addJavascriptInterface(this, "test");
		 myWebView.getSettings().setAppCacheEnabled(true);
		
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				myWebView.getSettings().setLoadsImagesAutomatically(true);
				myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false); 
				myWebView.disableCrossDomain41();
			} else {
				myWebView.getSettings().setLoadsImagesAutomatically(false);
				myWebView.disableCrossDomain();   
			}
		 System.out.println("DetailActivity url = " + url);
		 // With an empty or missing url nothing loads and the offline text stays in its layout
		 // state.
		 if(url==null||"".equals(url)){
			 
		 }else{
			 if(super.isNetworkAvailable(this)){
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
			return ((MyWebView) view).openOutside(url);
		}

		public void onPageFinished(WebView view, String url) {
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
		initView();
	}
	@Override
	public void result(int flag, String result) {
		
	}
	
	protected void onDestroy() {
		try {
			// The receiver is registered only when a WeChat payment starts, so unregistering
			// throws if none was made; the catch absorbs that.
			unregisterReceiver(wxPayReveiver);
		} catch (Exception e) {}
		super.onDestroy();
	}
	/**
	 * 支付成功回调接口
	 * 支付类型
	 * 1.支付宝
	 * 2.微信
	 */
	
	private void paySuccess(){
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject();
						json.put("uid", UID);
						json.put("ono", NO);
						json.put("pwd", PWD);
						json.put("type", TYPE);
						
						Map<String, String> params = new HashMap<String, String>();
						// The server expects the whole request as one JSON string under the single
						// form field "pms".
						params.put("pms", json.toString());
						
						HttpConnectionUtil.httpConnect("http://203.0.113.10/m/order_pay.php", params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback(){
							@Override
							public void execute(String result) {
								try {
									JSONObject json = new JSONObject(result);
									// Success requires a JSON reply whose data.res equals 1. A
									// missing field, bad JSON or any other value sends 0, which
									// pay_handler turns into pay_fail().
									pay_handler.sendEmptyMessage(json.getJSONObject("data").getInt("res") == 1 ? 2324 : 0);
								} catch (Exception e) {
									pay_handler.sendEmptyMessage(0);
								}
							}
						}, new HttpLoadingCallback(){
							@Override
							public void loading(int flag) {
								
							}
						});
						
					
					} catch (Exception e) {
						pay_handler.sendEmptyMessage(0);
					}
				}
			}).start();
		} catch (Exception e) {}
		
	}
	/**
	 * 支付宝
	 */
	void initAliPay(){
		// Assigns the notifcation field used by the Alipay flow. Success still needs server
		// confirmation, while failure reports pay_fail() to the page directly.
		notifcation = new PayStatusNotifcation(){
			@Override
			public void successResult() {
				paySuccess();
			}

			@Override
			public void failResult() {
				String call = "javascript:pay_fail()";
				runJS(call);
				Pay_OrderActivity.this.finish();
				
			}
			
		};
	}
	/**
	 * 
	 * ono 订单号 ， money 订单总价格 ， remark 商品描述
	 * 支付类型   1.支付宝支付  2.微信支付
	 */
	@JavascriptInterface
	public void doPay(String ono,String money,String uid,String remark,String type){
		// Called from page script on a WebView background thread, and takes the id and password
		// from the global current user, not from the uid argument.
		User user = Globle.getInstance().getCurrentUser();
		this.UID=user.getId();
		this.PWD = user.getPwd();
		this.NO=ono+"";
		this.TYPE=type;
		this.content = remark;
		// A non-numeric type throws NumberFormatException back into the bridge, and values other
		// than 1 or 2 start no payment.
		switch(Integer.parseInt(type)){
		case 1:
			String payInfo = getOrderInfo(remark, remark, money, ono);
			pay(payInfo);
			break;
		case 2:
			wxPay(this,remark,ono,money);
			// Registered right after wxPay starts so the "WX_PAY_ACTION" result broadcast can
			// reach wxPayReveiver. Each WeChat payment registers it again.
			registerReceiver(wxPayReveiver, new IntentFilter("WX_PAY_ACTION"));
			break;
		}
		
	}
	
	
}
