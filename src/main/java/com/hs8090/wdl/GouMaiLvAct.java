/*
 * Lets the user buy a membership level by picking one of three levels from a dialog, one of two
 * price options and a payment method (WeChat, Alipay or account balance). On creation the current
 * balance is fetched through reqUserInfo and shown. clickSub checks the choices, sets money and
 * asks for confirmation, and confRsult then starts the chosen payment. Each path ends in reqSub,
 * which reports the purchase to the server: directly for balance, from the Alipay notifcation
 * success callback, or from the WeChat result broadcast. Every network reply comes back as a
 * message to handler, which either updates the balance view or closes the screen.
 */
package com.hs8090.wdl;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayStatusNotifcation;
import com.hs8090.utils.utils.RunReq;
import com.hs8090.wdl.run.RunReqUserInfo;

import org.json.JSONObject;

/**
 * 购买会员等级
 */
public class GouMaiLvAct extends PayBaseActivity implements View.OnClickListener {
    private static final String TAG = GouMaiLvAct.class.getSimpleName();
    private CheckedTextView chk1, chk2;
    private TextView tvLv, tvYEShow;
    private ViewGroup layWeiXin, layYuE, layZhiFuBao;
    private CheckBox chkWeiXin, chkYuE, chkZFB;
    private String[] typeArr;
    private String[] moneyLeftArr, moneyRightArr;
    private int[] moneyLeftArrParams, moneyRightArrParams;
    /**
     * Set only by setPay_type, which checks the payment boxes in the order WeChat, Alipay,
     * balance. The value -1 means nothing is selected, and clickSub stops in that case.
     */
    private int pay_type = -1;//0微信  1支付宝   2余额
    /**
     * Stays 0 until a level is picked in the dialog, then is 1 to 3. It is used as index vipLv - 1
     * into the text and price arrays.
     */
    private int vipLv = 0;
    /**
     * Filled from the user-info reply. It stays 0 until that reply arrives, or if the reply has no
     * balance, so until then any positive price fails the balance check.
     */
    private int balance = 0;
    /**
     * These message codes route each request thread's reply to its branch in handler.
     */
    private static final int SUCCESS_USER = 296;
    private static final int FAIL_USER = 297;
    private static final int SUCCESS_SUB = 292;
    private static final int FAIL_SUB = 293;

    private static final int DIALOG_WHAT_OK = 878;
    /**
     * Only a default: clickSub overwrites it from the price arrays before any payment starts.
     */
    int money = 100;

    private void initView() {
        chk1 = (CheckedTextView) findViewById(R.id.chk1);
        chk2 = (CheckedTextView) findViewById(R.id.chk2);
        tvLv = (TextView) findViewById(R.id.tvLv);
        tvYEShow = (TextView) findViewById(R.id.tvYEShow);

        layWeiXin = (ViewGroup) findViewById(R.id.layWeiXin);
        layYuE = (ViewGroup) findViewById(R.id.layYuE);
        layZhiFuBao = (ViewGroup) findViewById(R.id.layZhiFuBao);

        chkWeiXin = (CheckBox) findViewById(R.id.chkWeiXin);
        chkYuE = (CheckBox) findViewById(R.id.chkYuE);
        chkZFB = (CheckBox) findViewById(R.id.chkZFB);

        // Holds the level names for the dialog, plus the text and integer prices of the left
        // (chk1) and right (chk2) options. The price arrays are read at vipLv - 1, so each needs
        // an entry for all three levels.
        typeArr = getResources().getStringArray(R.array.Lv_arr);
        moneyLeftArr = getResources().getStringArray(R.array.Lv_arr_left_text);
        moneyRightArr = getResources().getStringArray(R.array.Lv_arr_right_text);

        moneyLeftArrParams = getResources().getIntArray(R.array.Lv_arr_left_money);
        moneyRightArrParams = getResources().getIntArray(R.array.Lv_arr_right_money);
    }

    private void initListener() {
        chk1.setOnClickListener(this);
        chk2.setOnClickListener(this);

        tvLv.setOnClickListener(this);

        layWeiXin.setOnClickListener(this);
        layYuE.setOnClickListener(this);
        layZhiFuBao.setOnClickListener(this);

        chkWeiXin.setOnClickListener(this);
        chkYuE.setOnClickListener(this);
        chkZFB.setOnClickListener(this);
    }

    @Override
    public void confRsult(Message msg) {
        switch (msg.what) {
            case DIALOG_WHAT_OK:
                // For Alipay a new order number is kept in NO and the order info for money is
                // passed to pay. The notifcation set up in initAliPay calls reqSub on success.
                if (pay_type == 1) {
                    NO = getOutTradeNo();
                    String payInfo = getOrderInfo("微快销购买会员", "微快销充值", money + "", NO);
                    pay(payInfo);
                }
                if (pay_type == 0) {
                    NO = getOutTradeNo();
                    wxPay(this, "微快销购买会员", NO, money + "");
                    // The receiver is registered only here. It unregisters itself on the first
                    // result, so each WeChat payment registers it again.
                    registerReceiver(wxPayReveiver, new IntentFilter("WX_PAY_ACTION"));
                }
                // Balance payment needs no outside step, because clickSub already checked that
                // balance covers money.
                if (pay_type == 2) reqSub();
                break;
        }
    }

    @Override
    public void backClick(View view) {
        super.onBackPressed();
    }

    @Override
    public void result(int flag, String result) {

    }

    private void setLVMoneyText(int vipLv) {
        // vipLv is 1-based: level 2 shows moneyLeftArr[1] and moneyRightArr[1].
        chk1.setText(moneyLeftArr[vipLv - 1] + "");
        chk2.setText(moneyRightArr[vipLv - 1] + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLv: {
                //选择等级
                AlertDialog.Builder builder = new AlertDialog.Builder(baseAct, R.style.MyDialog);
                builder.setItems(typeArr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the first three list items map to a level; item which becomes level
                        // which + 1.
                        switch (which) {
                            case 0:
                                tvLv.setText("" + typeArr[0]);
                                vipLv = 1;
                                setLVMoneyText(vipLv);
                                break;
                            case 1:
                                tvLv.setText("" + typeArr[1]);
                                vipLv = 2;
                                setLVMoneyText(vipLv);
                                break;
                            case 2:
                                tvLv.setText("" + typeArr[2]);
                                vipLv = 3;
                                setLVMoneyText(vipLv);
                                break;
                        }
                    }
                });
                builder.show();
                break;
            }

            // chk1 and chk2 are kept mutually exclusive here by hand, since a CheckedTextView does
            // not toggle itself on click.
            case R.id.chk1:
                chk1.setChecked(true);
                chk2.setChecked(false);
                break;
            case R.id.chk2:
                chk2.setChecked(true);
                chk1.setChecked(false);
                break;
            // Each payment row and its checkbox behave the same: all three boxes are cleared and
            // then one is checked, so at most one method is selected. Tapping an already checked
            // box leaves it checked.
            case R.id.layWeiXin:
                initPayTypeChk();
                chkWeiXin.setChecked(true);
                break;
            case R.id.chkWeiXin:
                initPayTypeChk();
                chkWeiXin.setChecked(true);
                break;
            case R.id.layYuE:
                initPayTypeChk();
                chkYuE.setChecked(true);
                break;
            case R.id.chkYuE:
                initPayTypeChk();
                chkYuE.setChecked(true);
                break;
            case R.id.layZhiFuBao:
                initPayTypeChk();
                chkZFB.setChecked(true);
                break;
            case R.id.chkZFB:
                initPayTypeChk();
                chkZFB.setChecked(true);
                break;
        }

    }

    private void initPayTypeChk() {
        chkWeiXin.setChecked(false);
        chkZFB.setChecked(false);
        chkYuE.setChecked(false);
    }

    public void clickSub(View v) {
        // pay_type is read from the checkboxes at submit time, and confRsult and reqSub use this
        // value later.
        setPay_type();
        if (vipLv == 0) {
            toastShort("请选择要购买的等级", true);
            return;
        }


        if (pay_type == -1) {
            toastShort("请选择支付方式", true);
            return;
        }
        // If chk1 is checked the left price applies; otherwise the right price applies, which
        // includes the case where neither option was tapped. Example: level 3 with chk1 checked
        // gives money = moneyLeftArrParams[2].
        if (chk1.isChecked()) {
            money = moneyLeftArrParams[vipLv - 1];
        } else {
            money = moneyRightArrParams[vipLv - 1];
        }

        if (pay_type == 2) {
            // For example, a balance of 50 against a money of 100 stops here with a toast showing
            // 50.
            if (balance < money) {
                toastShort("余额不足,余额为:" + balance, true);
                return;
            }
        }
        // DIALOG_WHAT_OK is the code confRsult switches on to start the payment.
        confimDialog_yh(baseAct, "确认", "取消", "提示", "确认支付?", DIALOG_WHAT_OK, 0);

    }

    private void setPay_type() {
        if (chkWeiXin.isChecked()) {
            pay_type = 0;
        } else if (chkZFB.isChecked()) {
            pay_type = 1;
        } else if (chkYuE.isChecked()) {
            pay_type = 2;
        } else {
            pay_type = -1;
        }
    }

    /**
     * Reports the purchase to the server on a RunReq thread; the reply reaches handler as
     * SUCCESS_SUB or FAIL_SUB.
     */
    private void reqSub() {
        if (isNetworkAvailable(baseAct)) {
            loading(false);
            JSONObject jp = new JSONObject();
            try {
                jp.put("uid", spu.getUser().getId());
                jp.put("vip", vipLv);
                jp.put("pay_type", pay_type);
                // Uses the same chk1 test as clickSub: chk1 means 1 month at the left price, and
                // anything else means 12 months at the right price.
                if (chk1.isChecked()) {
                    jp.put("month", "" + 1);
                    jp.put("money", moneyLeftArrParams[vipLv - 1]);
                } else {
                    jp.put("month", "" + 12);
                    jp.put("money", moneyRightArrParams[vipLv - 1]);
                }
            } catch (Exception e) {
            }
            new Thread(new RunReq(jp, "http://203.0.113.10/m/vip_add.php", handler, baseAct, SUCCESS_SUB, FAIL_SUB)).start();
        } else {
            toastShort("您的网络不给力噢...", true);
        }
    }


    private void reqUserInfo() {
        if (isNetworkAvailable(baseAct)) {
            loading();
            JSONObject j = new JSONObject();
            try {
                // The lookup is keyed by the stored account, and the reply carries obj.balance.
                j.put("mob", spu.getUser().getAcc());
            } catch (Exception e) {
            }
            new Thread(new RunReqUserInfo(j, "http://203.0.113.10/", handler, SUCCESS_USER, FAIL_USER)).start();
        } else {
            toastShort("您的网络不给力噢...", true);
        }
    }

    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Runs for every reply, so the loading indicator is hidden whatever the outcome.
            hideLoading();
            switch (msg.what) {
                case SUCCESS_USER:
                    JSONObject data_u = (JSONObject) msg.obj;
                    if (data_u != null) {
                        // optInt gives 0 when balance is absent from obj.
                        balance = data_u.optJSONObject("obj").optInt("balance");
                        tvYEShow.setText(balance + "");
                    }
                    break;
                case FAIL_USER:
                    break;
                case SUCCESS_SUB:
                    toastShort("支付成功", true);
                    // A successful purchase closes the screen.
                    finish();
                    break;
                case FAIL_SUB:
                    toastShort("支付失败,请稍后再试", true);
                    break;
            }
        }

        ;
    };


    // 微信支付
    BroadcastReceiver wxPayReveiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("WX_PAY_ACTION")) {
                unregisterReceiver(this);// 一次支付一个结果, 再次支付时重新注册
                // A result of 0 triggers reqSub; 0 is also the default when the extra is missing.
                int result = intent.getIntExtra("result", 0);
                if (result == 0) {
                    reqSub();
                } else {
                    toastShort("交易失败", true);
                }
            }
        }
    };

    // 微信支付界面在前台时本界面已stop, 结果广播到达前不能注销
    @Override
    protected void onDestroy() {
        // unregisterReceiver throws when the receiver is not registered, for example when WeChat
        // was never chosen or its result already arrived, so that exception is ignored.
        try {
            unregisterReceiver(wxPayReveiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gou_mai_lv);
        // initView must run before initListener and reqUserInfo, because both use the views it
        // looks up.
        init();
        initView();
        initListener();
        reqUserInfo();
        initAliPay();
    }

    void initAliPay() {
        // notifcation is an inherited field; its two callbacks report the result of the Alipay
        // payment started in confRsult.
        notifcation = new PayStatusNotifcation() {
            @Override
            public void successResult() {
                reqSub();
            }

            @Override
            public void failResult() {
                toastShort("交易失败", true);
            }
        };
    }

    // 当前订单号
    static String NO = "";
}
