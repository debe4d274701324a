/*
 * Offers actions on one friend, identified by tag_uid for the user uid: delete it, move it to
 * another group through MoveGroupActivity, or just close. Deletion posts uid and tag_uid to the
 * server on a background thread and hands the reply to a Handler. When data.res is 1 it broadcasts
 * com.hs8090.wdl.action_refresh, removes the friend from the local database through
 * SqlTool.del_frid and shows a success toast. Every button dismisses the dialog; the one-argument
 * constructor leaves uid null and tag_uid 0.
 */
package com.hs8090.wdl.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.hs8090.wdl.MoveGroupActivity;
import com.hs8090.wdl.R;
import com.hs8090.wdl.util.HttpConnectionCallback;
import com.hs8090.wdl.util.HttpConnectionUtil;
import com.hs8090.wdl.util.HttpLoadingCallback;
import com.hs8090.wdl.util.SqlTool;
import com.hs8090.wdl.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDelDialog extends Dialog implements android.view.View.OnClickListener {
	private Button delfrid;
	private Button updategroup;
	private Button btn_exit;
	/**
	 * Request ids that pick the branch in request and are copied into Message.what of the reply.
	 */
	private static final int DelFrid = 100;
	private static final int AddGroup = 101;
	private String uid;
	private int tag_uid;
	public MyDelDialog(Context context, int theme,String uid,int tag_uid) {
		super(context, theme);
		this.uid = uid;
		this.tag_uid=tag_uid;
	}

	public MyDelDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialogdel);
		delfrid = (Button) this .findViewById(R.id.delfrid);
		updategroup = (Button) this.findViewById(R.id.updategroup);
		btn_exit = (Button) this.findViewById(R.id.btn_exit);
		delfrid.setOnClickListener(this);
		updategroup.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
			case R.id.delfrid:
				// The dialog closes as soon as the request starts; the result shows up later as a
				// toast through handler, which still uses this dialog's context.
				request(DelFrid,tag_uid);
				dismiss();
				break;
			case R.id.updategroup:
				Intent intent=new Intent(getContext(),MoveGroupActivity.class);
				// tag_uid goes to MoveGroupActivity as an int extra.
				intent.putExtra("tag_uid", tag_uid);
				getContext().startActivity(intent);
				dismiss();
				break;
			case R.id.btn_exit:
				dismiss();
				break;
			default:
			break;
		}

	}

	/**
	 * The tag_uid parameter shadows the field: the request body uses the parameter, while the
	 * local delete in handler uses the field. From onClick both hold the same value.
	 */
	public void request(int requestId,int tag_uid) 
	{
		// Without a network connection nothing is sent and the user gets no feedback.
		if (Utils.isNetworkAvailable(getContext())) 
		{
			new Thread(new Runnable() {
				String url = null;
				JSONObject obj = null;
				Map params = null;
				@Override
				public void run() {
					switch (requestId) 
					{	
					case DelFrid:
							url = "http://203.0.113.1/m/friend_del.php";
							obj = new JSONObject();
							params = new HashMap();
							try 
							{
								// The body is {"uid": uid, "tag_uid": tag_uid}, serialized into
								// the pms form field.
								obj.put("uid", uid);
								obj.put("tag_uid", tag_uid);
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
											public void execute(String str) {
												Message msg=handler.obtainMessage();
												msg.obj=str;
												msg.what=DelFrid;
												handler.sendMessage(msg);
												Log.e("删除结果", str);
											}
										}, new HttpLoadingCallback() {
											@Override
											public void loading(int l) {
											}
										});
							} catch (ClientProtocolException e) {
								e.printStackTrace();
								// no answer: the handler shows 删除失败
								handler.obtainMessage(DelFrid, "").sendToTarget();
							} catch (IOException e) {
								e.printStackTrace();
								handler.obtainMessage(DelFrid, "").sendToTarget();
							}
						break;
						
					// Posts uid with top_no 0 to the group-add endpoint; its exceptions only print
					// and post no message, so no toast appears for them.
					case AddGroup:
						url = "http://203.0.113.1/m/friend_group_add.php";
						obj = new JSONObject();
						params = new HashMap();
						try 
						{
							obj.put("uid", uid);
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
										public void execute(String str) {
											Message msg=handler.obtainMessage();
											msg.obj=str;
											msg.what=AddGroup;
											handler.sendMessage(msg);
											Log.e("删除结果", str);
										}
									}, new HttpLoadingCallback() {
										@Override
										public void loading(int l) {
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
	 * Bound to the creating thread's Looper. It does not look at msg.what: any reply whose
	 * data.res is 1 triggers the broadcast, the local delete of the field tag_uid and the success
	 * toast.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			String result=msg.obj.toString();
			try {
				JSONObject obj=new JSONObject(result);
				JSONObject dataobj=obj.getJSONObject("data");
				int res=Integer.parseInt(dataobj.getString("res"));
				if(res==1){
					Intent intent =new Intent("com.hs8090.wdl.action_refresh");
					getContext().sendBroadcast(intent);
					// The local row is removed only after the server confirms, keyed by tag_uid as
					// a string, e.g. 42 becomes "42".
					SqlTool tool=new SqlTool(getContext());
					tool.del_frid(tag_uid+"");
					Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show();
			}
		};
	};
}
