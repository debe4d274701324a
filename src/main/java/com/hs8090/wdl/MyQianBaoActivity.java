/*
 * Shows the logged-in user's wallet balance and links to recharge, withdrawal and record screens.
 * Because onResume calls request(), the balance is fetched again each time the screen comes to the
 * front. request posts the account from user.getAcc() as JSON in "pms" on a worker thread; handler
 * then writes data.obj.balance to money, prefixed with ￥.
 */
package com.hs8090.wdl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.hs8090.wdl.util.HttpConnectionCallback;
import com.hs8090.wdl.util.HttpConnectionUtil;
import com.hs8090.wdl.util.HttpLoadingCallback;
import com.hs8090.wdl.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 * 
 */
public class MyQianBaoActivity extends BaseActivity{
	
	/**
	 * The what-code that tags the balance response for handler.
	 */
	private static final int UPDATE = 201;

	private TextView money;
	
	
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Hides the loading indicator for every message before parsing, so a malformed
			// response still clears it.
			hideLoading();
			if (msg.what==UPDATE) {
				String s = msg.obj.toString();
				try {
					JSONObject object = new JSONObject(s);
					JSONObject jsonObject = object.getJSONObject("data").getJSONObject("obj");
					money.setText("￥" + jsonObject.getString("balance"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	@Override
	public void result(int flag, String result) {
		
	}
	@Override
	public void confRsult(Message msg) {
		
	}
	@Override
	public void backClick(View v) {
		super.onBackPressed();
	}
	
	/**
	 * Opens the same screen as JiLu but without the "flag" extra.
	 */
	public void TiXian(View v){
		Intent intent = new Intent(MyQianBaoActivity.this,TiXianJiLuActivity.class);
		startActivity(intent);
	}
	
	public void clickChongZhi(View v){
		Intent intent = new Intent(MyQianBaoActivity.this, ChongZhiAct.class);
		startActivity(intent);
	}
	
	public void JiLu(View v){
		Intent intent = new Intent(MyQianBaoActivity.this,TiXianJiLuActivity.class);
		// flag=true is what tells TiXianJiLuActivity that this entry is JiLu rather than TiXian.
		intent.putExtra("flag", true);
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myqianbao);
		init();
		money = (TextView) findViewById(R.id.money);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Also runs on first display, right after onCreate.
		request();
	}
	
	public void request() {
		if (Utils.isNetworkAvailable(this)) {
			// Shown only when a network is available; without one, a toast appears and no request
			// is made.
			loading();
			new Thread(new Runnable() {
				
				String url = null;
				JSONObject obj = null;
				Map params = null;

				@Override
				public void run() {
					url = "http://203.0.113.10/m/user_info.php";
					obj = new JSONObject();
					params = new HashMap();
					try {
						obj.put("mob", user.getAcc());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					params.put("pms", obj.toString());
					Log.e("TAG", params.toString());
					Log.e("TAG", url);
					try {
						HttpConnectionUtil.httpConnect(url, params,
								HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {

									@Override
									public void execute(String response) {
										Message msg = handler.obtainMessage();
										msg.obj = response;
										msg.what = UPDATE;
										handler.sendMessage(msg);
										Log.e("TAG", response);
									}
								}, new HttpLoadingCallback() {

									@Override
									public void loading(int flag) {
										loadingShow(flag);
									}
								});
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			toastShort("您的网络不给力噢...", true);
		}
	}

}
