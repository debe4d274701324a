/*
 * Shows the store page's new-order badge and refreshes the signed-in user's goods count and
 * balance. The badge, tvNewOrderTips, follows a locally stored order count. It is updated on view
 * creation, on resume, when the page becomes visible and on each new-order broadcast. request()
 * posts the user's account from a worker thread and passes the reply to handler as message UPDATE.
 * Handler writes the two values into globle.spu without touching any view.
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
import android.widget.TextView;

import com.hs8090.wdl.BaseFragment;
import com.hs8090.wdl.R;
import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.entity.User;
import com.hs8090.wdl.util.HSUtils;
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

public class StoreFragment extends BaseFragment{
	private View view;
	private User user;
	private Globle globle;
	private TextView tvNewOrderTips;
	
	/**
	 * Refreshes the badge on each new-order broadcast; the receiver is registered from onCreate
	 * until onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.hs8090.wdl.NEW_ORDER_UNREAD")){
				showOrderTips();
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// user is set in onCreateView, which runs before onResume, so request can read the
		// account.
		request(UPDATE);
		if(tvNewOrderTips!=null){
			showOrderTips();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter("com.hs8090.wdl.NEW_ORDER_UNREAD");
		getActivity().registerReceiver(receiver, filter);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}
	
	
	
	private static final int UPDATE = 201;
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only UPDATE is handled; a JSON error is logged and leaves the stored values as they
			// were.
			switch (msg.what) {
			case UPDATE:
				String result = msg.obj.toString();
				try {
					JSONObject dataObj = new JSONObject(result).getJSONObject("data");
					JSONObject obj = dataObj.getJSONObject("obj");
					// getString throws when a key is missing. A missing goods_num therefore stores
					// neither value, while a missing balance still stores goods_num.
					globle.spu.setGoods_num(obj.getString("goods_num"));
					globle.spu.setBalance(obj.getString("balance"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(isVisibleToUser){
			if(tvNewOrderTips!=null){
				showOrderTips();
			}
		}
	}
	
	private void showOrderTips() {
		
		// GONE at zero, so the badge takes no space. The stored count is capped at 99: a stored
		// 120 is saved back as 99 and the badge reads 99, while lower counts are shown as they
		// are.
		if(HSUtils.loadOrderNum(getActivity())>0){
			tvNewOrderTips.setVisibility(View.VISIBLE);
		}else{
			tvNewOrderTips.setVisibility(View.GONE);
		}
		if(HSUtils.loadOrderNum(getActivity())>=99){
			HSUtils.saveOrderNum(getActivity(),99);
		}
		tvNewOrderTips.setText(HSUtils.loadOrderNum(getActivity())+"");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.store, container, false);
		globle = (Globle) getActivity().getApplication();
		// Captured once here; request sends its account as the mob parameter.
		user = globle.getCurrentUser(); 
		tvNewOrderTips = (TextView) view.findViewById(R.id.tvNewOrderTips);
		if(tvNewOrderTips!=null){
			showOrderTips();
		}
		return view;
	}

	@Override
	public void confRsult(Message msg) {
		
	}
	
	public void request(int requestId) {
		// Without a network only a short toast is shown, and no thread starts.
		if (Utils.isNetworkAvailable(getActivity())) {
			new Thread(new Runnable() {
				String url = null;
				JSONObject obj = null;
				Map params = null;

				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					url = "http://203.0.113.10/m/user_info.php";
					obj = new JSONObject();
					params = new HashMap<String, String>();
					try {
						/**
						 * 接口参数
						 */
						obj.put("mob", user.getAcc());
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					params.put("pms", obj.toString());
					Log.e("TAG", params.toString());
					Log.e("TAG", url);
					try {
						HttpConnectionUtil.httpConnect(url, params,
								HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {

									@Override
									public void execute(String result) {
										// Tagging the message with UPDATE sends the reply to the
										// only case handler processes.
										Message message = handler.obtainMessage();
										message.obj = result;
										message.what = UPDATE;
										handler.sendMessage(message);
										Log.e("TAG", result);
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
				}
			}).start();
		} else {
			toastShort("您的网络不给力噢...", true);
		}
	}

}
