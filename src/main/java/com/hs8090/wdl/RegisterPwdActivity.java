/*
 * Completes registration for a phone number: the number and a code arrive as intent extras, the
 * user types a password twice, and register checks the input before request posts it on a
 * background thread. Each request kind is tagged Register, IsReg or YZM, and the HTTP callback
 * passes the raw response to handler with that tag in msg.what, so JSON parsing and UI changes run
 * on the thread that built the activity. A successful Register reply becomes a User stored in
 * Globle, and MainActivity opens in a cleared task. An IsReg reply that allows registration sends
 * the YZM request and starts a countdown on yzm_btn through minHandler.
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

public class RegisterPwdActivity extends BaseActivity {
	private EditText tel, yzm, pwd, npwd;
	private Globle globle;
	private Button resign, yzm_btn;
	private String tel_str = "";
	/**
	 * Shared tags: request switches on them to pick the endpoint, and handler compares msg.what
	 * with them to pick how to parse the reply.
	 */
	private static final int Register = 200, IsReg = 201, YZM = 202;// 请求网络后返回的标志
	/**
	 * Filled from the "code" intent extra and sent back unchanged as the "code" field of the YZM
	 * request.
	 */
	private String yzmrom = "";// 验证码
	/**
	 * Created while the activity is constructed, so its messages run on the main thread; each
	 * message first hides the loading indicator that request showed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideLoading();
			if (msg.what == Register) {// 登陆(注册)
				String str = msg.obj.toString();
				try {
					JSONObject target = new JSONObject(str);
					JSONObject data = target.getJSONObject("data");
					// res picks the outcome: 1 means registered, with the user in obj; -1 means
					// the number was already registered; any other value shows the generic failure
					// toast.
					int res = data.getInt("res");
					if (res == 1) {

						// Every field is read with getString, so a reply missing any one of these
						// keys throws into the catch below, which shows the failure toast instead
						// of logging in.
						JSONObject obj = data.getJSONObject("obj");
						User user = new User();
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

						globle.setUser(user);
						// Logs in with the account and password as returned in obj, not with the
						// text typed on this screen.
						globle.login(user.getAcc(), user.getPwd());
						// 跳转到主页
						Intent intent = new Intent(RegisterPwdActivity.this,
								MainActivity.class);
						// NEW_TASK with CLEAR_TASK empties the current task, so Back from
						// MainActivity cannot return here; finish() below also ends this activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						toast("注册成功", Toast.LENGTH_SHORT, true);
						startActivity(intent);
						finish();
					} else if (res == -1) {
						toast("用户已注册过", Toast.LENGTH_SHORT, true);
					} else if (res == 0) {
						toast("注册失败,请稍后再试", Toast.LENGTH_SHORT, true);
					} else {
						toast("注册失败,请稍后再试", Toast.LENGTH_SHORT, true);
					}
				} catch (Exception e) {
					toast("注册失败,请稍后再试", Toast.LENGTH_SHORT, true);
					e.printStackTrace();
				}

			}
			if (msg.what == IsReg) {// 是否已注册
				String str = msg.obj.toString();
				try {
					JSONObject target = new JSONObject(str);
					JSONObject data = target.getJSONObject("data");
					int res = data.getInt("res");
					// res 1 is read as "not yet registered": the code is requested and the button
					// locked, while any other res reports the number as taken.
					if (res == 1) {
						request(RegisterPwdActivity.YZM);
						toast("验证码已成功发到您手机，请注意查收", Toast.LENGTH_SHORT, true);
						yzm_btn.setEnabled(false);
						// 60秒倒计时
						new Thread() {
							public void run() {
								for (int i = 60; i >= 0; i--) {
									try {
										Thread.sleep(1000);
										minHandler.sendMessage(minHandler
												.obtainMessage(2, i));
									} catch (Exception e) {
										e.printStackTrace();
										break;
									}
								}
							}
						}.start();
					} else {
						toast("手机号已经注册过了", Toast.LENGTH_SHORT, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	};
	/**
	 * msg.obj holds the countdown value as an Integer; text equal to "0" ends the countdown, and
	 * any other value is shown followed by " s".
	 */
	Handler minHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.obj.toString().equals("0")) {
				yzm_btn.setText("验证码");
				yzm_btn.setEnabled(true);
			} else {
				yzm_btn.setText(msg.obj.toString() + " " + "s");
			}

		}
	};

		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_pwd);
		globle = (Globle) getApplication();
		initLayout();
	}

	/**
	 * tel_str and yzmrom come from the launching intent; a missing "phone" extra leaves tel_str
	 * null, and register then stops at its empty-number check.
	 */
	private void initLayout() {
		Intent intent = getIntent();
		tel_str = intent.getStringExtra("phone");
		yzmrom = intent.getStringExtra("code");
		tel = (EditText) findViewById(R.id.tel);
		yzm = (EditText) findViewById(R.id.yzm);

		pwd = (EditText) findViewById(R.id.pwd);
		npwd = (EditText) findViewById(R.id.npwd);
		resign = (Button) findViewById(R.id.resign);
		yzm_btn = (Button) findViewById(R.id.getyzm);

	}

	/**
	 * Checks in order: number present, password not empty, both entries equal, then the number's
	 * format through Utils.isMobileNO; the Register request goes out only when all pass. For
	 * example, "abc" and "abd" stop at the mismatch toast. The number checked is tel_str from the
	 * intent, not the tel field.
	 */
	public void register(View v) {
		String pwd_str = pwd.getText().toString().trim();
		String npwd_str = npwd.getText().toString().trim();
		if (TextUtils.isEmpty(tel_str)) {
			toast("请输入正确的手机号码", Toast.LENGTH_SHORT, true);
		} else if (pwd_str.equals("") || pwd_str == null) {
			toast("密码不能为空", Toast.LENGTH_SHORT, true);
		} else if (!pwd_str.equals(npwd_str)) {
			toast("两次输入的密码不一致", Toast.LENGTH_SHORT, true);
		} else {
			boolean ismob = Utils.isMobileNO(tel_str);
			if (ismob) {
				request(Register);
			} else {
				toast("请输入正确的手机号", Toast.LENGTH_SHORT, true);
			}

		}
	}

	public void get_yzmClick(View v) {
	}

	public void click2PingTai(View v) {
	}

	@Override
	public void result(int flag, String result) {

	}


	/**
	 * With no network it only shows a toast; otherwise it shows loading and makes the HTTP call on
	 * a new thread. Each case builds a JSON object and sends its text as the single POST parameter
	 * "pms"; the response reaches handler tagged with requestId.
	 */
	public void request(final int requestId) {
		if (Utils.isNetworkAvailable(this)) {
			loading();
			new Thread(new Runnable() {
				String url = null;
				JSONObject obj = null;
				Map params = null;

				@Override
				public void run() {
					switch (requestId) {
					case Register:
						url = "http://203.0.113.10/m/register.php";
						obj = new JSONObject();
						params = new HashMap();
						try {
							obj.put("mob", tel_str);
							// The password is re-read from the field at send time and hashed with
							// Md5Util before it is put in the payload.
							obj.put("pwd", Md5Util.getMD5String(pwd.getText()
									.toString().trim()));
							// The device's ANDROID_ID goes into the token field.
							obj.put(
									"token",
									Settings.Secure.getString(
											getContentResolver(),
											Settings.Secure.ANDROID_ID));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						params.put("pms", obj.toString());
						Log.e("TAG", url);

						try {
							HttpConnectionUtil.httpConnect(url, params,
									HttpConnectionUtil.HttpMethod.POST,
									new HttpConnectionCallback() {

										@Override
										public void execute(String response) {
											Message message = handler
													.obtainMessage();
											message.obj = response;
											message.what = Register;
											handler.sendMessage(message);
										}
									}, new HttpLoadingCallback() {

										@Override
										public void loading(int status) {
											// Only the Register request forwards progress to
											// loadingShow; the progress callbacks of the other two
											// cases are empty.
											loadingShow(status);
										}
									});
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					case IsReg:
						url = "http://203.0.113.10/m/check_reg.php";
						obj = new JSONObject();
						params = new HashMap();
						try {
							// IsReg and YZM take the number from the tel field, while Register
							// uses tel_str.
							obj.put("mob", tel.getText().toString().trim());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						params.put("pms", obj.toString());
						Log.e("TAG", url + params.toString());

						try {
							HttpConnectionUtil.httpConnect(url, params,
									HttpConnectionUtil.HttpMethod.POST,
									new HttpConnectionCallback() {

										@Override
										public void execute(String response) {
											Message message = handler
													.obtainMessage();
											message.obj = response;
											message.what = IsReg;
											handler.sendMessage(message);
											Log.e("是否注册", response);
										}
									}, new HttpLoadingCallback() {

										@Override
										public void loading(int status) {

										}
									});
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					case YZM:
						url = "http://203.0.113.10/m/reg_code.php";
						obj = new JSONObject();
						params = new HashMap();
						try {
							obj.put("acc", tel.getText().toString().trim());
							obj.put("code", yzmrom);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						params.put("pms", obj.toString());
						Log.e("TAG", url + params.toString());

						try {
							HttpConnectionUtil.httpConnect(url, params,
									HttpConnectionUtil.HttpMethod.POST,
									new HttpConnectionCallback() {

										@Override
										public void execute(String response) {
											Message message = handler
													.obtainMessage();
											message.obj = response;
											message.what = YZM;
											handler.sendMessage(message);
										}
									}, new HttpLoadingCallback() {

										@Override
										public void loading(int status) {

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

	@Override
	public void confRsult(Message msg) {

	}

	@Override
	public void backClick(View v) {
		super.onBackPressed();
	}
}
