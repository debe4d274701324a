/*
 * Lists the signed-in user's friend groups fetched from friend_list.php, then, when a group is
 * tapped, sends either a move-to-group request or a friend-accept request for that group and
 * closes the screen. request() runs each HTTP POST on a new background thread and hands the
 * response text to handler as a Message whose what is the request id (FRIEND_LIST, MOVE_GROUP or
 * ACCEPT_FRIEND). handler parses the JSON, fills the list or shows a toast, and broadcasts
 * com.hs8090.wdl.action_refresh after a successful move or accept. groupname and groupId are
 * filled together, so a list position also indexes the group id used by the click listener.
 */
package com.hs8090.wdl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class MoveGroupActivity extends BaseActivity {

	private ListView listview;
	private ArrayAdapter<String> adapter;
	private List<String> groupname;
	private static final int FRIEND_LIST = 200;
	private Intent intent;
	private List<String> groupId;
	private static final int MOVE_GROUP = 201;
	private static final int ACCEPT_FRIEND = 202;
	private static final int Login_PT3 = 203;
	private TextView txt_title;
	/**
	 * Parsed groups with their friends. Only the FRIEND_LIST branch adds to it, and onCreate must
	 * create it before that response arrives.
	 */
	List<GroupObj> groupObjs = null;
	/**
	 * Created while the activity is constructed, so handleMessage runs on that thread's looper.
	 * Each branch reads msg.obj as the raw response text.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == FRIEND_LIST) {
				String str = msg.obj.toString();
				try {
					JSONObject object = new JSONObject(str);
					// Expects {"data":{"res":1,"array":[...]}}. Any other res leaves the list
					// unchanged. A missing key throws JSONException into the catch below, and
					// groups added before the failure stay in the lists.
					JSONObject data = object.getJSONObject("data");
					int res = data.getInt("res");
					if (res == 1) {
						JSONArray array = data.getJSONArray("array");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							GroupObj group = new GroupObj();
							group.setId(obj.getString("id"));
							group.setName(obj.getString("name"));
							// Name and id are appended in the same iteration, so groupname.get(3)
							// and groupId.get(3) always describe the same group.
							groupname.add(obj.getString("name"));
							groupId.add(obj.getString("id"));
							JSONArray friendArray = obj.getJSONArray("friends");
							List<FriendsObj> list = new ArrayList<FriendsObj>();
							for (int j = 0; j < friendArray.length(); j++) {
								JSONObject fObject = friendArray.getJSONObject(j);
								FriendsObj friendsObj = new FriendsObj();
								friendsObj.setTag_uid(fObject
										.getString("tag_uid"));
								friendsObj.setAcc(fObject.getString("acc"));
								friendsObj.setNickName(fObject
										.getString("nickName"));
								friendsObj.setHead_img(fObject
										.getString("head_img"));
								list.add(friendsObj);
							}
							group.setList(list);
							groupObjs.add(group);
						}
						// Notified once, after the whole array is parsed, because the adapter
						// reads groupname directly.
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == ACCEPT_FRIEND) {
				String str = msg.obj.toString();

				try {
					JSONObject obj = new JSONObject(str);
					JSONObject data = obj.getJSONObject("data");
					// res is read as a string and then parsed, so both "1" and 1 in the JSON give
					// 1.
					int res = Integer.parseInt(data.getString("res"));
					if (res == 1) {
						// After an accept succeeds, other screens listening for this action are
						// told to reload.
						Intent intent = new Intent("com.hs8090.wdl.action_refresh");
						 MoveGroupActivity.this.sendBroadcast(intent);
						Toast.makeText(MoveGroupActivity.this, "添加好友成功", Toast.LENGTH_SHORT).show();
					} else if (res == 2) {
						Toast.makeText(MoveGroupActivity.this, "拒绝加好友成功", Toast.LENGTH_SHORT).show();
					} else if (res == -1) {
						Toast.makeText(MoveGroupActivity.this, "记录不存在", Toast.LENGTH_SHORT).show();
					} else if (res == 0) {
						Toast.makeText(MoveGroupActivity.this, "添加好友失败", Toast.LENGTH_SHORT).show();
					} else if (res == -2) {
						Toast.makeText(MoveGroupActivity.this, "已是好友", Toast.LENGTH_SHORT).show();
					} else if (res == -3) {
						Toast.makeText(MoveGroupActivity.this, "拒绝加好友失败", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MoveGroupActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MoveGroupActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == MOVE_GROUP) {
				try {
					// An empty string, which request() sends after a connection error, makes new
					// JSONObject("") throw. That lands in the catch and shows the failure toast.
					if (new JSONObject(msg.obj.toString()).getJSONObject("data").getInt("res") == 1) {
						MoveGroupActivity.this.sendBroadcast(new Intent("com.hs8090.wdl.action_refresh"));
						Toast.makeText(MoveGroupActivity.this, "移动成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MoveGroupActivity.this, "移动失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MoveGroupActivity.this, "移动失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movegruop);
		init();
		intent = getIntent();
		listview = (ListView) findViewById(R.id.listview);
		txt_title = (TextView) findViewById(R.id.txt_title);
		// isgroup defaults to true, so the title changes only when the caller passes false
		// explicitly.
		if (!intent.getBooleanExtra("isgroup", true))
			txt_title.setText("选择分组");
		// The lists must exist before the adapter wraps groupname and before the response handler
		// appends to them.
		groupObjs = new ArrayList<GroupObj>();
		groupname = new ArrayList<String>();
		groupId = new ArrayList<String>();
		adapter = new ArrayAdapter<String>(this, R.layout.groupnameitem,
				groupname);
		listview.setAdapter(adapter);
		// tag_uid 0 and the empty gid are ignored by the FRIEND_LIST case.
		request(FRIEND_LIST, 0, "");
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The refresh broadcast fires on every tap, before the request is sent and
				// whatever its outcome.
				Intent intent = new Intent("com.hs8090.wdl.action_refresh");
				MoveGroupActivity.this.sendBroadcast(intent);
				// isgroup true (the default) means move. With isgroup false, isAdd true still
				// means move, and otherwise the friend request is accepted. tag_uid defaults to 0,
				// and gid is the tapped row's id from groupId.
				if (MoveGroupActivity.this.intent
						.getBooleanExtra("isgroup", true)) {
					request(MOVE_GROUP, MoveGroupActivity.this.intent
							.getIntExtra("tag_uid", 0), groupId.get(position));
				} else {
					txt_title.setText("选择分组");
					if (MoveGroupActivity.this.intent.getBooleanExtra("isAdd",
							false)) {
						request(MOVE_GROUP, MoveGroupActivity.this.intent
								.getIntExtra("tag_uid", 0), groupId
								.get(position));
					} else {
						request(ACCEPT_FRIEND, MoveGroupActivity.this.intent
								.getIntExtra("tag_uid", 0), groupId
								.get(position));
					}
				}
				// The screen closes right after the request thread starts. The reply is still
				// delivered to handler later, so its toast appears after the list is gone.
				finish();
			}
		});
	}

	@Override
	public void result(int requestId, String result) {

	}

	@Override
	public void confRsult(Message msg) {

	}

	@Override
	public void backClick(View v) {
		super.onBackPressed();
	}

	/**
	 * Does nothing when there is no network. Each call starts its own thread, builds a "pms" JSON
	 * body for the chosen endpoint and forwards the response through handler.
	 */
	public void request(final int requestId, final int tag_uid, final String gid) {
		if (Utils.isNetworkAvailable(this)) {
			new Thread(new Runnable() {
				String url = null;
				JSONObject obj = null;
				Map params = null;

				@Override
				public void run() {
					switch (requestId) {
					case FRIEND_LIST:
						url = "http://203.0.113.10/m/friend_list.php";
						obj = new JSONObject();
						params = new HashMap();
						try {
							// user is inherited from BaseActivity. The list is always requested
							// for the signed-in user.
							obj.put("uid", user.getId());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// The whole JSON object is sent as the text of a single form field named
						// pms.
						params.put("pms", obj.toString());
						try {
							HttpConnectionUtil.httpConnect(url, params,
									HttpConnectionUtil.HttpMethod.POST,
									new HttpConnectionCallback() {
										@Override
										public void execute(String response) {

											// The response is passed as a Message so that parsing
											// and widget updates happen in handler rather than in
											// the callback.
											Message message = handler
													.obtainMessage();
											message.obj = response;
											message.what = FRIEND_LIST;
											MoveGroupActivity.this.handler
													.sendMessage(message);
											Log.e("TAG", response);

										}
									}, new HttpLoadingCallback() {
										@Override
										public void loading(int progress) {

										}
									});
						} catch (ClientProtocolException e) {
							// For FRIEND_LIST, errors post no message, so the list simply stays
							// empty.
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					case MOVE_GROUP:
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
							HttpConnectionUtil.httpConnect(url, params,
									HttpConnectionUtil.HttpMethod.POST,
									new HttpConnectionCallback() {
										@Override
										public void execute(String response) {
											Message message = handler
													.obtainMessage();
											message.obj = response;
											message.what = MOVE_GROUP;
											MoveGroupActivity.this.handler
													.sendMessage(message);
											Log.e("TAG", response);

										}
									}, new HttpLoadingCallback() {
										@Override
										public void loading(int progress) {

										}
									});
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							// no answer: the handler shows 移动失败
							handler.obtainMessage(MOVE_GROUP, "").sendToTarget();
						} catch (IOException e) {
							e.printStackTrace();
							handler.obtainMessage(MOVE_GROUP, "").sendToTarget();
						}
						break;
					case ACCEPT_FRIEND:
						url = "http://203.0.113.10/m/friend_auth_hd.php";
						obj = new JSONObject();
						params = new HashMap();
						try {
							// Here tag_uid is sent under the key "id", with status 1 and the group
							// chosen for the new friend.
							obj.put("id", tag_uid);
							obj.put("status", 1);
							obj.put("gid", gid);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						params.put("pms", obj.toString());
						try {
							HttpConnectionUtil.httpConnect(url, params,
									HttpConnectionUtil.HttpMethod.POST,
									new HttpConnectionCallback() {
										@Override
										public void execute(String response) {
											Message message = handler
													.obtainMessage();
											message.obj = response;
											message.what = ACCEPT_FRIEND;
											MoveGroupActivity.this.handler
													.sendMessage(message);
											Log.e("TAG", response);

										}
									}, new HttpLoadingCallback() {
										@Override
										public void loading(int progress) {

										}
									});
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							// no answer: the handler shows 请求失败
							handler.obtainMessage(ACCEPT_FRIEND, "").sendToTarget();
						} catch (IOException e) {
							e.printStackTrace();
							handler.obtainMessage(ACCEPT_FRIEND, "").sendToTarget();
						}
						break;

					}
				}
			}).start();
		}
	}

}
