/*
 * Runs the settings screen: it shows the app version and the cache size, clears the cache, opens
 * the password, about and complaint screens, checks for a new version and logs the user out. The
 * version check runs RunAppUpData on a worker thread and hands it the handler below. Results
 * therefore come back to the main thread as VERSION_UPDATE or VERSION_NOT_UPDATE, where the
 * handler hides the loader and either shows a toast or starts the APK download. Logout resets the
 * stored user to a placeholder, broadcasts a LogOut action and returns to the login screen.
 */
package com.hs8090.wdl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.entity.User;
import com.hs8090.wdl.util.DataCleanManager;
import com.hs8090.wdl.util.DownLoadApkReceiver;
import com.hs8090.wdl.util.HSUtils;
import com.hs8090.wdl.util.RunAppUpData;
import com.hs8090.wdl.util.Utils;

public class MySettingActivity extends BaseActivity implements View.OnClickListener{

	@Override
	public void result(int flag, String result) {

	}

	@Override
	public void backClick(View v) {
		// Back clicks fall through to the default back handling, which finishes this screen.
		super.onBackPressed();
	}
	
	public void updatePwd(View v){
		Intent intent = new Intent(this, updatePwdActivity.class);
		startActivity(intent);
	}
	
	/**
	 * app版本检测更新
	 * @param v
	 */
	public void updateapp(View v)
	{
		// The loader shown here is hidden only in handleMessage, so it stays up until the worker
		// posts a message to the handler.
		loading();
		new Thread(new RunAppUpData(this, handler)).start();
	}

	/**
	 * Bound in onCreate; cachesize is refreshed again after each clear in onClick.
	 */
	private TextView qingkong,cachesize,version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysetting);
		init();
		qingkong = (TextView) findViewById(R.id.qingkong);
		cachesize = (TextView) findViewById(R.id.size);
		version = (TextView) findViewById(R.id.version);
		// If the version lookup fails, the label keeps its layout text and only the stack trace is
		// printed.
		try {
			version.setText("当前版本"+Utils.getVersionName(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			cachesize.setText(DataCleanManager.getTotalCacheSize(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is the only view registered with this listener, so onClick only needs a case for
		// R.id.qingkong.
		qingkong.setOnClickListener(this);
	}
	
	public void guanyu(View v){
		Intent goAbout = new Intent(this, DefWebAct.class);
		goAbout.putExtra("title", "关于微快销");
		goAbout.putExtra("url", "http://203.0.113.10/m/about.php");
		startActivity(goAbout);
	}
	
	public void update(View v){
		
	}

	/**
	 * 退出登录
	 * @param v
	 */
	@SuppressWarnings("static-access")
	public void logout(View v) {
		// The static counters are cleared first, and then the stored user is replaced by one with
		// id "0" and every other field empty.
		HSUtils.clearSysNum(baseAct);
		HSUtils.clearOrderNum(baseAct);
		User user = new User("0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
		spu.setUser(user);
		Intent intent = new Intent(this,LoginActivity.class);
		intent.putExtra("tag", true);
		// The broadcast goes out before the login screen starts, so receivers hear about the
		// logout while this activity is still alive.
		Intent logoutBroadcast = new Intent("com.hs8090.yidingyou.LogOut");
		MySettingActivity.this.sendBroadcast(logoutBroadcast);
		startActivity(intent);
		finish();
		// The chat logout runs last, after finish() has been requested.
		EMChatManager.getInstance().logout();
	}
	
	
	@SuppressWarnings("static-access")
	public static void logoutApp(Context ctx,boolean isGoLogin) {
		// Nothing happens when Globle.getInstance() returns null. Otherwise ctx must be an
		// Activity, or the casts below throw ClassCastException. Unlike logout, this writes the
		// placeholder user through Globle and does not log out of the chat manager.
		if(Globle.getInstance()!=null){
		HSUtils.clearSysNum(ctx);
		HSUtils.clearOrderNum(ctx);
		User user = new User("0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
		Globle.getInstance().setUser(user);
		Intent logoutBroadcast = new Intent("com.hs8090.yidingyou.LogOut");
		// Both branches broadcast and finish; only isGoLogin == true also opens the login screen
		// with tag = true.
		if(isGoLogin){
			Intent intent = new Intent(ctx,LoginActivity.class);
			intent.putExtra("tag", true);
			ctx.sendBroadcast(logoutBroadcast);
			ctx.startActivity(intent);
			((Activity) ctx).finish();
		}else{
			ctx.sendBroadcast(logoutBroadcast);
			((Activity) ctx).finish();
		}
		}
	}
	
	/**
	 * 填写投诉建议
	 * @param v
	 */
	public void clickTongSu(View v) {
		startActivity(new Intent(MySettingActivity.this,TouSuJianYiAct.class));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qingkong:
			// The size is recomputed after clearing, so the label shows whatever cache is left
			// rather than a fixed zero.
			DataCleanManager.clearAllCache(this);
			try {
				cachesize.setText(DataCleanManager.getTotalCacheSize(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * versionCode版本状态表识变量
	 */
	public static final int VERSION_UPDATE = 90;// 有新版本
	public static final int VERSION_NOT_UPDATE = 91;// 已是最新版本
	
	/**
	 * 开启线程做app数据更新操作线程回调Handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loader is hidden for every message, including any what other than the two codes
			// below, which otherwise does nothing.
			hideLoading();
			if (msg.what == VERSION_NOT_UPDATE) {
				toast("已经是最新版本", Toast.LENGTH_SHORT, false);
			} else if (msg.what == VERSION_UPDATE) {
				toast("下载中请稍后。。。", Toast.LENGTH_SHORT, false);
				// VERSION_UPDATE starts the download at once, without asking the user to confirm.
				DownLoadApkReceiver.startRequest(MySettingActivity.this, "http://203.0.113.10/m/download/weidaili.apk");
			}
		}
	};

	@Override
	public void confRsult(Message msg) {
		
	}
}
