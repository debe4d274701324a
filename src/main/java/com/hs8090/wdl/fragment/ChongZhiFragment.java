/*
 * Takes a top-up amount and a choice between two payment methods, runs the chosen payment, and on
 * a reported success records the top-up with the server. The submit button checks the input and
 * opens a confirm dialog. confRsult then creates an order number in NO and starts either the
 * Alipay pay() flow (type 1) or wxPay with a local receiver for the WeChat result (type 0). Both
 * success paths end in reqSub, which sends uid, pay type, timestamp, amount and NO on a worker
 * thread. handler then toasts, broadcasts a list-refresh action and clears the form.
 */
package com.hs8090.wdl.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alipay.sdk.pay.demo.PayStatusNotifcation;
import com.hs8090.utils.utils.RunReq;
import com.hs8090.wdl.BaseActivity;
import com.hs8090.wdl.PayBaseFragment;
import com.hs8090.wdl.R;
import com.hs8090.wdl.entity.Globle;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ChongZhiFragment extends PayBaseFragment implements View.OnClickListener {
	/**
	 * The two checkboxes act as one radio group: every click path clears both through
	 * initPayTypeChk before it checks one.
	 */
	private CheckBox chkWeiXin, chkZFB;
	private ViewGroup layWeiXin, layZhiFuBao;
	private EditText et;// 金额
	private Button submit;// 提交

	private String[] typeArr;// 业务类型类型list
	private String[] moneyLeftArr;
	private String[] moneyRightArr;
	private int[] moneyLeftArrParams;
	private int[] moneyRightArrParams;
	private View layoutView;
	SimpleDateFormat format;

	private static final String TAG = "ChongZhiFragment";
	/**
	 * The SUB pair is passed to RunReq to tag the reply to reqSub; DIALOG_WHAT_OK tags the confirm
	 * dialog so that confRsult can recognise it.
	 */
	private static final int SUCCESS_SUB = 0x124;// 提交成功
	private static final int FAIL_SUB = 0x125;
	private static final int DIALOG_WHAT_OK = 0x36E;
	private static final int SUCCESS_USER = 0x128;
	private static final int FAIL_USER = 0x129;
	/**
	 * Derived from the checkboxes only at submit time by setPay_type; -1 means nothing is chosen
	 * and blocks submission.
	 */
	private int pay_type = -1;// （0：微信，1：支付宝）
	/**
	 * Order number shared between confRsult, which sets it just before paying, and reqSub, which
	 * sends it; being static, it is shared by all instances.
	 */
	static String NO = "";
	LocalBroadcastManager broadcastManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.frag_chong_zhi, null);
		initView();
		initListener();
		// Sets the base class's notifcation field before confRsult can call pay(), so the payment
		// result has somewhere to go.
		initAliPay();
		return layoutView;
	}

	private void initView() {
		submit = (Button) layoutView.findViewById(R.id.submit);
		et = (EditText) layoutView.findViewById(R.id.et);
		layWeiXin = (ViewGroup) layoutView.findViewById(R.id.layWeiXin);
		layZhiFuBao = (ViewGroup) layoutView.findViewById(R.id.layZhiFuBao);
		chkWeiXin = (CheckBox) layoutView.findViewById(R.id.chkWeiXin);
		chkZFB = (CheckBox) layoutView.findViewById(R.id.chkZFB);
		typeArr = getResources().getStringArray(R.array.Lv_arr);
		moneyLeftArr = getResources().getStringArray(R.array.Lv_arr_left_text);
		moneyRightArr = getResources().getStringArray(
				R.array.Lv_arr_right_text);
		moneyLeftArrParams = getResources().getIntArray(
				R.array.Lv_arr_left_money);
		moneyRightArrParams = getResources().getIntArray(
				R.array.Lv_arr_right_money);
		format = new SimpleDateFormat("yyyyMMddHHmmss");
	}

	private void initListener() {
		layWeiXin.setOnClickListener(this);
		submit.setOnClickListener(this);
		layZhiFuBao.setOnClickListener(this);
		chkWeiXin.setOnClickListener(this);
		chkZFB.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layWeiXin:
			initPayTypeChk();
			chkWeiXin.setChecked(true);
			break;
		case R.id.chkWeiXin:
			initPayTypeChk();
			chkWeiXin.setChecked(true);
			break;
		case R.id.layZhiFuBao:
			initPayTypeChk();
			chkZFB.setChecked(true);
			break;
		case R.id.chkZFB:
			initPayTypeChk();
			chkZFB.setChecked(true);
			break;
		case R.id.submit:
			// An empty or zero amount is rejected; for example, "0" and "0.00" both parse to 0 and
			// show the prompt.
			if (TextUtils.isEmpty(et.getText().toString().trim())
					|| Float.valueOf(et.getText().toString().trim()) == 0) {
				toastShort("请输入金额", true);
				break;
			}
			// Reads the checkboxes now rather than on click, so pay_type matches what is ticked at
			// submit.
			setPay_type();
			if (pay_type == -1) {
				toastShort("请选择支付方式", true);
				break;
			}
			// Payment does not start here; the confirm result arrives in confRsult with what
			// DIALOG_WHAT_OK.
			confimDialog_yh(baseAct, "确认", "取消", "提示", "确认支付?",
					DIALOG_WHAT_OK, 0);
			break;
		}
	}

	private void initPayTypeChk() {
		chkWeiXin.setChecked(false);
		chkZFB.setChecked(false);

	}

	private void setPay_type() {
		if (chkWeiXin.isChecked()) {
			pay_type = 0;
		} else if (chkZFB.isChecked()) {
			pay_type = 1;
		} else {
			pay_type = -1;
		}
	}

	/**
	 * Records a completed payment with the server and is called only after a success, from the SDK
	 * callback or from payHandler. The amount is read from the EditText again, so the field must
	 * not be cleared before this runs.
	 */
	private void reqSub() {
		if (BaseActivity.isNetworkAvailable(baseAct)) {
			baseAct.loading(false);
			JSONObject jp = new JSONObject();
			try {
				jp.put("uid", Globle.getInstance().getCurrentUser().getId());
				jp.put("pay_type", pay_type);
				jp.put("sdate", getStringDate());
				jp.put("money", et.getText().toString());
				// NO must already be set by confRsult; it ties this record to the order that was
				// just paid.
				jp.put("no", NO);
			} catch (Exception e) {
			}
			// RunReq gets handler and the two result codes, and runs on a new thread so the main
			// thread is not blocked.
			new Thread(new RunReq(jp, "http://203.0.113.10/m/money_top.php", handler, baseAct,
					SUCCESS_SUB, FAIL_SUB)).start();

		} else {
			toastShort("您的网络不给力噢...", true);
		}
	}

	/**
	 * Hides the loading view shown in reqSub. On success it sends the action that
	 * ChongzhiJiLuFragment listens for, so that list reloads from offset 0.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			baseAct.hideLoading();
			switch (msg.what) {
			case SUCCESS_SUB:
				toastShort("支付成功", true);
				// 发广播
				Intent sendBr = new Intent("com.hs8090.wdl.action_UPDATE_JILU_LIST");
				baseAct.sendBroadcast(sendBr);
				clearViewData();
				break;
			case FAIL_SUB:
				toastShort("支付失败,请稍后再试", true);

				break;
			}
		}

	};

	public static String getStringDate_() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	/**
	 * Sent as sdate in reqSub; this pattern always gives 19 characters, separated by dashes, a
	 * space and colons.
	 */
	public static String getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	public ChongZhiFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// wxPayReveiver is registered with this manager in confRsult and removed from it in
		// onReceive or onDestroy.
		broadcastManager = LocalBroadcastManager
				.getInstance(getActivity().getApplicationContext());
	}

	/**
	 * Resets both the visible checks and pay_type, so the next submit starts with nothing chosen.
	 */
	private void clearViewData() {
		et.setText("");
		pay_type = -1;
		chkWeiXin.setChecked(false);
		chkZFB.setChecked(false);
	}

	/**
	 * Moves the WeChat result onto this handler's thread before calling reqSub; the message's what
	 * is not read.
	 */
	Handler payHandler = new Handler() {
		public void handleMessage(Message msg) {
			reqSub();
		};
	};

	void initAliPay() {
		// 实现PayStatusNotifcation接口,用于返回支付结果
		notifcation = new PayStatusNotifcation() {
			@Override
			public void successResult() {
				reqSub();
			}

			/**
			 * 表示支付失败
			 */
			@Override
			public void failResult() {
				toastShort("交易失败", true);
			}
		};
	}

	// 微信支付结果接收
	BroadcastReceiver wxPayReveiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only WX_PAY_ACTION is handled. A result extra of 0 means success, and a missing
			// extra also reads as 0.
			if (intent.getAction().equals("WX_PAY_ACTION")) {
				broadcastManager.unregisterReceiver(this);// 一次支付一个结果, 再次支付时重新注册
				int result = intent.getIntExtra("result", 0);
				if (result == 0) { // 交易成功
					payHandler.sendEmptyMessage(23433);
				} else {
					// 交易失败
					toastShort("交易失败", true);
				}
			}
		}
	};

	// 微信支付界面在前台时本界面已stop, 结果广播到达前不能注销
	@Override
	public void onDestroy() {
		try {
			// Wrapped in try because the receiver may already have been removed in onReceive, or
			// may never have been registered.
			broadcastManager.unregisterReceiver(wxPayReveiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void confRsult(Message msg) {
		switch (msg.what) {
		case DIALOG_WHAT_OK:
			// Each branch creates a fresh order number, so a retried payment gets a new NO.
			if (pay_type == 1) {
				NO = getOutTradeNo();// NO 在此处获取
				String payInfo = getOrderInfo("微快销充值", "微快销充值",
						et.getText().toString(), NO);
				pay(payInfo);
			}
			if (pay_type == 0) {
				NO = getOutTradeNo();
				wxPay(getActivity(), "微快销充值", NO, et.getText().toString());
				// Registered after the pay screen is launched, and removed by itself on the first
				// result, so each payment gets one registration.
				broadcastManager.registerReceiver(wxPayReveiver,
						new IntentFilter("WX_PAY_ACTION"));
			}
			break;
		}
	}

}
