/*
 * A long-running started service that hosts two polling threads for the logged-in user. onCreate
 * starts sysMsgRun and a RunToken thread, which checks the login token. sysMsgRun asks the server
 * for the system-message count every 10 seconds, saves it through HSUtils.saveSysNum and
 * broadcasts ACTION_SYS_NUM when it is above zero. Both threads loop forever, so they are started
 * once per service instance in onCreate rather than on each start request.
 */
package com.hs8090.wdl.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.hs8090.wdl.BaseActivity;
import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.run.RunToken;
import com.hs8090.wdl.util.HSUtils;
import com.hs8090.wdl.util.HttpConnectionCallback;
import com.hs8090.wdl.util.HttpConnectionUtil;
import com.hs8090.wdl.util.HttpLoadingCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BackService extends Service {
	private static final String TAG="BackService";
	/**
	 * Broadcast action sent whenever a poll returns a positive count; the intent carries no
	 * extras.
	 */
	public static final String ACTION_SYS_NUM = "com.hs8090.wdl.SYS_NUM";
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; null is returned for every bind request.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again and restarts both threads.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			new Thread(sysMsgRun).start();

			new Thread(new RunToken(getApplicationContext())).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	Runnable sysMsgRun = new Runnable() {

		@Override
		public void run() {
			try {
				while (true) {
					try {
					// A round is skipped when no user is logged in or the id is "" or "0"; the
					// sleep still follows.
					if (Globle.getInstance().getCurrentUser() != null
							&& !Globle.getInstance().getCurrentUser().getId()
							.equals("")
							&& !Globle.getInstance().getCurrentUser().getId()
									.equals("0")) {
						if (BaseActivity.isNetworkAvailable(getApplicationContext())) {
							Map<String, String> params = new HashMap<String, String>();
							JSONObject jp = new JSONObject();
							jp.put("uid", Globle.getInstance().getCurrentUser()
									.getId());
							params.put("pms", jp.toString());
							String httpUrl = "http://203.0.113.1/m/sys_msg_num.php";
							Log.v(TAG, httpUrl+" params= "+jp.toString());
							HttpConnectionUtil.httpConnect(httpUrl,
									params, HttpConnectionUtil.HttpMethod.POST,
									new HttpConnectionCallback() {

										@Override
										public void execute(String response) {
											Log.v(TAG, "http://203.0.113.1/m/sys_msg_num.php response= "+response);
											JSONObject data;
											try {
												data = new JSONObject(response)
														.optJSONObject("data");
												int res = data.optInt("res");
												int sysNum = data.optInt("obj");
												// The count is saved on every successful reply, 0
												// included; the broadcast fires only for a positive
												// count.
												if (res == 1) {
													if (sysNum > 0) {
														Intent intent=new Intent(
																ACTION_SYS_NUM);
														sendBroadcast(intent);
													}
													HSUtils.saveSysNum(
															getApplicationContext(),
															sysNum);
												}
											} catch (Exception e) {
											}
										}
									}, new HttpLoadingCallback() {
										@Override
										public void loading(int status) {
										}
									});
						}
					}
					} catch (Exception e) {
					}
					// The sleep sits outside the inner try, so a failed round still waits 10
					// seconds; the first poll runs immediately.
					Thread.sleep(1000 * 10);
				}
			} catch (Exception e) {
			}
		}
	};
}
