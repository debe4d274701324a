/*
 * Logs a user in with a mobile number and password. A login tap checks that both fields are
 * non-empty and that the number passes Utils.isMobileNO, then request starts a thread that posts
 * the number, the MD5 of the password and the device ANDROID_ID as JSON. The response is passed
 * back as a message to handler on the main thread. On res 1 the handler builds a User from the
 * reply, stores it in Globle, opens MainActivity and finishes.
 */
package com.hs8090.wdl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.entity.User;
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

/**
 * 登陆
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText username, pwd;
	private Button login;
	private TextView forgetpwd;
	private TextView updatepwd;
	private Globle globle;
	
	/**
	 * Serves both as the request id passed to request and as the message code checked in handler.
	 */
	private static final int Login = 200;

	@Override
	public void result(int flag, String result) {
		
	}

	@Override
	public void confRsult(Message msg) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// The application object is cast to Globle, which keeps the user after a successful login.
		globle = (Globle) getApplication();
		initlayout();
	}

	private void initlayout() {
		username = (EditText) findViewById(R.id.username);
		pwd = (EditText) findViewById(R.id.pwd);
		login = (Button) findViewById(R.id.login);
		forgetpwd=(TextView) findViewById(R.id.forgetpwd);
		login.setOnClickListener(this);
		forgetpwd.setOnClickListener(this);
	}

	/**
	 * 注册
	 * 
	 * @param v
	 */
	public void menuClick(View v) {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}
	/**
	 * 修改密码
	 * 
	 * @param v
	 */
	public void updatePwd(View v) {
		Intent intent = new Intent(this, updatePwdActivity.class);
		startActivity(intent);
	}

	@Override
	public void backClick(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// Fields are checked after trimming, so input made only of spaces counts as empty; the
			// same trimmed text is what gets sent.
			if(TextUtils.isEmpty(username.getText().toString().trim())){
				toastShort("请输入手机号码", true);
			}else if(TextUtils.isEmpty(pwd.getText().toString().trim())){
				toastShort("请输入密码", true);
			}else{
				
				boolean ismob=Utils.isMobileNO(username.getText().toString().trim());
				if (ismob) {
					request(Login);
				} else {
					toast("请输入正确的手机号", Toast.LENGTH_SHORT, true);
				}
			}
			
			break;
		case R.id.forgetpwd:
			Intent intent2 = new Intent(this, ForgetPwdActivity.class);
			startActivity(intent2);
			break;
		}
	}
	/**
	 * requestId selects the URL and body inside the thread, and any id other than Login does
	 * nothing. The network check and the loading indicator happen on the calling thread.
	 */
	public void request(int requestId) {
		if (Utils.isNetworkAvailable(this)) {
			loading();
			new Thread(new Runnable() {
				String url = null;
				JSONObject obj = null;
				Map params = null;
				@Override
				public void run() {
					switch (requestId) {
					case Login:
						url = "http://203.0.113.10/m/login.php";
						obj = new JSONObject();
						params = new HashMap<String, String>();
						try {
							obj.put("mob", username.getText().toString().trim());
							obj.put("pwd", Md5Util.getMD5String(pwd
									.getText().toString().trim()));
							// The device's ANDROID_ID is sent as the token.
							obj.put("token", Settings.Secure.getString(
									getContentResolver(),
									Settings.Secure.ANDROID_ID));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// The whole JSON body travels as a single form parameter named pms.
						params.put("pms", obj.toString());
						try {
							HttpConnectionUtil.httpConnect(url, params,
									HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {

										@Override
										public void execute(String response) {
											// The raw response string goes to handler, which was
											// created on the main thread and is bound to it, so
											// the UI work happens there.
											Message message = handler
													.obtainMessage();
											message.obj = response;
											message.what = Login;
											handler.sendMessage(message);
											Log.e("登录", " ||| response received");
										}
									}, new HttpLoadingCallback() {

										@Override
										public void loading(int status) {
											loadingShow(status);
										}
									});
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;

					default:
						break;
					}
				}
			}).start();

		} else {
			toastShort("您的网络不给力噢...", true);
		}

	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// hideLoading runs first for every message.
			hideLoading();
			if (msg.what == Login) {
				String str = msg.obj.toString();
				try {
					
					JSONObject job = new JSONObject(str);
					// The reply must contain data.res: 1 means success, 6 means the user does not
					// exist, and any other value is a general failure.
					JSONObject data=job.getJSONObject("data");
					int res=data.getInt("res");
					if(res==1){
						toast("登录成功", Toast.LENGTH_SHORT, true);
						JSONObject obj=data.getJSONObject("obj");
						// Every field below is read with getString, so any missing key throws
						// JSONException. That exception is caught and printed, and then no user is
						// stored and no screen is opened.
						User user=new User();
						user.setId(obj.getString("id"));
						user.setAcc(obj.getString("acc"));
						user.setAddr(obj.getString("addr"));
						user.setPwd(obj.getString("pwd"));
						user.setUname(obj.getString("uname"));
						user.setHead_img(obj.getString("head_img"));
						user.setMy_txt(obj.getString("my_txt"));
						user.setNick(obj.getString("nick"));
						user.setAge(obj.getString("age"));
						user.setSex(obj.getString("sex"));
						user.setUp_num(obj.getString("up_num"));
						user.setCom_num(obj.getString("com_num"));
						user.setFriend_num(obj.getString("friend_num"));
						user.setUref_num(obj.getString("uref_num"));
						user.setBalance(obj.getString("balance"));
						user.setLat(obj.getString("lat"));
						user.setLng(obj.getString("lng"));
						user.setGeohash(obj.getString("geohash"));
						user.setLocation(obj.getString("location"));
						user.setReg_date(obj.getString("reg_date"));
						user.setIs_enable(obj.getString("is_enable"));
						user.setBirthday(obj.getString("birthday"));
						user.setOrder_num(obj.getString("order_num"));
						user.setMsg_num(obj.getString("msg_num"));
						user.setCart_num(obj.getString("cart_num"));
						user.setHas_shop(obj.getString("has_shop"));
						user.setGoods_num(obj.getString("goods_num"));
						// The user is stored in Globle before MainActivity starts and before
						// globle.login is called with the account and the pwd value from the
						// reply.
						globle.setUser(user);
						Intent intent = new Intent(LoginActivity.this,
								MainActivity.class);
						startActivity(intent);
						globle.login(user.getAcc(), user.getPwd());
						finish();
					}else if(res==6){
						toast("登陆失败,用户不存在", Toast.LENGTH_SHORT, true);
					}else{
						toast("登陆失败", Toast.LENGTH_SHORT, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};
}
