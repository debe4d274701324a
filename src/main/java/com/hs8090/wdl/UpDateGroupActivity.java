/*
 * Lists the user's friend groups, each with its friends, as fetched from the server. onCreate
 * registers a refresh receiver and calls request for the list. request posts a JSON "pms"
 * parameter on a new thread and forwards the raw reply to handler. handler parses it on the UI
 * thread into GroupObj and FriendsObj items in groupObjs and refreshes the adapter. A refresh
 * broadcast empties the list and fetches it again, and the receiver is unregistered in onDestroy.
 * addgroup opens MyDialog for the current user.
 */
package com.hs8090.wdl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.hs8090.wdl.adapter.GroupAdapter;
import com.hs8090.wdl.dialog.MyDialog;
import com.hs8090.wdl.entity.FriendsObj;
import com.hs8090.wdl.entity.GroupObj;
import com.hs8090.wdl.util.HttpConnectionCallback;
import com.hs8090.wdl.util.HttpConnectionUtil;
import com.hs8090.wdl.util.HttpLoadingCallback;
import com.hs8090.wdl.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpDateGroupActivity extends BaseActivity{

	/**
	 * 修改组
	 */
	private static final int FRIEND_LIST = 200;
	/**
	 * Only this request uses the tag_uid and gid arguments.
	 */
	private static final int MOVE_GROUP = 201;

	private ListView listview;
	private GroupAdapter adapter;
	/**
	 * The adapter holds this same list, so the list is cleared and refilled in place rather than
	 * replaced.
	 */
	List<GroupObj> groupObjs = null;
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

	public void menuClick(View v) {

		super.onBackPressed();
	}

	/**
	 * A click handler from the layout. user and globle are inherited, and the dialog ignores
	 * outside touches.
	 */
	public void addgroup(View v) {
		MyDialog dialog = new MyDialog(this, R.style.MyDialog, user.getId(),
				true, globle);// 打开分组
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updategroup);
		init();

		IntentFilter filter = new IntentFilter("com.hs8090.wdl.action_refresh");
		registerReceiver(receiver, filter);

		listview = (ListView) findViewById(R.id.listview);
		groupObjs = new ArrayList<GroupObj>();
		adapter = new GroupAdapter(this, R.layout.updategroup_item, groupObjs);
		listview.setAdapter(adapter);

		request(FRIEND_LIST, 0, "");
	}
	
	/**
	 * Does nothing when offline, so the list stays as it is and the user gets no message.
	 */
	public void request(final int requestId,final int tag_uid,final String gid) {
		
		if(Utils.isNetworkAvailable(this)){
			new Thread(new Runnable() {
	
				String url = null;
				JSONObject obj = null;
				Map params = null;
	
				@Override
				public void run() {
					switch (requestId) {
					
					case FRIEND_LIST:// 获取好友
						
						url = "http://203.0.113.10/m/friend_list.php";
	
						obj = new JSONObject();
						params = new HashMap();
	
						try {
							obj.put("uid", user.getId());
	
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
	
						params.put("pms", obj.toString());
	
						try {
							// Network errors are only printed, so handler gets no message and the
							// list keeps its contents.
							HttpConnectionUtil.httpConnect(url, params,HttpConnectionUtil.HttpMethod.POST,
							   new HttpConnectionCallback() {
								@Override
								public void execute(String response) {
									// Handing the reply to handler moves parsing to the UI thread,
									// where the adapter may be touched.
									Message message = handler.obtainMessage();
									message.obj = response;
									message.what = FRIEND_LIST;
									handler.sendMessage(message);
									Log.e("TAG", response);
	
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
						
					case MOVE_GROUP:// 移到组
						url = "http://203.0.113.10/m/friend_move_group.php";
						obj = new JSONObject();
						params = new HashMap();
	
						try {
							obj.put("uid", user.getId());
							obj.put("tag_uid", tag_uid);
							obj.put("gid", gid);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
	
						params.put("pms", obj.toString());
	
						try {
							HttpConnectionUtil.httpConnect(url, params,HttpConnectionUtil.HttpMethod.POST,
							   new HttpConnectionCallback() {
								@Override
								public void execute(String response) {
									Message message = handler.obtainMessage();
									message.obj = response;
									// Posted as FRIEND_LIST, so handler runs the list parser on
									// this reply. The list changes only if the reply carries
									// data.res 1 and an array.
									message.what = FRIEND_LIST;
									handler.sendMessage(message);
									Log.e("TAG", "" + response);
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
					}
				}
			}).start();
		}
	}
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == FRIEND_LIST) {
				String response = msg.obj.toString();
				JSONObject jsonObject;
				try {
					// Expected shape: data.res, plus data.array of objects with id, name, is_only
					// and a friends array of tag_uid, acc, nickName and head_img. Any missing key
					// throws JSONException.
					jsonObject = new JSONObject(response).getJSONObject("data");
					int res = jsonObject.getInt("res");
					// Any other res leaves the list unchanged.
					if (res == 1) {
						GroupObj gObj = null;
						// The list is cleared before the loop, so an exception partway through
						// leaves only the groups parsed so far, and the adapter is not notified.
						groupObjs.clear();
						JSONArray jsonArray = jsonObject.getJSONArray("array");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							gObj = new GroupObj();
							gObj.setId(obj.getString("id"));
							gObj.setName(obj.getString("name"));
							gObj.setIs_only(obj.getString("is_only"));
							JSONArray fArray = obj.getJSONArray("friends");
							List<FriendsObj> friendsObjs = new ArrayList<FriendsObj>();
							for (int j = 0; j < fArray.length(); j++) {
								JSONObject fObject = fArray.getJSONObject(j);
								FriendsObj fObj = new FriendsObj();
								fObj.setTag_uid(fObject.getString("tag_uid"));
								fObj.setAcc(fObject.getString("acc"));
								fObj.setNickName(fObject.getString("nickName"));
								fObj.setHead_img(fObject.getString("head_img"));
								friendsObjs.add(fObj);
							}
							gObj.setList(friendsObjs);
							groupObjs.add(gObj);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 更新数据
			if (intent.getAction().equals("com.hs8090.wdl.action_refresh")) {
				// Emptying the view first means it stays blank until the new reply arrives, or for
				// good if the device is offline.
				groupObjs.clear();
				adapter.notifyDataSetChanged();
				request(FRIEND_LIST, 0, "");
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}

}
