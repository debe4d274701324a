/*
 * Changes the account password. The three fields are checked locally first, and then the MD5
 * hashes of the old and new passwords are posted with the account on a background thread. The
 * reply is handled on the main thread; on success the new hash is stored in the inherited user and
 * saved through globle.setUser, and the screen closes. onCreate calls the inherited init, then
 * initlayout, which finds the fields and makes this activity the button's click listener.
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
import android.widget.Toast;

import com.hs8090.utils.utils.HttpConnectionCallback;
import com.hs8090.utils.utils.HttpConnectionUtil;
import com.hs8090.utils.utils.HttpLoadingCallback;
import com.hs8090.utils.utils.Md5Util;
import com.hs8090.wdl.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class updatePwdActivity extends BaseActivity implements View.OnClickListener{
	private EditText pwd;
	private EditText newpwd;
	private EditText connewpwd;
	private Button update;
	/**
	 * This message code links the network callback to the handler's branch.
	 */
	private static final int ChangePwd=200;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatepwd);
		this.init();
		this.initlayout();
	}
	@Override
	public void confRsult(Message msg) {
		
	}
	public void initlayout(){
		pwd=(EditText) findViewById(R.id.pwd);
		newpwd=(EditText) findViewById(R.id.newpwd);
		connewpwd=(EditText) findViewById(R.id.connew_pwd);
		update=(Button) findViewById(R.id.update);
		update.setOnClickListener(this);
	}
	@Override
	public void backClick(View v) {
		super.onBackPressed();
	}

	@Override
	public void result(int flag, String result) {

	}

	@Override
	public void onClick(View arg0) {
		String password=pwd.getText().toString().trim();
		String newpassword=newpwd.getText().toString().trim();
		String confirmpwd=connewpwd.getText().toString().trim();
		// The checks run in order and stop at the first failure: empty old password, new password
		// outside 6 to 20 characters after trimming, new password equal to the old one, and
		// confirmation mismatch. For example, old "abc123" and new "abc12" fail the length check
		// before equality is tested.
		if(TextUtils.isEmpty(password)){
			 toast("请输入原密码", Toast.LENGTH_SHORT, true);
		}else if(newpassword.length()<6||newpassword.length()>20){
			 toast("新密码长度不合格", Toast.LENGTH_SHORT, true);
		}else if(password.equals(newpassword)){
			toast("新密码与原密码不能相同", Toast.LENGTH_SHORT, true);
		}else if(!confirmpwd.equals(newpassword)){
			toast("输入的新密码不一致", Toast.LENGTH_SHORT, true);
		}else{
			request();
		}
	}
	
	/**
	 * Does nothing when no network is available. Network exceptions are only printed, so no reply
	 * reaches the handler and no toast appears.
	 */
	public void request(){
		if(Utils.isNetworkAvailable(this)){
			new Thread(new Runnable(){
				String url=null;
				JSONObject obj=null;
				Map params=null;

				@Override
				public void run() {
					url="http://203.0.113.1/m/change_pass.php";
					obj=new JSONObject();
					params=new HashMap();
					try {
						obj.put("acc", user.getAcc());
						// The fields are read again and trimmed on the worker thread, and both
						// passwords go out as MD5 strings rather than as the typed text.
						obj.put("pwd", Md5Util.getMD5String(pwd.getText().toString().trim()));
						obj.put("npwd", Md5Util.getMD5String(newpwd.getText().toString().trim()));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					params.put("pms", obj.toString());
					try {
						HttpConnectionUtil.httpConnect(url,params,HttpConnectionUtil.HttpMethod.POST,new HttpConnectionCallback() {
							@Override
							public void execute(String response) {
								Message message=handler.obtainMessage();
			        		    message.obj=response;
			        		    message.what=ChangePwd;
			        		    handler.sendMessage(message);
			        		    Log.e("修改密码",response);
							}
						}, new HttpLoadingCallback() {
							@Override
							public void loading(int status) {
								// Loading status from the HTTP helper is passed straight to the
								// inherited loadingShow.
								loadingShow(status);
							}
						});
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}).start();
		}
	}
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==ChangePwd){
				String str=msg.obj.toString();
				try {
					// data.res 1 means the password was changed, 2 means the old password was
					// wrong, and any other value shows a generic failure. A malformed body is only
					// printed.
					int result=new JSONObject(str).getJSONObject("data").getInt("res");
					if(result==1){
						// The local user keeps the MD5 of the new field, the same value that was
						// sent. It is saved through globle before the screen closes.
						user.setPwd(Md5Util.getMD5String(newpwd.getText().toString().trim()));
						globle.setUser(user);
						toast("修改成功", Toast.LENGTH_SHORT, true);
						finish();
					}else if(result==2){
						toast("密码错误", Toast.LENGTH_SHORT, true);
					}else{
						toast("修改失败", Toast.LENGTH_SHORT, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
