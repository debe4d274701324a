/*
 * Lists the user's money-apply records in a pull-to-refresh list, ten per request: pulling down
 * reloads the list and pulling up loads more. offset is shared state. It is reset to 0 before a
 * reload, read on a worker thread when each request is built, and set on the main thread to the
 * adapter's count after each reply. handler receives either the raw reply, as UPDATE, or an empty
 * message after a connection error, and stops the refresh animation in both cases. A broadcast
 * action also resets offset and reloads, and the first load is posted with a delay once the list
 * is built.
 */
package com.hs8090.wdl.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hs8090.wdl.BaseFragment;
import com.hs8090.wdl.R;
import com.hs8090.wdl.adapter.TiXianAdapter;
import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.entity.TiXianObj;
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

public class JiLuFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView mPullRefreshListView;

	private TiXianAdapter adapter;

	private List<TiXianObj> datas;
	private Globle globle;
	/**
	 * Position of the next page. The value 0 makes the next successful reply replace the list
	 * instead of extending it.
	 */
	private int offset = 0;
	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_DISABLE_SCROLL = 1;
	static final int MENU_SET_MODE = 2;
	static final int MENU_DEMO = 3;
	private ViewGroup layNodata;
	private static final int UPDATE = 201;

	/**
	 * Lets other components force a reload from the first page.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.hs8090.wdl.action_UPDATE_JILU_LIST")) {
				offset = 0;
				request();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate and removed in onDestroy, so the receiver lives as long as the
		// fragment, not as long as its view.
		IntentFilter filter = new IntentFilter(
				"com.hs8090.wdl.action_UPDATE_JILU_LIST");
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);// 界面已关闭: 不再加载
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so the
		// call is wrapped.
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Left empty, so switching tabs triggers no reload. Loading only happens on creation, on a
	 * pull or on the broadcast.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.jilu, container, false);
		globle = ((Globle) getActivity().getApplication());
		initLayout(v);
		return v;
	}

	public void initLayout(View v) {
		mPullRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.pull_refresh_list);
		// BOTH enables both gestures, which are routed to onPullDownToRefresh and
		// onPullUpToRefresh.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		layNodata = (ViewGroup) v.findViewById(R.id.layNodata);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
					}
				});

		ListView actualListView = mPullRefreshListView.getRefreshableView();

		// The adapter starts with an empty list. handler later passes it a replacement list
		// through setDatas.
		datas = new ArrayList<TiXianObj>();
		adapter = new TiXianAdapter(getActivity(), R.layout.tixianitem, datas);
		actualListView.setAdapter(adapter);
		// The first load is posted 600 ms later on handler instead of running at once.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				request();
			}
		}, 600);
	}

	/**
	 * offset is read on the worker thread while the JSON is built, so its value at that moment
	 * decides the page. size is fixed at 10.
	 */
	public void request() {
		if (Utils.isNetworkAvailable(getActivity())) {

			new Thread(new Runnable() {
				String url = null;
				JSONObject obj = null;
				Map params = null;

				public void run() {
					url = "http://203.0.113.10/m/money_apply_list.php";
					obj = new JSONObject();
					params = new HashMap<String, String>();

					try {
						obj.put("uid", globle.getCurrentUser().getId());
						obj.put("offset", offset);
						obj.put("size", 10);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					params.put("pms", obj.toString());
					Log.e("TAG", params.toString());

					try {
						HttpConnectionUtil.httpConnect(url, params,
								HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
									@Override
									public void execute(String result) {
										Message msg = handler.obtainMessage();
										msg.obj = result;
										msg.what = UPDATE;
										handler.sendMessage(msg);
										Log.e("TAG", "" + result);
									}
								}, new HttpLoadingCallback() {
									@Override
									public void loading(int precent) {
										// Forwards the connection's progress to the activity's
										// loading view.
										baseAct.loadingShow(precent);
									}
								});
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						// A what of 0 is not UPDATE, so handler only stops the refresh animation
						// and offset keeps its value.
						handler.sendEmptyMessage(0);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					}
				}
			}).start();
		} else {
			toastShort("您的网络不给力噢...", true);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs for every message, success or failure, so the pull gesture never stays stuck
			// spinning.
			mPullRefreshListView.onRefreshComplete();
			if (msg.what == UPDATE) {
				String result = msg.obj.toString();
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONObject data = jsonObject.getJSONObject("data");
					int res = data.optInt("res");
					// Any res other than 1 leaves the list unchanged, but offset and the no-data
					// view are still recomputed below.
					if (res == 1) {
						// Example: a pull-down sets offset to 0, so the reply's rows fill a new
						// list. A later pull-up, with offset at 10, appends the next rows to that
						// same list.
						if (offset == 0) {
							datas = new ArrayList<TiXianObj>();
						}
						// A missing array throws JSONException, which skips setDatas but still
						// reaches the offset update.
						JSONArray array = data.getJSONArray("array");
						for (int i = 0; i < array.length(); i++) {
							JSONObject j = array.getJSONObject(i);
							TiXianObj obj = new TiXianObj();
							// optString turns a missing field into an empty string instead of
							// failing the whole page.
							obj.setId(j.optString("id"));
							obj.setUid(j.optString("uid"));
							obj.setBank(j.optString("bank"));
							obj.setBank2(j.optString("bank2"));
							obj.setSend_date(j.optString("send_date"));
							obj.setStatus(j.optString("status"));
							obj.setMoney(j.optString("money"));
							datas.add(obj);
						}
						adapter.setDatas(datas);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// next page starts after the rows already shown
				offset = adapter.getCount();
				showlayNodata(adapter, layNodata);
			}
		};
	};

	@Override
	public void confRsult(Message msg) {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Stamps the pull header with the current time, then reloads from offset 0.
		long time = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1 = new Date(time);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(sdf.format(d1));
		offset = 0;
		request();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Keeps the current offset, so the reply is appended after the rows already shown.
		request();
	}

}
