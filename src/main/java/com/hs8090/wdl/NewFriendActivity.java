/*
 * Lists incoming friend requests in a pull-to-refresh list and reloads them on demand.
 * request(offset) posts the user id, offset and a page size of 15 to the server on a background
 * thread. The reply comes back to the main-thread handler as message 100, which parses it into
 * FriAuthObj rows, appends them to datas, refreshes the adapter and ends the refresh spinner. A
 * pull, a restart of the screen or the NEW_FRIEND_UPDATE_LIST broadcast each clear datas and
 * request from offset 0. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.hs8090.wdl;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hs8090.wdl.adapter.NewFriendAdapter;
import com.hs8090.wdl.entity.FriAuthObj;
import com.hs8090.wdl.util.HttpConnectionCallback;
import com.hs8090.wdl.util.HttpConnectionUtil;
import com.hs8090.wdl.util.HttpLoadingCallback;
import com.hs8090.wdl.util.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的朋友
 *
 */
public class NewFriendActivity extends BaseActivity {
	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_DISABLE_SCROLL = 1;
	static final int MENU_SET_MODE = 2;
	static final int MENU_DEMO = 3;
	private NewFriendAdapter adapter;
	/**
	 * Backs the adapter: rows are added only in the handler and removed by clear() before each
	 * reload, so it must stay the same list passed to NewFriendAdapter.
	 */
	List<FriAuthObj> datas;
	private ViewGroup layNodata;
	private PullToRefreshListView mPullRefreshListView;

	@Override
	public void result(int flag, String result) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newfriend);
		init();

		initLayout();
		// initLayout() must run first, because the reply appends to datas and notifies adapter,
		// and both are created there.
		request(0);

		// 注册广播刷新列表
		IntentFilter filter = new IntentFilter("com.hs8090.wdl.NEW_FRIEND_UPDATE_LIST");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(mPullRefreshListView!=null)
		mPullRefreshListView.setRefreshing();
		reload();
	}

	/** setRefreshing() only shows the spinner; the list is loaded again here */
	private void reload() {
		// Clearing before the request stops a reload from appending the same rows after the old
		// ones; notifying right away empties the list on screen while the reply is pending.
		datas.clear();
		adapter.notifyDataSetChanged();
		request(0);
	}

	/**
	 * 广播
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.hs8090.wdl.NEW_FRIEND_UPDATE_LIST")) {
				if (mPullRefreshListView != null) {
					// Ends any refresh in progress before showing the spinner again and reloading.
					mPullRefreshListView.onRefreshComplete();
					mPullRefreshListView.setRefreshing();
					reload();
				}
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; leaving the receiver registered after destroy
		// would leak it.
		unregisterReceiver(receiver);
	}
	@Override
	public void backClick(View view) {
		super.onBackPressed();
	}
	public void initLayout() {
		layNodata = (ViewGroup) this.findViewById(R.id.layNodata);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView = (PullToRefreshListView) this.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current time, formatted as year-month-day
				// hour:minute:second.
				long time = System.currentTimeMillis();
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// 实例化
				Date d1 = new Date(time);
				// 格式化时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(format.format(d1));
				// Rows are cleared without notifying the adapter; the list is redrawn when the
				// reply's notifyDataSetChanged runs.
				datas.clear();
				request(0);
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		datas = new ArrayList<FriAuthObj>();
		adapter = new NewFriendAdapter(this, R.layout.newfrienditem, datas);
		actualListView.setAdapter(adapter);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				FriAuthObj auth;
				String json = msg.obj.toString();
				try {
					JSONObject strJson = new JSONObject(json);
					JSONObject data = strJson.getJSONObject("data");
					// Only res 1 adds rows: an array of 3 items appends 3 FriAuthObj and notifies
					// the adapter once.
					if (Integer.parseInt(data.getString("res")) == 1) {
						JSONArray array = data.getJSONArray("array");
						for (int i = 0; i < array.length(); i++) {
							auth = new FriAuthObj();
							JSONObject ob = array.getJSONObject(i);
							auth.setAcc(ob.getString("acc"));
							auth.setHead_img(ob.getString("head_img"));
							auth.setId(ob.getString("id"));
							auth.setNickName(ob.getString("nickName"));
							auth.setSdate(ob.getString("sdate"));
							auth.setUid(ob.getString("uid"));
							datas.add(auth);
						}
						adapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mPullRefreshListView.onRefreshComplete();
				}
				// Runs after every message 100, on success or parse failure, so the no-data layout
				// follows the current adapter contents.
				showlayNodata(adapter, layNodata);
				break;
			}
		}
	};

	/**
	 * Must stay 100 to match the case label in handler.
	 */
	private int GetListSuccess = 100;
	public void request(final int offset){
		if(Utils.isNetworkAvailable(this)){
			new Thread(new Runnable() {
				String url = null;
				JSONObject obj = null;
				Map params = null;

				public void run() {
					url = "http://203.0.113.10/m/friend_auth_list.php";
					obj = new JSONObject();
					// The server receives one form field, pms, holding the JSON text, for example
					// uid, offset 0 and size 15.
					params = new HashMap();
					try {
						obj.put("uid", user.getId());
						obj.put("offset",offset);
						obj.put("size", 15);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					params.put("pms", obj.toString());
					try {
						HttpConnectionUtil.httpConnect(url, params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
							// Runs off the main thread, so the result is handed to handler instead
							// of touching views here.
							public void execute(String result) {
								Message message = handler.obtainMessage();
								message.obj = result;
								message.what = GetListSuccess;
								handler.sendMessage(message);
								Log.e("结果", "" + result);
							};
						}, new HttpLoadingCallback() {
							@Override
							public void loading(int arg0) {
							}
						});
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						// no answer: the handler ends the refresh
						handler.obtainMessage(GetListSuccess, "").sendToTarget();
					} catch (IOException e) {
						e.printStackTrace();
						handler.obtainMessage(GetListSuccess, "").sendToTarget();
					}
	
				}
			}).start();
		}else{
			// Offline path: no request is made, so the spinner is closed here because no reply
			// will arrive to close it.
			toastShort("您的网络不给力噢...",true);
			mPullRefreshListView.onRefreshComplete();
		}
	}
	@Override
	public void confRsult(Message msg) {

	}
}
