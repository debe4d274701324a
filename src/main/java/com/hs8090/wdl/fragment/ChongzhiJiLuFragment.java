/*
 * Shows the user's top-up history as a pull-to-refresh list, loaded from the server ten rows at a
 * time. request builds a JSON body with uid, offset and size and posts it on a worker thread. It
 * then hands the response to handler, which parses it on the main thread, replaces or extends
 * datas, and updates the adapter and the empty view. offset is shared state: the first load, a
 * pull down and the refresh broadcast start at 0, while a pull up continues from the rows already
 * loaded.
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
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hs8090.wdl.BaseFragment;
import com.hs8090.wdl.R;
import com.hs8090.wdl.adapter.MyAdapter;
import com.hs8090.wdl.entity.ChongZhiEntity;
import com.hs8090.wdl.entity.Globle;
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

public class ChongzhiJiLuFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Replaced by a new list when offset is 0 and appended to otherwise; the adapter is given it
	 * again after each response.
	 */
	private List<ChongZhiEntity> datas;
	private Globle globle;
	private ViewGroup layNodata;
	/**
	 * Set to datas.size() after every UPDATE response, and read by the worker thread in request as
	 * the starting row.
	 */
	private int offset = 0;// 已加载条数
	private ChongJiLuAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;

	/**
	 * what code for a response body; the exception path sends 0 instead, which only ends the
	 * refresh animation.
	 */
	private static final int UPDATE = 0xC9;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(
				"com.hs8090.wdl.action_UPDATE_JILU_LIST");
		// Registered in onCreate rather than onCreateView, so a refresh broadcast is received for
		// as long as the fragment exists; it is unregistered in onDestroy.
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);// 界面已关闭: 不再加载
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals("com.hs8090.wdl.action_UPDATE_JILU_LIST")) {
				// UI刷新
				offset = 0;
				// With offset reset, the reply replaces the list instead of appending to it.
				request();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Empty override, so visibility changes do not trigger loading; the first load comes from
	 * initLayout.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.jilu, container, false);
		globle = (Globle) getActivity().getApplication();
		initLayout(view);
		return view;
	}

	public void initLayout(View v) {
		mPullRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.pull_refresh_list);
		// BOTH enables the pull-down gesture (reload) and the pull-up gesture (next page), which
		// reach the OnRefreshListener2 methods below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		layNodata = (ViewGroup) v.findViewById(R.id.layNodata);
		mPullRefreshListView.setOnRefreshListener(this);
		// 滑动到底部
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {

					}
				});
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		datas = new ArrayList<ChongZhiEntity>();
		adapter = new ChongJiLuAdapter(getActivity(), datas);
		actualListView.setAdapter(adapter);
		// The first load is delayed 600 ms after the views are built; onDestroy removes this
		// callback if the fragment closes first.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				request();
			}
		}, 600);

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, including the failure message 0, so the pull indicator
			// always stops.
			mPullRefreshListView.onRefreshComplete();
			if (msg.what == UPDATE) {
				String str = msg.obj.toString();
				try {
					JSONObject data = new JSONObject(str).getJSONObject("data");
					// Rows are added only when res is 1; otherwise datas is kept, and offset stays
					// at its size.
					if (data.getInt("res") == 1) {
						if (offset == 0) {
							// Example: a pull down sets offset to 0, so a reply of 10 rows gives a
							// new list of 10 and offset 10. A following pull up sends offset 10
							// and appends the next page.
							datas = new ArrayList<ChongZhiEntity>();
						}
						JSONArray array = data.getJSONArray("array");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							datas.add(new ChongZhiEntity(object));
						}
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}

				adapter.setList(datas);
				offset = datas.size();
				showlayNodata(adapter, layNodata);
			}

		}

	};

	public void request() {
		if (Utils.isNetworkAvailable(getActivity())) {
			new Thread(new Runnable() {
				String url = null;
				JSONObject obj = null;
				Map params = null;

				@Override
				public void run() {
					url = "http://203.0.113.10/m/money_top_list.php";
					obj = new JSONObject();
					params = new HashMap();
					try {
						obj.put("uid", globle.getCurrentUser().getId());
						obj.put("offset", offset);
						obj.put("size", 10);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The server receives the JSON as a single POST field named pms.
					params.put("pms", obj.toString());
					Log.e("TAG", params.toString());
					try {
						HttpConnectionUtil.httpConnect(url, params,
								HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
									@Override
									public void execute(String response) {
										// Passing the response through handler moves it to the
										// handler's thread, where views are updated.
										Message msg = handler.obtainMessage();
										msg.obj = response;
										msg.what = UPDATE;
										handler.sendMessage(msg);
										Log.e("TAG", "" + response);
									}
								}, new HttpLoadingCallback() {
									@Override
									public void loading(int status) {
										// The loading status is forwarded to the host activity's
										// indicator.
										baseAct.loadingShow(status);
									}
								});
					} catch (ClientProtocolException e) {

						e.printStackTrace();
						// Sends what 0 so that handler still ends the refresh, without touching
						// datas or offset.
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

	@Override
	public void confRsult(Message msg) {
	}

	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_DISABLE_SCROLL = 1;
	static final int MENU_SET_MODE = 2;
	static final int MENU_DEMO = 3;

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Stamps the pull header with the current time, then reloads from offset 0.
		long time = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1 = new Date(time);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
				format.format(d1));
		offset = 0;
		request();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Leaves offset as it is, so the request asks for the rows after those already shown.
		request();
	}

	private class ChongJiLuAdapter extends MyAdapter<ChongZhiEntity> {

		public ChongJiLuAdapter(Context context, List<ChongZhiEntity> list) {
			super(context, list);
		}

		public int getContentView() {
			return R.layout.item_chong_zhi_jilu;
		}

		@Override
		public void onInitView(View view, int position) {
			ChongZhiEntity e = getList().get(position);
			TextView vTime = get(view, R.id.vTime);
			TextView vMoney = get(view, R.id.vMoney);
			TextView vPayType = get(view, R.id.vPayType);
			// Pay types 0 and 1 get a label; any other value leaves vPayType's text unchanged.
			if(e.getPay_type() == 0){
				vPayType.setText("微信支付");
			}else if(e.getPay_type()==1){
				vPayType.setText("支付宝支付");
			}
			vTime.setText(e.getSdate() + "");
			vMoney.setText(e.getMoney() + "");
		}

	}
}
