/*
 * Shows the user's chat conversation list below a fixed system-message header and keeps it
 * current. request() posts the account from a worker thread, and the reply comes back to handler
 * as message 200, where it replaces the contents of list and refreshes adapter. The list is
 * fetched again on each onResume, and one second after any new-chat or news broadcast. The
 * header's dot, imgDian, follows the locally stored system-message count. initLayout must run
 * before any reply is handled, since handler uses list, adapter and mProgressBar.
 */
package com.hs8090.wdl.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.hs8090.entity.ChatEntity;
import com.hs8090.utils.utils.HttpConnectionCallback;
import com.hs8090.utils.utils.HttpConnectionUtil;
import com.hs8090.utils.utils.HttpLoadingCallback;
import com.hs8090.wdl.MsgCenterAct;
import com.hs8090.wdl.R;
import com.hs8090.wdl.adapter.ContastAdapter;
import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.util.HSUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends Fragment {
	private View viewLayout;
	
	private ContastAdapter adapter;
	private ListView listview;
	private List<ChatEntity> list;
	private Globle globle;
	private View viewHeadsysMsg;
	private ImageView imgDian;
	
	ProgressBar mProgressBar;
	@Override
	public void onResume() {
		// The fetch starts first; the dot below is set from the locally stored count, not from the
		// reply.
		request();
		super.onResume();
		// imgDian is null until onCreateView has run, so this guards calls that arrive earlier.
		if(imgDian!=null){
			if(HSUtils.loadSysNum(getActivity())>0){
				imgDian.setVisibility(View.VISIBLE);
			}else{
				imgDian.setVisibility(View.INVISIBLE);
			}
		}
		
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// A pager calls this when the page becomes visible, which can happen before the view
		// exists; that is why imgDian is checked.
		if (isVisibleToUser) {
			if(imgDian!=null){
				if(HSUtils.loadSysNum(getActivity())>0){
					imgDian.setVisibility(View.VISIBLE);
				}else{
					imgDian.setVisibility(View.INVISIBLE);
				}
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewLayout = inflater.inflate(R.layout.message, container ,false);
		initLayout();
		globle = (Globle) getActivity().getApplication();
		// One receiver handles all three actions, and it stays registered until onDestroy.
		IntentFilter filter = new IntentFilter("com.hs8090.notifidnews");
		filter.addAction("com.hs8090.wdl.SYS_NUM");
		filter.addAction("com.hs8090.wdl.NEW_CHAT_MSG");
		getActivity().registerReceiver(receiver, filter);
		return viewLayout;
	}
	
	/**
	 * Built without a Looper argument, so it runs messages on the thread that created the
	 * fragment. This lets the network callback hand results to view code.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only message 200 with a non-empty body is parsed. A reply whose data.res is not 1
			// leaves the old rows and a visible progress bar as they were.
			if (msg.what == 200 && msg.obj != null && !msg.obj.equals("")) {
				try {
					JSONObject result = new JSONObject(msg.obj.toString());
					JSONObject data = result.getJSONObject("data");
					int res = data.getInt("res");
					if(res ==1){
						// Rows are replaced, not appended: a reply with two array entries leaves
						// exactly two rows below the header. Keys missing from an entry are read
						// by optString as empty strings.
						list.clear();
						JSONArray array = data.getJSONArray("array");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							ChatEntity entity = new ChatEntity();
							entity.setUid(jsonObject.optString("uid"));
							entity.setAcc(jsonObject.optString("acc"));
							entity.setHead_img(jsonObject.optString("head_img"));
							entity.setLastSay(jsonObject.optString("lastSay"));
							entity.setNick(jsonObject.optString("nick"));
							entity.setNo_read_num(jsonObject.optString("no_read_num"));
							entity.setTime(jsonObject.optString("sdate"));
							entity.setId(jsonObject.optString("id"));
							list.add(entity);
						}
						adapter.notifyDataSetChanged();
						mProgressBar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					// Malformed JSON is only logged. Entries parsed before the failing one stay in
					// list, but the adapter is not notified.
					e.printStackTrace();
				}
			}
		}
	};
	@SuppressLint("NewApi")
	void initLayout(){
		mProgressBar=(ProgressBar) viewLayout.findViewById(R.id.progressBar1);
		list = new ArrayList<ChatEntity>();
		listview = (ListView) viewLayout.findViewById(R.id.contast_listview);
		adapter = new ContastAdapter(getActivity(),R.layout.concast_item,list);
		
		// The header is added before setAdapter and is not selectable, so it is not treated as a
		// chat row. A click on it opens MsgCenterAct instead.
		viewHeadsysMsg = LayoutInflater.from(getActivity()).inflate(R.layout.lay_header_msg, null);
		listview.addHeaderView(viewHeadsysMsg,null,false);
		viewHeadsysMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(),MsgCenterAct.class));
			}
		});
		
		listview.setAdapter(adapter);
		imgDian = (ImageView) viewHeadsysMsg.findViewById(R.id.imgDian);
	}
	
	@Override
	public void onDestroy() {
		if(receiver!=null){
			getActivity().unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.hs8090.wdl.NEW_CHAT_MSG") ||intent.getAction().equals("com.hs8090.notifidnews") ){
				// The new Handler uses the receiving thread's looper and refetches after one
				// second.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						request();
						
					}
				}, 1000);
				
			}else if(intent.getAction().equals("com.hs8090.wdl.SYS_NUM")){
				// Shows the dot directly, without reading the stored count.
				imgDian.setVisibility(View.VISIBLE);
				
			}
		}
	};
	private void request(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://203.0.113.10/m/chat_recd_list.php";
				JSONObject obj = new JSONObject();
				Map<String, String> params = new HashMap<String, String>();
				try {
					obj.put("my_acc",globle.spu.getAcc());
					// With an empty account the spinner is hidden on the UI thread, but the
					// request is still sent with an empty my_acc.
					if(globle.spu.getAcc().equals("")){
						// views may only be changed on the UI thread
						mProgressBar.post(new Runnable() {
							@Override
							public void run() {
								if(mProgressBar.getVisibility()==View.VISIBLE){
									mProgressBar.setVisibility(View.GONE);
								}
							}
						});
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("pms", obj.toString());
				Log.e("TAG",params.toString() );
				try {
					// Network and other exceptions are swallowed without a message, so a failed
					// fetch leaves the list and spinner unchanged.
					HttpConnectionUtil.httpConnect(url, params,
							HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {

								@Override
								public void execute(String result) {
									// The code 200 matches the check in handler, and the raw
									// response string is the message object.
									handler.sendMessage(handler.obtainMessage(200, result));
									Log.e("resultnew", result);
								}
							}, new HttpLoadingCallback() {
								@Override
								public void loading(int progress) {
								}
							});
						} catch (ClientProtocolException e) {
						} catch (IOException e) {
						} catch (Exception e) {
						}
			}
		}).start();
	}
	
}
