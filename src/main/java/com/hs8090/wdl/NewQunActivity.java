/*
 * Shows the shop's mass-send list and gates the send button on a monthly quota. Each onResume
 * starts a background RunReq for the quota and reloads the list from the local tool store into a
 * QunFaAdapter. The reply arrives through handler, which stores the quota in publishNum. onClick
 * reads publishNum to either refuse or open QunFaActivity.
 */
package com.hs8090.wdl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.hs8090.utils.utils.RunReq;
import com.hs8090.wdl.adapter.QunFaAdapter;
import com.hs8090.wdl.entity.QunFaObj;

import java.util.List;

import org.json.JSONObject;

public class NewQunActivity extends  BaseActivity implements View.OnClickListener{

	private QunFaAdapter adapter;
	private Context context;

	/**
	 * Stays 0 until a SUCCESS_NUM reply arrives, so a tap before the reply lands (or after a
	 * failed request) is refused as if the quota were used up.
	 */
	private int publishNum = 0;
	
	private static final int SUCCESS_NUM = 0x124;
	private static final int FAIL_NUM = 0x125;

	private Button sendqun;
	List<QunFaObj> list ;

	private ListView listview;
	@Override
	public void confRsult(Message msg) {
		
	}

	@Override
	public void backClick(View v) {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		// Runs again whenever the user returns from QunFaActivity, so both the quota and the list
		// are refreshed after a send.
		super.onResume();
		getPublishNum();
		list = tool.QueryQunFa(user.getId());
		adapter=new QunFaAdapter(this, R.layout.qunfaitem, list);
		listview.setAdapter(adapter);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.newqun);
		init();
		sendqun = (Button)findViewById(R.id.sendqun);
		sendqun.setOnClickListener(this);
		
		listview=(ListView)findViewById(R.id.listview);
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.sendqun:
			// Zero or negative means no sends remain; a positive count is shown in a toast before
			// QunFaActivity opens.
			if(publishNum<=0){
				toastShort("本月可群发数不足，提高店铺等级每月可提高群发上限", true);
				return;
			}
			toastShort("本月还可群发"+publishNum+"条，提高店铺等级每月可提高群发上限", true);
			Intent intent = new Intent(this,QunFaActivity.class); 
			startActivity(intent);
			break;
		}
	}

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs on the UI
	 * thread even though RunReq posts from a worker thread.
	 */
	final Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			hideLoading();
			switch(msg.what){
			case SUCCESS_NUM:
				JSONObject obj = (JSONObject)msg.obj;
				// optInt yields 0 when "obj" is missing or not numeric, which then blocks sending.
				publishNum = obj.optInt("obj");
				break;
			case FAIL_NUM:
				toastShort("本月可群发数不足，提高店铺等级每月可提高群发上限", true);
				break;
			}
		};
	};
	/*
	 * 获取本月此时月可群发条数
	 */
	private void getPublishNum(){
		// With no network, no request is made and publishNum keeps its previous value.
		if(super.isNetworkAvailable(context)){
			loading();
			JSONObject jp = new JSONObject();
			try {
				jp.put("uid", spu.getUser().getId());
			} catch (Exception e) {}
			new Thread(new RunReq(jp, "http://203.0.113.10/m/en_m_num.php", handler, context, SUCCESS_NUM, FAIL_NUM)).start();
		}else{
			this.toastShort("您的网络不给力噢...", true);
		}
	}
}
