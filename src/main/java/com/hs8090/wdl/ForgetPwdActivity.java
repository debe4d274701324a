/*
 * Drives a password-reset screen in two stages. Tapping the code button checks the phone number's
 * format and makes a local code, asks the server whether the number is registered, then has the
 * server send that code and starts a 60-second countdown. Submitting checks the typed code and
 * phone against the stored pair before posting the new password. Every network call runs on a
 * worker thread through request, and its reply is handed to handler on the main thread, keyed by
 * the same request id.
 */
package com.hs8090.wdl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.util.HSUtils;
import com.hs8090.wdl.util.HttpConnectionCallback;
import com.hs8090.wdl.util.HttpConnectionUtil;
import com.hs8090.wdl.util.HttpLoadingCallback;
import com.hs8090.wdl.util.Md5Util;
import com.hs8090.wdl.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity {

	private EditText tel;
	private EditText yzm;
	private EditText pwd;
	private EditText npwd;
	private Button resign;
	/**
	 * ResetPwd, IsReg and YZM choose the endpoint in request and tag the reply that handler
	 * receives.
	 */
	private static final int ResetPwd = 200;
	private TextView txt_title;
	private static final int IsReg = 201;
	private Button yzm_btn;
	/**
	 * Code made by get_yzmClick and sent by the YZM request; it stays null until the button
	 * succeeds, so register rejects any typed code before then.
	 */
	private String yzmrom;
	private String yzmtel;// 验证码发往的手机号
	private static final int YZM = 202;
	private Globle globle;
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
	 * Runs the checks in order and stops at the first failure, so only one toast shows; the reset
	 * request is sent only when all of them pass.
	 */
	public void register(View v){
		String tel_str = tel.getText().toString().trim();
		String yzm_str = yzm.getText().toString().trim();
		String pwd_str = pwd.getText().toString().trim();
		String npwd_str = npwd.getText().toString().trim();
		// Only the length is checked here, unlike get_yzmClick, which uses Utils.isMobileNO.
		if (tel_str.length()!=11) {
			toast("请输入正确的手机号码", Toast.LENGTH_SHORT, true);
		}else if (TextUtils.isEmpty(yzm_str)) {
			toast("验证码不能为空", Toast.LENGTH_SHORT, true);
		}else if (!yzm_str.equals(yzmrom) || !tel_str.equals(yzmtel)) {
			toast("验证码错误", Toast.LENGTH_SHORT, true);
		}else if (!pwd_str.equals(npwd_str)) {
			toast("输入的密码不一致", Toast.LENGTH_SHORT, true);
		}else {
			request(ResetPwd);
		}
	}
	
	public void get_yzmClick(View v){
		boolean ismob = Utils.isMobileNO(tel.getText().toString().trim());
		if (ismob) {
			// The code is made before the IsReg request because the YZM request sent after a
			// positive reply reads yzmrom.
			yzmrom = HSUtils.getRandCode6();
			yzmtel = tel.getText().toString().trim();
			request(IsReg);
		}else {
			toast("请输入正确的手机号", Toast.LENGTH_SHORT, true);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd);
		globle = (Globle) getApplication();
		initLayout();
	}

	private void initLayout() {
		tel = (EditText) findViewById(R.id.tel);
		yzm =  (EditText) findViewById(R.id.yzm);
		pwd = (EditText) findViewById(R.id.pwd);
		npwd = (EditText) findViewById(R.id.npwd);
		resign = (Button) findViewById(R.id.resign);
		yzm_btn = (Button) findViewById(R.id.getyzm);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("找回密码");
	}
	/**
	 * Created on the main thread, so it updates views safely; hideLoading runs first for every
	 * reply, including YZM replies, which have no branch of their own.
	 */
	Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			hideLoading();
			
			if (msg.what == ResetPwd) {
				final String str = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(str);
					JSONObject data = json.getJSONObject("data");
					int res = data.getInt("res");
					// Any res other than 1 counts as failure; a reply without data or res throws
					// JSONException, which is only printed.
					if (res==1) {
						toast("修改成功", Toast.LENGTH_SHORT, true);
						finish();
					}else {
						toast("修改失败", Toast.LENGTH_SHORT, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what == IsReg) {
				final String str = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(str);
					JSONObject data = json.getJSONObject("data");
					int res = data.getInt("res");
					// A res of 0 is taken to mean the number is registered; only then is the code
					// sent and the button and phone field locked.
					if (res == 0) {
						request(YZM);
						toast("验证码已成功发到您手机，请注意查收", Toast.LENGTH_SHORT, true);
						yzm_btn.setEnabled(false);
						tel.setEnabled(false);
						new Thread(){
							public void run() {
								// Sends 61 ticks, one per second, carrying 60 down to 0; the first
								// arrives after one second and the last after 61 seconds.
								for (int i = 60; i >=0; i--) {
									 
									try { 
										Thread.sleep(1000); 
										minHandler.sendMessage(minHandler.obtainMessage(2,i));
									} catch (Exception e) { 
										e.printStackTrace(); 
										break; 
									} 
								}
							};
						
						}.start();
					}else {
						toast("该手机未注册", Toast.LENGTH_SHORT, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
		}
	};
	/**
	 * 倒数定时器
	 */
	Handler minHandler = new Handler(){
		// msg.obj holds the boxed tick from the countdown thread, so comparing its text with "0"
		// detects the final tick and unlocks the button and phone field.
		public void handleMessage(Message msg) {
			if (msg.obj.toString().equals("0")) {
				yzm_btn.setText("重新获取验证码");
				yzm_btn.setEnabled(true);
				tel.setEnabled(true);
			}else {
				yzm_btn.setText(msg.obj.toString()+" s");
			}
		};
	};
	/**
	 * If the network is unavailable, no thread starts and no loading is shown; otherwise the
	 * worker thread builds a JSON body for requestId and posts it.
	 */
	public void request(final int requestId){
		if (Utils.isNetworkAvailable(this)) {
			loading();
			new Thread(new Runnable() {
				// Reset and rebuilt in each case, so no values carry over between requests.
				String url=null;
				JSONObject obj=null;
				Map params=null;
				@Override
				public void run() {
					switch (requestId) {
						case ResetPwd:
							url = "http://203.0.113.1/m/forget_pass.php";
							obj = new JSONObject();
							params = new HashMap();
							try {
								// The phone and password are read from the fields when the thread
								// runs, not when the button was tapped.
								obj.put("acc", tel.getText().toString().trim());
								// Only pwd is hashed and sent; npwd is used only for the match
								// check in register.
								obj.put("pwd", Md5Util.getMD5String(pwd.getText()
										.toString().trim()));
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// Each endpoint receives its JSON as a single form field named pms.
							params.put("pms", obj.toString());
							Log.e("TAG", url);
							try {
								HttpConnectionUtil.httpConnect(url, params,
										HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
											@Override
											public void execute(String result) {
												// Forwards the raw response to handler with what set
												// to this case's id so the reply takes the matching
												// branch.
												Message msg = handler.obtainMessage();
												msg.obj = result;
												msg.what = ResetPwd;
												handler.sendMessage(msg);
												Log.e("忘记密码", result + " ");
											}
										}, new HttpLoadingCallback() {

											@Override
											public void loading(int loading) {
												loadingShow(loading);
											}
										});
							} catch (ClientProtocolException e1) {
								e1.printStackTrace();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							break;
							
						case IsReg://检测是否注册
							url = "http://203.0.113.1/m/check_reg.php";
							obj = new JSONObject();
							params = new HashMap();
							try {
								obj.put("mob", tel.getText().toString().trim());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							params.put("pms", obj.toString());
							Log.e("TAG", url + params.toString());
							try {
								HttpConnectionUtil.httpConnect(url, params,
										HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
											@Override
											public void execute(String result) {
												Message msg = handler.obtainMessage();
												msg.obj = result;
												msg.what = IsReg;
												handler.sendMessage(msg);
												Log.e("是否注册", result + "");
											}
										}, new HttpLoadingCallback() {

											@Override
											public void loading(int loading) {
												loadingShow(loading);
											}
										});
							} catch (ClientProtocolException e1) {
								e1.printStackTrace();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							break;
							
						case YZM:
							// Sends the phone number with the locally made code so the server can
							// deliver it; the reply is posted with what YZM.
							url = "http://203.0.113.1/m/forget_code.php";
							obj = new JSONObject();
							params = new HashMap();
							try {
								obj.put("acc", tel.getText().toString().trim());
								obj.put("code", yzmrom);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							params.put("pms", obj.toString());
							Log.e("TAG", url);
							try {
								HttpConnectionUtil.httpConnect(url, params,
										HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
											@Override
											public void execute(String result) {
												Message msg = handler.obtainMessage();
												msg.obj = result;
												msg.what = YZM;
												handler.sendMessage(msg);
											}
										}, new HttpLoadingCallback() {

											@Override
											public void loading(int loading) {
												loadingShow(loading);
											}
										});
							} catch (ClientProtocolException e1) {
								e1.printStackTrace();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							break;
					
						default:
							break;
					}
				}
			}).start();
		} else {
			// Shown instead of starting the request; no reply message is posted, so handler does
			// not run.
			toastShort("您的网络不给力噢...", true);
		}
	}
}
