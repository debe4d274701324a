/*
 * Shows a one-field dialog that either adds a friend by ID or creates a new friend group,
 * depending on isAddGroup. OK validates the input, starts a background POST and closes the dialog;
 * the reply comes back through a Handler whose msg.what picks the branch. A confirmed friend
 * request is also sent as a command message through Globle.sendCMDMessage, carrying a ChatMsg
 * built from the current user. Both successful paths broadcast com.hs8090.wdl.action_refresh. uid
 * and globle are set only by the five-argument constructor, which the friend path needs because it
 * reads globle.getCurrentUser().
 */
package com.hs8090.wdl.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.entity.ChatMsg;
import com.hs8090.wdl.R;
import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.util.HttpConnectionCallback;
import com.hs8090.wdl.util.HttpConnectionUtil;
import com.hs8090.wdl.util.HttpLoadingCallback;
import com.hs8090.wdl.util.TimeUtil;
import com.hs8090.wdl.util.Utils;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDialog extends Dialog implements View.OnClickListener {
	private EditText et;
	private TextView title;
	private Button ok;
	private Button cancel;
	private static final int AddFrid = 100;
	private static final int AddGroup = 101;
	private String uid;
	private boolean isAddGroup;
	/**
	 * Supplies the current user for the self-add check and the ChatMsg, and sends the command
	 * message after a successful add.
	 */
	private Globle globle;
	
	public MyDialog(Context context, int theme,String uid,boolean isAddGroup,Globle globle) {
		super(context, theme);
		this.uid = uid;
		this.isAddGroup=isAddGroup;
		this.globle=globle;
	}

	public MyDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydialog);
		et = (EditText) this.findViewById(R.id.et);
		ok = (Button) this.findViewById(R.id.ok);
		title = (TextView) this.findViewById(R.id.title);
		cancel=(Button) this.findViewById(R.id.cancel);
		// In group mode the title and input type change and the hint is cleared; friend mode keeps
		// the layout defaults.
		if(isAddGroup){
			title.setText("请输入添加分组名称");
			et.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			et.setHint("");
		}
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// Each invalid case breaks before dismiss so the user can correct the input; only a
			// started request reaches dismiss.
			if(isAddGroup){
				if (TextUtils.isEmpty(et.getText().toString().trim())) {
					Toast.makeText(getContext(),"新增组名不能为空", Toast.LENGTH_SHORT) .show();
					break;
					} else {
						request(AddGroup);
					}
			}else{
				// Length is checked on the untrimmed text, so input of only spaces passes here,
				// unlike the group branch, which trims first.
				if(et.getText().length()==0){
					Toast.makeText(getContext(),"好友ID不能为空", Toast.LENGTH_SHORT) .show();
					break;
				}else if(et.getText().toString().trim().equals(uid)||
						et.getText().toString().trim().equals(globle.getCurrentUser().getAcc())){
					Toast.makeText(getContext(),"不能加自己为好友", Toast.LENGTH_SHORT) .show();
					break;
				}else
					request(AddFrid);
			}
			dismiss();
			break;
		case R.id.cancel:
			dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * Does nothing without a network connection; requestId picks the endpoint and body, and the
	 * same id tags the reply.
	 */
	public void request(int requestId) 
	{
		if (Utils.isNetworkAvailable(getContext())) 
		{
			new Thread(new Runnable() 
			{
				String url = null;
				JSONObject obj = null;
				Map params = null;
				@Override
				public void run() {
					switch (requestId) 
					{
					case AddFrid:
							url = "http://203.0.113.1/m/friend_add.php";
							obj = new JSONObject();
							params = new HashMap();
							try 
							{
								obj.put("uid", uid);
								// The typed friend ID is read from et on the worker thread, after
								// onClick has already dismissed the dialog.
								obj.put("tag_uid", et.getText().toString().trim());
							} catch (JSONException e1) 
							{
								e1.printStackTrace();
							}
							params.put("pms", obj.toString());
							Log.e("pms", params.toString());
							try 
							{
								HttpConnectionUtil.httpConnect(url, params,
										HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() 
										{
											@Override
											public void execute(String response) {
												Message msg=handler.obtainMessage();
												msg.obj=response;
												msg.what=AddFrid;
												handler.sendMessage(msg);
												Log.e("加好友结果", response);
											}
										}, new HttpLoadingCallback() {
											@Override
											public void loading(int progress) {
											}
										});
							} catch (ClientProtocolException e) {
								// Transport failures here only print; no message reaches handler,
								// so no toast appears.
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						break;
						
					case AddGroup:
						url = "http://203.0.113.1/m/friend_group_add.php";
						obj = new JSONObject();
						params = new HashMap();
						try 
						{
							obj.put("uid", uid);
							// Quotes are stripped the same way as in the group rename, so 'A"B' is
							// sent as AB.
							obj.put("name", et.getText().toString().trim().replaceAll("'", "").replaceAll("\"", ""));
							obj.put("top_no", 0);
						} catch (JSONException e1) 
						{
							e1.printStackTrace();
						}
						params.put("pms", obj.toString());
						Log.e("pms", params.toString());
						try 
						{
							HttpConnectionUtil.httpConnect(url, params,
									HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() 
									{
										@Override
										public void execute(String response) {
											Message msg=handler.obtainMessage();
											msg.obj=response;
											msg.what=AddGroup;
											handler.sendMessage(msg);
											Log.e("加分组结果", response);
										}
									}, new HttpLoadingCallback() {
										@Override
										public void loading(int progress) {
										}
									});
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					break;
						
					}
				}
			}).start();
		}
	}
	/**
	 * Bound to the creating thread's Looper; msg.what decides whether the reply is read as a
	 * friend request or a new group.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==AddFrid){
				String result=msg.obj.toString();
				try {
					JSONObject object=new JSONObject(result);
					JSONObject dataobj=object.optJSONObject("data");
					// res arrives as text and is parsed: 1 means success, -1 means the user does
					// not exist, and anything else shows the failure toast.
					int res=Integer.parseInt(dataobj.optString("res"));
					if(res==1){
						// The server's obj value becomes the target account, both in this
						// ChatMsg's recipient with the fixed XMPP suffix and in sendCMDMessage;
						// the timestamp comes from TimeUtil.getTime for the current time.
						ChatMsg chatMsg=new ChatMsg(dataobj.getString("obj")+"@203.0.113.1/XMPP", globle.getCurrentUser().getId(), 
								globle.getCurrentUser().getAcc()+"@203.0.113.1/XMPP", globle.getCurrentUser().getNick(), globle.getCurrentUser().getHead_img(), "3","", "0",
								TimeUtil.getTime(new Date().getTime()));
						//2.发消息
						globle.sendCMDMessage(dataobj.getString("obj"),globle.getCurrentUser().getAcc()+"请求加为好友", chatMsg,"发送申请成功", "发送失败", "com.hs8090.yidingyou.newf");
						//3.发广播				
						Intent intent =new Intent("com.hs8090.wdl.action_refresh");
						getContext().sendBroadcast(intent);
					}else if(res==-1){
						Toast.makeText(getContext(), "好友不存在", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getContext(), "申请失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Parse errors only print, so a malformed reply shows no toast in this branch
					// or the group branch.
					e.printStackTrace();
				}
			}else if(msg.what==AddGroup){
				String result=msg.obj.toString();
				try {
					JSONObject obj=new JSONObject(result);
					JSONObject dataobj=obj.optJSONObject("data");
					int res=Integer.parseInt(dataobj.optString("res"));
					if(res==1){
						// On success the toast appears before the refresh broadcast is sent.
						Toast.makeText(getContext(), "添加成功", Toast.LENGTH_SHORT).show();
						Intent intent =new Intent("com.hs8090.wdl.action_refresh");
						getContext().sendBroadcast(intent);
					}else{
						Toast.makeText(getContext(), "添加失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
}
