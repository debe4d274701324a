/*
 * Collects a withdrawal application from six text fields and submits it. onClick validates the
 * fields in a fixed order and then calls request(). request() shows loading, posts the form from a
 * worker thread and sends the reply to handler as UPDATE. On success handler broadcasts a
 * record-list update and closes the host activity. The choose icon opens ChooseTiXianJiluAct,
 * whose pick comes back through the registered broadcast and fills four of the fields.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.hs8090.wdl.BaseFragment;
import com.hs8090.wdl.ChooseTiXianJiluAct;
import com.hs8090.wdl.R;
import com.hs8090.wdl.entity.ChooseTiXianEntity;
import com.hs8090.wdl.entity.Globle;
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

public class TiXianFragment extends BaseFragment implements View.OnClickListener{
	private EditText name;
	private EditText yhname;
	private EditText wangdian;
	private EditText card;
	private EditText code;
	private EditText money;
	private Button submit;
	private ImageView imgChoose;
	
	private Globle globle;
	
	/**
	 * Fills name, yhname, card and code from the chosen record; wangdian and money keep what was
	 * typed. Concatenating with "" turns each value into a string, so a null getter result shows
	 * as the text null.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.hs8090.wdl.action_TI_XIAN_CHOOSE_USER".equals(intent.getAction())){
				ChooseTiXianEntity tixianEntity = (ChooseTiXianEntity) intent.getSerializableExtra(ChooseTiXianJiluAct.KEY_INTENT_TIXIAN);
				if(tixianEntity!=null){
					name.setText(""+tixianEntity.getUname());
					yhname.setText(""+tixianEntity.getBank());
					card.setText(""+tixianEntity.getCard_num());
					code.setText(""+tixianEntity.getUcode());
				}
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tixian, container ,false);
		submit = (Button) view.findViewById(R.id.submit);
		submit.setOnClickListener(this);
		imgChoose = (ImageView) view.findViewById(R.id.imgChoose);
		imgChoose.setOnClickListener(this);
		name = (EditText) view.findViewById(R.id.name);
		yhname = (EditText) view.findViewById(R.id.yhname);
		wangdian = (EditText) view.findViewById(R.id.wangdian);
		card = (EditText) view.findViewById(R.id.card);
		code = (EditText) view.findViewById(R.id.code);
		money = (EditText) view.findViewById(R.id.money);
		globle = (Globle) getActivity().getApplication();
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter("com.hs8090.wdl.action_TI_XIAN_CHOOSE_USER");
		// Registered in onCreate, so the fragment is already listening while the chooser activity
		// is in front.
		getActivity().registerReceiver(receiver, filter);
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. The try keeps onDestroy from failing in that case.
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void confRsult(Message msg) {

	}

	private static final int UPDATE = 201;
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Loading is hidden before what is checked, so the indicator closes for every reply,
			// including one that fails to parse.
			baseAct.hideLoading();
			switch (msg.what) {
			case UPDATE:
				String result = msg.obj.toString();
				try {
					JSONObject obj = new JSONObject(result);
					JSONObject datas = obj.getJSONObject("data");
					int res = datas.getInt("res");
					// A res of 1 means the application was accepted: the fragment shows a toast,
					// broadcasts so any listening record list reloads, then finishes the host
					// activity. Any other res shows the failure toast and keeps the form for
					// editing.
					if(res==1){
						Toast.makeText(baseAct, "申请成功", Toast.LENGTH_SHORT).show();
						//用来更新提现记录列表
						Intent sendBr = new Intent("com.hs8090.wdl.action_UPDATE_JILU_LIST");
						baseAct.sendBroadcast(sendBr);
						
						baseAct.finish();
					}else{
						Toast.makeText(baseAct, "申请失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	public void request() {
		if (Utils.isNetworkAvailable(getActivity())) {
			// Loading starts here and ends only when handler receives a reply. A caught exception
			// in the thread sends no message.
			baseAct.loading();
			new Thread(new Runnable() {
				String url = null;
				JSONObject obj = null;
				Map params = null;

				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					url = "http://203.0.113.10/m/money_apply.php";
					obj = new JSONObject();
					params = new HashMap<String, String>();
					// The text is read and trimmed at send time. The length checks in onClick use
					// the untrimmed text, so spaces count there but are stripped here.
					try {
						/**
						 * 接口参数
						 */
						obj.put("uid", globle.getCurrentUser().getId());
						obj.put("bank", yhname.getText().toString().trim());
						obj.put("bank2", wangdian.getText().toString().trim());
						obj.put("uname", name.getText().toString().trim());
						obj.put("card_num", card.getText().toString().trim());
						obj.put("ucode", code.getText().toString().trim());
						obj.put("money", money.getText().toString().trim());
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					params.put("pms", obj.toString());
					// Only uid is logged, not the card or ID values.
					Log.e("TAG", "uid=" + obj.optString("uid"));
					Log.e("TAG", url);
					try {
						HttpConnectionUtil.httpConnect(url, params,
								HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {

									@Override
									public void execute(String result) {
										Message message = handler.obtainMessage();
										message.obj = result;
										message.what = UPDATE;
										handler.sendMessage(message);
										Log.e("TAG", result);
									}
								}, new HttpLoadingCallback() {
									@Override
									public void loading(int progress) {
										// Forwards upload progress to the host activity's loading
										// view.
										baseAct.loadingShow(progress);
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
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// Checks run in order, and only the first failure is reported: empty name or bank,
			// then card length outside 16 to 19, then code not exactly 18 characters, then an
			// empty amount. For example, a 19-digit card with a 17-character code gets the ID-code
			// toast. wangdian is not checked.
			if(name.getText().toString().length()==0 || yhname.getText().toString().length()==0){
				Toast.makeText(getActivity(), "请填写完整信息", Toast.LENGTH_SHORT).show();
			}else{
				if(card.getText().toString().length()>=16 && card.getText().toString().length()<=19){
					if(code.getText().toString().length()==18){
						if(money.getText().toString().length()==0){
							Toast.makeText(getActivity(), "请输入您要提现的金额", Toast.LENGTH_SHORT).show();
						}else{
							request();
						}
					}else{
						Toast.makeText(getActivity(), "身份证号码填写有误", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getActivity(), "银行卡填写有误", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.imgChoose:
			/**
			 * 跳转到提现记录界面，用于选择
			 */
			Intent intent = new Intent(getActivity(), ChooseTiXianJiluAct.class);
			// The chosen record comes back through the TI_XIAN_CHOOSE_USER broadcast handled by
			// receiver, not through an activity result.
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
}
