/*
 * Renames a friend group: it checks the typed name, then posts the name and the group id to the
 * server on a background thread and hands the reply to a Handler on the thread that created the
 * dialog. A reply whose data.res is 1 sends the com.hs8090.wdl.action_refresh broadcast so
 * listeners can reload; any other result shows a failure toast. gid, flag and name are set only by
 * the five-argument constructor; the one-argument one leaves gid null and flag false, so the
 * prompt keeps its layout defaults.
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

import com.hs8090.wdl.R;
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

public class GroupNameDialog extends Dialog implements View.OnClickListener {
	private TextView title;
	private Button ok;
	private Button cancel;
	private EditText et;
	/**
	 * Chooses the branch in request and is reused as Message.what on the reply.
	 */
	private static final int GROUP_UPDATE = 100;
	private boolean flag;
	private String gid;
	private String name; 
	public GroupNameDialog(Context context, int theme,String gid,boolean flag,String name) {
		super(context, theme);
		this.gid = gid;
		this.flag=flag;
		this.name=name;
	}

	public GroupNameDialog(Context context) {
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
		// When flag is set, the title and input type change and the current group name is filled
		// in for editing.
		if(flag){
			title.setText("请输入分组名称");
			et.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			et.setText(name);
		}
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// Blank or whitespace-only names keep the dialog open; otherwise the request starts
			// and the dialog closes at once, while the worker thread still reads et afterwards.
			if (TextUtils.isEmpty(et.getText().toString().trim())) {
				Toast.makeText(getContext(),"分组名不能为空", Toast.LENGTH_SHORT) .show();
			}else{
				request(GROUP_UPDATE);
				dismiss();
			}
			break;
		case R.id.cancel:
			dismiss();
			break;
		default:
			break;
		}

	}
	/**
	 * When Utils.isNetworkAvailable reports no connection, nothing is sent and no toast or
	 * broadcast follows.
	 */
	public void request(int requestId) {
		if (Utils.isNetworkAvailable(getContext())) {
			new Thread(new Runnable() {
				String url = null;
				JSONObject obj = null;
				Map params = null;
				@Override
				public void run() {
					switch (requestId) {
					case GROUP_UPDATE:
						url = "http://203.0.113.1/m/friend_group_update.php";
						obj = new JSONObject();
						params = new HashMap();
						try {
							obj.put("top_no", 0);
							// Quotes are stripped from the trimmed name, e.g. the input ` Tom's
							// "A" ` is sent as `Toms A`.
							obj.put("name", et.getText().toString().trim().replaceAll("'", "").replaceAll("\"", ""));
							obj.put("gid", gid);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// The whole JSON object travels as one form field named pms.
						params.put("pms", obj.toString());
						Log.e("pms", params.toString());
						try {
							HttpConnectionUtil.httpConnect(url, params,
									HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
										@Override
										public void execute(String str) {
											Message msg=handler.obtainMessage();
											msg.obj=str;
											msg.what=GROUP_UPDATE;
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
							// no answer: the handler shows 修改失败
							handler.obtainMessage(GROUP_UPDATE, "").sendToTarget();
						} catch (IOException e) {
							e.printStackTrace();
							handler.obtainMessage(GROUP_UPDATE, "").sendToTarget();
						}
						break;
					}
				}
			}).start();
		}
	}
	/**
	 * Created as a field, so it binds to the Looper of the thread that constructs the dialog,
	 * normally the UI thread, where the toasts below can be shown.
	 */
	Handler handler=new Handler(){

		public void handleMessage(android.os.Message msg) {
			String result=msg.obj.toString();
			try {
				JSONObject obj=new JSONObject(result);
				JSONObject dataobj=obj.getJSONObject("data");
				// Only res equal to 1 counts as success; a missing data object or res key throws
				// JSONException and falls through to the failure toast below.
				int res=Integer.parseInt(dataobj.getString("res"));
				if(res==1){
					Intent intents =new Intent("com.hs8090.wdl.action_refresh");
					getContext().sendBroadcast(intents);
					Toast.makeText(getContext(), "修改成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getContext(), "修改失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getContext(), "修改失败", Toast.LENGTH_SHORT).show();
			}
		};
	};
}
