package com.hs8090.wdl;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.hs8090.wdl.adapter.MyFragAdapter;
import com.hs8090.wdl.dialog.MyItemDialog;
import com.hs8090.wdl.fragment.ContastFragment;
import com.hs8090.wdl.fragment.MeFragment;
import com.hs8090.wdl.fragment.MessageFragment;
import com.hs8090.wdl.fragment.StoreFragment;
import com.hs8090.wdl.service.BackService;
import com.hs8090.wdl.util.DownLoadApkReceiver;
import com.hs8090.wdl.util.HSUtils;
import com.hs8090.wdl.util.RunAppUpData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    private ViewPager pager;
    private MyFragAdapter adapter;
    public static Bitmap bimap;
    private RadioGroup rg;
    private ImageView imgMsgRed, imgFriendRed, imgStoreOrderRed, imgMyRed;
    private List<Fragment> list;

    private void showOrderTips() {
        if (HSUtils.loadOrderNum(baseAct) > 0) {
            imgStoreOrderRed.setVisibility(View.VISIBLE);
        } else
            imgStoreOrderRed.setVisibility(View.INVISIBLE);
        if (HSUtils.loadOrderNum(baseAct) >= 99)
            HSUtils.saveOrderNum(baseAct, 99);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
        startService(new Intent(this, BackService.class));
        initlayout();
        if (isNetworkAvailable(baseAct)) {
            // 检测程序版本
            new Thread(new RunAppUpData(MainActivity.this, null)).start();
        }

        IntentFilter filter = new IntentFilter("com.hs8090.yidingyou.LogOut");
        filter.addAction("com.hs8090.yidingyou.appupdate");
        filter.addAction("com.hs8090.wdl.token_logout");
        filter.addAction("com.hs8090.wdl.NEW_ORDER_UNREAD");
        filter.addAction("com.hs8090.wdl.NEW_CHAT_MSG");
        filter.addAction("com.hs8090.wdl.SYS_NUM");
        filter.addAction("com.hs8090.yidingyou.newf");
        filter.addAction("com.hs8090.notifidnews");
        try {
            registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (HSUtils.loadSysNum(baseAct) > 0) {
            imgMsgRed.setVisibility(View.VISIBLE);
        } else
            imgMsgRed.setVisibility(View.INVISIBLE);
        showOrderTips();
    }

    public void initlayout() {
        pager = (ViewPager) findViewById(R.id.pager);
        rg = (RadioGroup) findViewById(R.id.rg);
        imgMsgRed = (ImageView) findViewById(R.id.img1);
        imgFriendRed = (ImageView) findViewById(R.id.img2);
        imgStoreOrderRed = (ImageView) findViewById(R.id.img3);
        imgMyRed = (ImageView) findViewById(R.id.img4);
        imgMsgRed.setVisibility(View.INVISIBLE);
        imgFriendRed.setVisibility(View.INVISIBLE);
        imgStoreOrderRed.setVisibility(View.INVISIBLE);
        imgMyRed.setVisibility(View.INVISIBLE);
        list = new ArrayList<Fragment>();
        list.add(new MessageFragment());
        list.add(new ContastFragment());
        list.add(new StoreFragment());
        list.add(new MeFragment());
        adapter = new MyFragAdapter(getSupportFragmentManager(), list);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        rg.setOnCheckedChangeListener(this);
    }

    private Intent goAct = null;

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        ((RadioButton) rg.getChildAt(position)).setChecked(true);
        if (position == 0) {
            HSUtils.saveSysNum(baseAct, 0);
            imgMsgRed.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb1:
                HSUtils.saveSysNum(baseAct, 0);
                pager.setCurrentItem(0, false);
                imgMsgRed.setVisibility(View.INVISIBLE);
                break;
            case R.id.rb2:
                pager.setCurrentItem(1, false);
                imgFriendRed.setVisibility(View.INVISIBLE);
                break;
            case R.id.rb3:
                imgStoreOrderRed.setVisibility(View.INVISIBLE);
                pager.setCurrentItem(2, false);
                break;
            case R.id.rb4:
                imgMyRed.setVisibility(View.INVISIBLE);
                pager.setCurrentItem(3, false);
                break;
        }
    }

    @Override
    public void result(int flag, String result) {
    }

    @Override
    public void confRsult(Message msg) {
        switch (msg.what) {
            case WHAT_LOGOUT_OK:
                MySettingActivity.logoutApp(baseAct, true);
                break;
            case WHAT_LOGOUT_CANCEL:
                MySettingActivity.logoutApp(baseAct, false);
                break;
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.hs8090.yidingyou.LogOut")) {
                finish();
            } else if (intent.getAction().equals("com.hs8090.yidingyou.appupdate")) {
                try {
                    new AlertDialog.Builder(MainActivity.this).setTitle("提示").setMessage("有新的版本可更新")
                            .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DownLoadApkReceiver.startRequest(MainActivity.this, "http://203.0.113.10//m/download/weidaili.apk");
                                }
                            }).setNegativeButton("稍后再说", null).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.hs8090.wdl.NEW_CHAT_MSG") || intent.getAction().equals("com.hs8090.notifidnews") || intent.getAction().equals("com.hs8090.wdl.SYS_NUM")) {
                if (pager.getCurrentItem() != 0)
                    imgMsgRed.setVisibility(View.VISIBLE);
            } else if (intent.getAction().equals("com.hs8090.wdl.token_logout")) {
                confimDialog_Not_Cancel(baseAct, "重新登陆", "取消", "提示", "您的账号在别处登陆,是否重新登陆?", WHAT_LOGOUT_OK, WHAT_LOGOUT_CANCEL);
            } else if (intent.getAction().equals("com.hs8090.wdl.NEW_ORDER_UNREAD")) {
                showOrderTips();
            } else if (intent.getAction().equals("com.hs8090.yidingyou.newf")) {
                imgFriendRed.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    /**
     * 菜单点击事件
     */
    public void menuClick(View v) {
        MyItemDialog menuDialog = new MyItemDialog(MainActivity.this, R.style.dialog,user.getId(),globle);
        menuDialog.setCanceledOnTouchOutside(false);
        menuDialog.show();
    }

    public void storEdit(View v) {
        startActivity(new Intent(MainActivity.this, Shop_EditActivity.class));
    }

    @Override
    public void backClick(View v) {
        if (pager.getCurrentItem() == 0)
            startActivity(new Intent(MainActivity.this, MsgCenterAct.class));
        else if (pager.getCurrentItem() == 1)
            startActivity(new Intent(MainActivity.this, UpDateGroupActivity.class));
    }

    private long exitTime = 0;

    public void search(View v) {
        startActivity(new Intent(MainActivity.this, SearchActivity.class));
    }

    public void Myphoto(View v) {
        startActivity(new Intent(MainActivity.this, MyPhoptoActivity.class));
    }

    public void MyShouchang(View v) {
        startActivity(new Intent(MainActivity.this, MyShouChangActivity.class));
    }

    // 我的订单
    public void MyDingdan(View v) {
        startActivity(new Intent(MainActivity.this, MyOrder_selActivity.class));
    }

    // 我的地址
    public void MyAddr(View v) {
        startActivity(new Intent(MainActivity.this, My_AddrActivity.class));
    }

    // 我的订单
    public void MyOrder_sel(View v) {
        HSUtils.clearOrderNum(baseAct);
        startActivity(new Intent(MainActivity.this, MyDingdanActivity.class));
    }

    // 我的购物车
    public void MyCart(View v) {
        startActivity(new Intent(MainActivity.this, MyCartActivity.class));
    }

    // 我的钱包
    public void MyQianbao(View v) {
        startActivity(new Intent(MainActivity.this, MyQianBaoActivity.class));
    }

    // 设置
    public void MySetting(View v) {
        startActivity(new Intent(MainActivity.this, MySettingActivity.class));
    }

    // 新手必读
    public void MyNEw(View v) {
        startActivity(new Intent(MainActivity.this, HelpActivity.class));
    }

    // 我的二维码
    public void Myewm(View v) {
        Intent intent = new Intent(MainActivity.this, MeZxingActivity.class);
        intent.putExtra("data", user.getId());
        startActivity(intent);

    }

    public void clickXinShou(View v) {
        startActivity(new Intent(MainActivity.this, HelpActivity.class));
    }

    public void MyHost(View v) {
        startActivity(new Intent(MainActivity.this, MyHostActivity.class));
    }

    public void MyShangpin(View v) {
        startActivity(new Intent(MainActivity.this, MyShangpinActivity.class));
    }

    public void MyGongYin(View v) {
        startActivity(new Intent(MainActivity.this, MyGongyinActivity.class));
    }

    public void MyJiFen(View v) {
        goAct = new Intent(MainActivity.this, DefWebAct.class);
        String path = "http://203.0.113.10/m/my_score.php" + "?shop_uid=" + user.getId() + "&view_uid=" + user.getId();
        goAct.putExtra("url", path);
        goAct.putExtra("title", "我的积分");
        startActivity(goAct);
    }

    public void MyDianPuLevel(View v) {
        goAct = new Intent(MainActivity.this, DefWebAct.class);
        String path = "http://203.0.113.10/m/level.php" + "?shop_uid=" + user.getId() + "&view_uid=" + user.getId();
        goAct.putExtra("url", path);
        goAct.putExtra("title", getResources().getString(R.string.defWeb_title_str_wodedianpudengji));
        startActivity(goAct);
    }

    public void MyGame(View v) {
        goAct = new Intent(MainActivity.this, DefWebAct.class);
        String path = "http://203.0.113.10/m/game.php" + "?shop_uid=" + user.getId() + "&view_uid=" + user.getId();
        goAct.putExtra("url", path);
        goAct.putExtra("title", "游戏");
        startActivity(goAct);
    }

    public void MyXiaoShou(View v) {
        startActivity(new Intent(MainActivity.this, MyXiaoShouActivity.class));
    }

    public void MyTuiGuang(View v) {
        startActivity(new Intent(MainActivity.this, MyTuiGuangActivity.class));
    }

    // 我的二维码
    public void MyEWM(View v) {
        Intent intent = new Intent(MainActivity.this, MeZxingActivity.class);
        JSONObject map = new JSONObject();
        try {
            map.put("uid", user.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("data", map.toString());
        startActivity(intent);
    }

    // 点击返回键响应
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 1500) {
                toast("再按一次退出程序", Toast.LENGTH_LONG, false);
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

}
