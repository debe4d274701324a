/*
 * Collects a complaint: one type picked from five CheckedTextViews, plus a reason text. onClick
 * makes the five boxes act as a single choice. For the submit button, it checks that a type is
 * chosen and the text is non-empty before showing the spinner and calling startReqSub. That posts
 * uid, text, type label and the complained-about id on a background thread. handler then shows a
 * toast with the outcome and closes the screen on success.
 */
package com.hs8090.wdl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.hs8090.utils.utils.RunReq;

import org.json.JSONObject;

public class TouSuShopAct extends BaseMyAct implements View.OnClickListener {

	private static final String TAG = "TouSuShopAct";

	/** 提交成功 */
	private static final int SUCCESS_SUB = 0x121;
	/** 提交失败 */
	private static final int FAIL_SUB = 0x122;

	@Override
	public void confRsult(Message msg) {

	}

	@Override
	public void backClick(View v) {
		finish();
	}

	public void menuClick(View v) {

	}

	private Context context;
	private EditText etInput;
	private View layoutView;
	private Button submit;

	/**
	 * onClick keeps at most one of these checked, and getCheckedText reads them back.
	 */
	private CheckedTextView chk0,chk1,chk2,chk3,chk4;
	
	private void initView() {

		init();
		
		etInput = (EditText) findViewById(R.id.etLiYou);
		submit = (Button) findViewById(R.id.submit);
		
		chk0 = (CheckedTextView) findViewById(R.id.chk0);
		chk1 = (CheckedTextView) findViewById(R.id.chk1);
		chk2 = (CheckedTextView) findViewById(R.id.chk2);
		chk3 = (CheckedTextView) findViewById(R.id.chk3);
		chk4 = (CheckedTextView) findViewById(R.id.chk4);
	}

	
	
	/**
	 * Must run after initView, since it uses the views that method finds.
	 */
	private void initListener() {
		
		submit.setOnClickListener(this);
		
		chk0.setOnClickListener(this);
		chk1.setOnClickListener(this);
		chk2.setOnClickListener(this);
		chk3.setOnClickListener(this);
		chk4.setOnClickListener(this);
	}



	@Override
	public void result(int flag, String result) {

		
	}

	
	
	private void startReqSub() {

		if (isNetworkAvailable(context)) {
			JSONObject j = new JSONObject();
			try {
				// jsResult_uid and jsResult_shop_id are inherited fields, and nothing in this
				// class assigns them.
				j.put("uid", jsResult_uid);
				j.put("cont", etInput.getText().toString().trim());
				// The visible label text of the checked box is sent, not its index.
				j.put("type", getCheckedText());// 被投诉者类型
				j.put("tag_uid", jsResult_shop_id);// 被投诉者id
			} catch (Exception e) {
			}

			new Thread(new RunReq(j, "http://203.0.113.10/m/sug_add.php",
					handler, context, SUCCESS_SUB, FAIL_SUB)).start();
		} else {
			hideLoading();
			toastShort("您的网络不给力噢...", true);
		}
	}

	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Runs on the UI thread where it was created, and the spinner is hidden for every
			// message.
			hideLoading();

			switch (msg.what) {
			case SUCCESS_SUB:

				toastShort("提交成功", true);
				finish();

				break;
			case FAIL_SUB:
				toastShort("提交失败", true);
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		layoutView = LayoutInflater.from(context).inflate(
				R.layout.tousu_jubao, null);
		setContentView(layoutView);

		initView();
		initListener();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	/**
	 * Results from other screens are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.chk0:

			// Clearing all boxes and then checking the tapped one keeps a single choice. Tapping
			// the checked box again leaves it checked.
			initChkStatu();
			((CheckedTextView) v).setChecked(true);
			break;

		case R.id.chk1:

			initChkStatu();
			((CheckedTextView) v).setChecked(true);
			break;

		case R.id.chk2:

			initChkStatu();
			((CheckedTextView) v).setChecked(true);
			break;

		case R.id.chk3:

			initChkStatu();
			((CheckedTextView) v).setChecked(true);
			break;

		case R.id.chk4:
			
			initChkStatu();
			((CheckedTextView) v).setChecked(true);
			break;

		case R.id.submit:
			
			// An empty string from getCheckedText means no box is checked.
			if(getCheckedText().equals("")){
				toastShort("请选择一个类型", true);
				return;
			}
			
			String cont = etInput.getText().toString();

			// Whitespace-only text passes this test and is trimmed when sent.
			if (TextUtils.isEmpty(cont)) {
				toastShort("请填写您的意见", true);
			} else {
				if (isNetworkAvailable(context)) {
					loading();
					startReqSub();
				} else {
					hideLoading();
					toastShort("您的网络不给力噢...", true);
				}
			}
			break;
		default:
			break;
		}
	}

	private void initChkStatu(){
		
		chk0.setChecked(false);
		chk1.setChecked(false);
		chk2.setChecked(false);
		chk3.setChecked(false);
		chk4.setChecked(false);
	}
	
	/**
	 * Checks chk0 to chk4 in order and returns the first checked label, or "" when none is
	 * checked.
	 */
	private String getCheckedText(){
		
		String rlt = "";
		
		if(chk0.isChecked()){
			
			rlt = chk0.getText().toString();
		}else if(chk1.isChecked()){
			
			rlt = chk1.getText().toString();
		}else if(chk2.isChecked()){
			
			rlt = chk2.getText().toString();
		}else if(chk3.isChecked()){
			
			rlt = chk3.getText().toString();
		}else if(chk4.isChecked()){
			
			rlt = chk4.getText().toString();
		}
		return rlt;
	}
}
