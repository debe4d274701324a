/*
 * Contacts screen that opens the new-friend and new-group screens, sends friend-add requests over
 * HTTP and links its pull-to-refresh gesture to broadcasts. A receiver registered in onAttach and
 * removed in onDestroy listens for three actions: one carries a uid and starts request, one shows
 * the new-friend badge, and one ends the pull animation. Pulling the view, or becoming visible
 * while a user is signed in, only broadcasts a refresh action and loads nothing itself. request
 * runs the POST on a worker thread and passes the raw reply to handler, which hides the loading
 * view and shows a toast with the outcome.
 */
package com.hs8090.wdl.fragment;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.hs8090.wdl.BaseFragment;
import com.hs8090.wdl.NewFriendActivity;
import com.hs8090.wdl.NewQunActivity;
import com.hs8090.wdl.R;
import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.util.HttpConnectionCallback;
import com.hs8090.wdl.util.HttpConnectionUtil;
import com.hs8090.wdl.util.HttpLoadingCallback;
import com.hs8090.wdl.util.MyExplandableListView;
import com.hs8090.wdl.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ContastFragment extends BaseFragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ScrollView> {
	private MyExplandableListView mExplandableListView;

	private View view;
	private TextView newfriends;
	private ImageView new_message;
	private TextView newqun;
	private ImageView newquniv;
	private PullToRefreshScrollView mRefreshScrollView;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The uid extra becomes tag_uid, the target of the friend-add request sent by request.
			if (intent.getAction().equals("com.hs8090.sm.success")) {
				request(AddFrid, intent.getStringExtra("uid"));
			}

			if (intent.getAction().equals("com.hs8090.yidingyou.newf")) {
				new_message.setVisibility(View.VISIBLE);
			}

			// Ends the animation that onRefresh started. The null check covers a broadcast that
			// arrives before onCreateView has bound the view.
			if (intent.getAction().equals("com.hs8090.wdl.action_refresh_finish")) {
				if (mRefreshScrollView != null) {
					mRefreshScrollView.onRefreshComplete();
				}
			}
		}
	};
	private Globle globle;
	private ImageView newfridiv;
	/**
	 * Request id that picks the case in request and is also set as the what of the reply message.
	 */
	private static final int AddFrid = 100;

	@Override
	public void onAttach(Activity activity) {
		// One filter covers all three actions the receiver tests. Registering here happens before
		// onCreateView, so broadcasts can arrive while the views are still null.
		IntentFilter filter = new IntentFilter("com.hs8090.sm.success");
		filter.addAction("com.hs8090.yidingyou.newf");
		filter.addAction("com.hs8090.wdl.action_refresh_finish");
		getActivity().registerReceiver(receiver, filter);
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onAttach, so the activity does not keep a receiver that
		// points at this fragment.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// globle is only set in onCreateView, so a visibility change reported before the view
		// exists sends nothing. With a signed-in user, the screen asks for its data to be
		// refreshed by broadcast.
		if (isVisibleToUser && globle != null && globle.getCurrentUser() != null) {
			Intent in = new Intent("com.hs8090.wdl.action_refresh");
			getActivity().sendBroadcast(in);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.contast, container, false);
		// The Application object is kept here and read later by setUserVisibleHint and by the
		// worker in request.
		globle = (Globle) getActivity().getApplication();
		mExplandableListView = (MyExplandableListView) view
				.findViewById(R.id.id_expandablelist);
		mRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.mRefreshScrollView);
		mRefreshScrollView.setOnRefreshListener(this);

		newfriends = (TextView) view.findViewById(R.id.newfriends);
		new_message = (ImageView) view.findViewById(R.id.new_message);
		newqun = (TextView) view.findViewById(R.id.newqun_tv);
		newquniv = (ImageView) view.findViewById(R.id.newqun_iv);
		newfridiv = (ImageView) view.findViewById(R.id.newfrid_iv);

		newfriends.setOnClickListener(this);
		newqun.setOnClickListener(this);
		newquniv.setOnClickListener(this);
		newfridiv.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The text and icon of each row lead to the same screen. The two new-friend views also
		// hide the new_message badge that the receiver shows, while the two group views only open
		// NewQunActivity.
		switch (v.getId()) {
		case R.id.newfrid_iv:
			Intent intent = new Intent(getActivity(), NewFriendActivity.class);
			new_message.setVisibility(View.GONE);
			startActivity(intent);
			break;
		case R.id.newfriends:
			Intent intent2 = new Intent(getActivity(), NewFriendActivity.class);
			new_message.setVisibility(View.GONE);
			startActivity(intent2);
			break;
		case R.id.newqun_tv:
			Intent intent3 = new Intent(getActivity(), NewQunActivity.class);
			startActivity(intent3);
			break;
		case R.id.newqun_iv:
			Intent intent4 = new Intent(getActivity(), NewQunActivity.class);
			startActivity(intent4);
			break;
		}
	}

	/**
	 * With no network it only shows a toast. Otherwise the loading view is shown here, and handler
	 * hides it when a reply comes back, or the empty string from a failed connection. Only AddFrid
	 * has a case in the switch.
	 */
	public void request(int requestId, String tag_uid) {
		if (Utils.isNetworkAvailable(getActivity())) {
			baseAct.loading();
			new Thread(new Runnable() {
				String url = null;
				JSONObject obj = null;

				Map params = null;

				public void run() {
					switch (requestId) {
					case AddFrid:
						url = "http://203.0.113.10/m/friend_add.php";
						obj = new JSONObject();
						params = new HashMap<String, String>();

						// A JSONException is only printed, so pms then holds whichever fields were
						// put before it.
						try {
							obj.put("uid", globle.getCurrentUser().getId());
							obj.put("tag_uid", tag_uid);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The whole JSON object is sent as a single form field named pms.
						params.put("pms", obj.toString());
						Log.e("pms", params.toString());

						try {
							HttpConnectionUtil.httpConnect(url, params,
									HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
										@Override
										public void execute(String Result) {
											// The reply goes through handler, so the toasts and
											// hideLoading run on the thread handler belongs to.
											Message msg = handler
													.obtainMessage();
											msg.obj = Result;
											msg.what = AddFrid;
											handler.sendMessage(msg);
											Log.e("删除结果", Result);
										}
									}, new HttpLoadingCallback() {
										@Override
										public void loading(int precent) {

										}
									});
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							// no answer: the handler hides the loading dialog and shows 申请失败
							handler.obtainMessage(AddFrid, "").sendToTarget();
						} catch (IOException e) {
							e.printStackTrace();
							handler.obtainMessage(AddFrid, "").sendToTarget();
						}
						break;
					}
				}
			}).start();
		} else {
			baseAct.toastShort("您的网络不给力噢...", true);
		}
	}

	/**
	 * Created with the no-argument Handler constructor as a field, so it is bound to the looper of
	 * the thread that builds the fragment.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			baseAct.hideLoading();
			// msg.what is not checked, so every message is read as a friend-add reply that should
			// be JSON with a data object.
			String result = msg.obj.toString();
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONObject data = jsonObject.getJSONObject("data");
				// optInt gives 0 when res is missing or not a number, which leads to the
				// retry-later toast. A missing data object throws instead and goes to the catch.
				int res = data.optInt("res");
				if (res == 1) {

					Toast.makeText(getActivity(), "申请成功", Toast.LENGTH_SHORT)
							.show();

				} else {
					Toast.makeText(getActivity(), "申请失败,请稍后再试",
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				Toast.makeText(getActivity(), "申请失败", Toast.LENGTH_SHORT)
						.show();
				e.printStackTrace();
			}

		};
	};

	@Override
	public void confRsult(Message msg) {

	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// The spinner keeps running until the refresh-finish action reaches the receiver.
		Intent refresh = new Intent("com.hs8090.wdl.action_refresh");
		getActivity().sendBroadcast(refresh);
	}

}
