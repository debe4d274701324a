/*
 * Drives phone-number registration: the user enters a mobile number, asks for a verification code,
 * and moves on to a password screen once the typed code matches. Clicks call request(), which
 * builds a JSON body under the form field pms, posts it on a worker thread through
 * HttpConnectionUtil, and forwards the raw reply to handler as a Message whose what is the request
 * id. handler runs the follow-up steps. A positive check_reg reply triggers the code-sending
 * request and a countdown thread that reports to minHandler, which locks and then unlocks the code
 * button. The generated code and the number it was sent to are kept in fields so register() can
 * compare them later.
 */
package com.hs8090.wdl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.entity.User;
import com.hs8090.wdl.util.HSUtils;
import com.hs8090.wdl.util.HttpConnectionCallback;
import com.hs8090.wdl.util.HttpConnectionUtil;
import com.hs8090.wdl.util.HttpLoadingCallback;
import com.hs8090.wdl.util.Md5Util;
import com.hs8090.wdl.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity {

    /**
     * These ids select the branch in request() and come back as Message.what, so handler can tell
     * which reply it received.
     */
    private static final int Register = 200;//注册
    private static final int IsReg = 201;//是否注册
    private static final int YZM = 202;//获取验证码

    /**
     * Intent extra keys under which register() passes the matched code and the phone number to
     * RegisterPwdActivity.
     */
    public static final String KEY_CODE = "code";
    public static final String KEY_PHONE = "phone";

    private EditText tel;
    private EditText yzm;
    private EditText pwd;
    private EditText npwd;
    private Button resign;
    private Button yzm_btn;
    /**
     * Code generated in get_yzmClick, sent by the YZM request and compared with the user's input
     * in register(). It is null until a code has been requested, so register() reports a wrong
     * code for any input before that.
     */
    private String yzmrom;
    /**
     * Captured together with the code, so if the number is edited afterwards register() reports a
     * wrong code even when the typed code is right.
     */
    private String yzmtel;//验证码发往的手机号
    /**
     * Application object cast in onCreate; a successful registration stores the new User on it and
     * calls its login.
     */
    private Globle globle;

    private CheckBox chkXieYi;

    /**
     * Created while the activity is constructed on the main thread, so its messages run on the UI
     * thread even though the HTTP callbacks come from worker threads. Every reply first dismisses
     * the loading indicator; a YZM reply matches neither branch below, so that is all it does.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            if (msg.what == Register) {
                String result = msg.obj.toString();
                try {
                    // Replies wrap the outcome in data.res; a missing data object or res key
                    // throws and is caught below as a failed registration.
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
                    int res = jsonObject.getInt("res");
                    if (res == 1) {
                        // Every key is read with getString, so a single absent field throws
                        // JSONException and the whole registration is reported as failed by the
                        // catch block.
                        JSONObject userObj = jsonObject.getJSONObject("obj");

                        User user = new User();
                        user.setId(userObj.getString("id"));
                        user.setAcc(userObj.getString("acc"));
                        user.setAddr(userObj.getString("addr"));
                        user.setPwd(userObj.getString("pwd"));
                        user.setUname(userObj.getString("uname"));

                        user.setHead_img(userObj.getString("head_img"));
                        user.setMy_txt(userObj.getString("my_txt"));
                        user.setNick(userObj.getString("nick"));
                        user.setAge(userObj.getString("age"));
                        user.setSex(userObj.getString("sex"));
                        user.setUp_num(userObj.getString("up_num"));
                        user.setCom_num(userObj.getString("com_num"));
                        user.setFriend_num(userObj.getString("friend_num"));
                        user.setUref_num(userObj.getString("uref_num"));
                        user.setBalance(userObj.getString("balance"));

                        user.setLat(userObj.getString("lat"));
                        user.setLng(userObj.getString("lng"));
                        user.setGeohash(userObj.getString("geohash"));
                        user.setLocation(userObj.getString("location"));
                        user.setReg_date(userObj.getString("reg_date"));
                        user.setIs_enable(userObj.getString("is_enable"));

                        user.setBirthday(userObj.getString("birthday"));
                        user.setOrder_num(userObj.getString("order_num"));
                        user.setMsg_num(userObj.getString("msg_num"));
                        user.setCart_num(userObj.getString("cart_num"));
                        user.setHas_shop(userObj.getString("has_shop"));
                        user.setGoods_num(userObj.getString("goods_num"));
                        // The user is stored on the application first, then login is called with
                        // the account and the password string returned by the server.
                        globle.setUser(user);
                        globle.login(user.getAcc(), user.getPwd());

                        // finish() removes this screen, so pressing back in MainActivity does not
                        // return to registration.
                        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                        toast("注册成功", Toast.LENGTH_SHORT, true);
                        startActivity(intent);
                        finish();
                    } else if (res == -1) {
                        toast("用户已注册过", Toast.LENGTH_SHORT, true);
                    } else if (res == 0) {
                        toast("注册失败,请稍后再试", Toast.LENGTH_SHORT, true);
                    } else {
                        toast("注册失败,请稍后再试", Toast.LENGTH_SHORT, true);
                    }

                } catch (Exception e) {
                    toast("注册失败,请稍后再试", Toast.LENGTH_SHORT, true);
                    e.printStackTrace();
                }
            } else if (msg.what == IsReg) {
                String result = msg.obj.toString();
                try {
                    // check_reg must answer res 1 for a code to be sent; any other value is shown
                    // as an already registered number.
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
                    int res = jsonObject.getInt("res");
                    if (res == 1) {
                        // The code request starts here rather than in the click handler, so a code
                        // goes out only after the number passes the registration check.
                        request(YZM);//请求验证码
                        toast("验证码已成功发到您手机，请注意查收", Toast.LENGTH_SHORT, true);
                        // Locking the button and the number field prevents a second request or a
                        // changed number until the countdown reaches 0.
                        yzm_btn.setEnabled(false);
                        tel.setEnabled(false);
                        // 60 秒倒计时，每秒更新一次按钮文字
                        new Thread() {
                            public void run() {
                                // Each pass sleeps before sending, so the values 60 down to 0
                                // arrive one second apart: 61 messages over about 61 seconds. The
                                // what value 2 is not checked by minHandler.
                                int sc = 60;
                                while (true) {
                                    try {
                                        if (sc >= 0) {
                                            Thread.sleep(1000);
                                            minHandler.sendMessage(minHandler.obtainMessage(2, sc));
                                            sc--;
                                        } else {
                                            break;
                                        }
                                    } catch (Exception e) {
                                        // Any exception, such as an interrupt during sleep, ends
                                        // the countdown.
                                        e.printStackTrace();
                                        break;
                                    }
                                }
                            }

                            ;
                        }.start();
                    } else {
                        toast("手机号已经注册过了", Toast.LENGTH_SHORT, true);
                    }

                } catch (JSONException e) {
                    // A malformed check_reg reply is only printed; no toast is shown and the
                    // controls stay unchanged.
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Receives countdown ticks on the main thread, where the button may be updated. obj is a boxed
     * Integer, so comparing its string form with "0" detects the last tick.
     */
    Handler minHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj.toString().equals("0")) {
                // On the last tick the button and the number field are unlocked, so a new code can
                // be requested, possibly for a different number.
                yzm_btn.setText("重新获取验证码");
                yzm_btn.setEnabled(true);
                tel.setEnabled(true);
            } else {
                // Other ticks show the seconds left, for example 42 becomes "42 s".
                yzm_btn.setText(msg.obj.toString() + " s");
            }
        }
    };

    @Override
    public void result(int requestId, String result) {

    }

    @Override
    public void confRsult(Message msg) {

    }

    @Override
    public void backClick(View v) {
        // Routes the back button in the layout to the inherited back handling.
        super.onBackPressed();
    }

    /**
     * Checks run in a fixed order and stop at the first failure: agreement box, number format,
     * code present, then code and number equal to the ones saved by get_yzmClick. No network call
     * is made here; the code is checked only against the local fields.
     */
    public void register(View v) {
        String strTel = tel.getText().toString().trim();
        String strYzm = yzm.getText().toString().trim();
        String strPwd = pwd.getText().toString().trim();
        String strnPwd = npwd.getText().toString().trim();

        if (!chkXieYi.isChecked()) {
            toast("请验证协议", Toast.LENGTH_SHORT, true);
        } else if (!TextUtils.isEmpty(strTel) && strTel.length() == 11 && Utils.isMobileNO(strTel) == true) {
            if (!TextUtils.isEmpty(strYzm)) {
                // Both comparisons must pass: the typed code against yzmrom and the typed number
                // against yzmtel, so a code requested for one number cannot be used with another.
                if (strYzm.equals(yzmrom) && strTel.equals(yzmtel)) {
                    // The password step receives the code and the number as extras, and this
                    // screen is finished so back does not revisit it.
                    Intent goReg2 = new Intent(baseAct, RegisterPwdActivity.class);
                    goReg2.putExtra(KEY_CODE, yzmrom);
                    goReg2.putExtra(KEY_PHONE, strTel);
                    startActivity(goReg2);
                    finish();
                } else {
                    toast("验证码错误", Toast.LENGTH_SHORT, true);
                }
            } else {
                toast("验证码不能为空", Toast.LENGTH_SHORT, true);
            }
        } else {
            toast("请输入正确的手机号码", Toast.LENGTH_SHORT, true);
        }
    }

    /**
     * Validates the number, then creates a fresh code and records the number before the check
     * request starts. A later click replaces the earlier code, so only the latest one passes
     * register().
     */
    public void get_yzmClick(View v) {
        boolean ismob = Utils.isMobileNO(tel.getText().toString().trim());
        if (ismob == true) {

            yzmrom = HSUtils.getRandCode6();
            yzmtel = tel.getText().toString().trim();
            request(IsReg);//请求是否注册

        } else {
            toast("请输入正确的手机号", Toast.LENGTH_SHORT, true);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        // The application object must be a Globle for this cast to succeed.
        globle = (Globle) getApplication();
        // Must run after setContentView so findViewById can locate the views of R.layout.register.
        initLayout();
    }

    private void initLayout() {
        tel = (EditText) findViewById(R.id.tel);
        yzm = (EditText) findViewById(R.id.yzm);
        pwd = (EditText) findViewById(R.id.pwd);
        npwd = (EditText) findViewById(R.id.npwd);
        resign = (Button) findViewById(R.id.resign);
        yzm_btn = (Button) findViewById(R.id.getyzm);
        chkXieYi = (CheckBox) findViewById(R.id.chkXieYi);
    }

    /**
     * 点击进入平台协议页
     */
    public void click2PingTai(View v) {
        Intent goIntent = new Intent(this, XieYiAct.class);
        startActivity(goIntent);
    }

    /**
     * Returns at once: the HTTP call runs on a new thread and its reply reaches handler
     * asynchronously. loading() is shown before the thread starts and hidden when handler receives
     * the reply. Without a network connection nothing is sent and only a toast appears.
     */
    public void request(final int requestId) {
        if (Utils.isNetworkAvailable(this)) {
            loading();
            // Each call creates its own runnable, so url, obj and params are not shared between
            // concurrent requests.
            new Thread(new Runnable() {
                String url = null;
                JSONObject obj = null;
                Map params = null;

                @Override
                public void run() {
                    // Every branch posts a form with the single field pms holding a JSON string;
                    // only the endpoint and the JSON keys differ.
                    switch (requestId) {
                        case Register://注册
                            url = "http://203.0.113.10/m/register.php";
                            //(mob:手机号码; pwd：密码～不是原密码;)
                            obj = new JSONObject();
                            params = new HashMap();
                            try {
                                obj.put("mob", tel.getText().toString()
                                        .trim());
                                // The password is sent as the MD5 hash of the trimmed text, not as
                                // typed.
                                obj.put("pwd", Md5Util.getMD5String(pwd
                                        .getText().toString().trim()));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            params.put("pms", obj.toString());
                            Log.e("TAG", url);
                            // On ClientProtocolException or IOException the stack trace is only
                            // printed and no message is posted to handler.
                            try {
                                HttpConnectionUtil.httpConnect(url, params,
                                        HttpConnectionUtil.HttpMethod.POST,
                                        new HttpConnectionCallback() {

                                            @Override
                                            public void execute(String result) {
                                                // The callback does no UI work itself; it hands the
                                                // raw body to handler with what set to the request
                                                // id.
                                                Message message = handler
                                                        .obtainMessage();
                                                message.obj = result;
                                                message.what = Register;
                                                handler.sendMessage(message);
                                                Log.e("注册",
                                                        result + "44");
                                            }
                                        }, new HttpLoadingCallback() {

                                    @Override
                                    public void loading(int progress) {

                                    }
                                });

                            } catch (ClientProtocolException e1) {
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            break;
                        case IsReg://是否注册
                            url = "http://203.0.113.10/m/check_reg.php";
                            //(mob:手机号码; )
                            obj = new JSONObject();
                            params = new HashMap();
                            try {
                                // The number is read from the field at send time, on this worker
                                // thread.
                                obj.put("mob", tel.getText().toString()
                                        .trim());

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            params.put("pms", obj.toString());
                            Log.e("TAG", url
                                    + params.toString());
                            try {
                                HttpConnectionUtil.httpConnect(url, params,
                                        HttpConnectionUtil.HttpMethod.POST,
                                        new HttpConnectionCallback() {

                                            @Override
                                            public void execute(String result) {
                                                Message message = handler
                                                        .obtainMessage();
                                                message.obj = result;
                                                message.what = IsReg;
                                                handler.sendMessage(message);
                                                Log.e("是否注册",
                                                        result
                                                                + "");
                                            }
                                        }, new HttpLoadingCallback() {

                                    @Override
                                    public void loading(int progress) {
                                        loadingShow(progress);
                                    }
                                });

                            } catch (ClientProtocolException e1) {
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            break;
                        case YZM://获取验证码
                            url = "http://203.0.113.10/m/reg_code.php";
                            //(acc:手机号码; code：验证码，自己生成的)
                            obj = new JSONObject();
                            params = new HashMap();
                            try {
                                obj.put("acc", tel.getText().toString()
                                        .trim());
                                // Sends the code generated in get_yzmClick together with the
                                // number; register() later compares the user's input against this
                                // same yzmrom.
                                obj.put("code", yzmrom);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            params.put("pms", obj.toString());
                            Log.e("TAG", url);
                            try {
                                HttpConnectionUtil.httpConnect(url, params,
                                        HttpConnectionUtil.HttpMethod.POST,
                                        new HttpConnectionCallback() {

                                            @Override
                                            public void execute(String result) {
                                                Message message = handler
                                                        .obtainMessage();
                                                message.obj = result;
                                                message.what = YZM;
                                                handler.sendMessage(message);
                                            }
                                        }, new HttpLoadingCallback() {

                                    @Override
                                    public void loading(int progress) {
                                        loadingShow(progress);
                                    }
                                });

                            } catch (ClientProtocolException e1) {
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            break;

                        // Any other id sends no request.
                        default:
                            break;
                    }
                }
            }).start();
        } else {
            toastShort("您的网络不给力噢...", true);
        }

    }

}
