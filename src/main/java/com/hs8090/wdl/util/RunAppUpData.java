/*
 * Checks whether the installed app's version name matches the one a server reports, and tells the
 * caller through a Handler. run posts a fixed request and compares the reply's obj string with
 * getVersionName. It sends VERSION_UPDATE with the raw response when they differ, and
 * VERSION_NOT_UPDATE when they match, when the reply is empty, when res is not 1, or on any
 * exception. Without a handler, a differing version is announced by broadcast instead and the
 * other outcomes send nothing.
 */
package com.hs8090.wdl.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class RunAppUpData implements Runnable {

	private static final String TAG = "com.hs8090.mya.run.RunAppUpData";
	/**
	 * Used as Message.what codes for the caller's handler.
	 */
	public static final int VERSION_UPDATE = 90;
	public static final int VERSION_NOT_UPDATE = 91;
	private Context ctx;
	private Handler handler;

	/**
	 * handler may be null; run then falls back to a broadcast for the update case only.
	 */
	public RunAppUpData(Context ctx, Handler handler) {
		this.ctx = ctx;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			Map<String, String> params = new HashMap<String, String>();
			JSONObject jp = new JSONObject();
			// The request always sends uid "0", so the check does not depend on who is signed in.
			jp.put("uid", "0");
			params.put("pms", jp.toString());
			Log.v(TAG, " 版本canshu= " + params.toString());
			HttpConnectionUtil.httpConnect("http://203.0.113.1/m/check_version.php", params,
					HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
						@Override
						public void execute(String response) {
							System.out.println("更新检查response =" + response);
							try {
								Log.v(TAG, " 版本号= " + getVersionName(ctx));
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							try {
								if (response != null
										&& !"".equals(response)) {
									JSONObject json = new JSONObject(response);
									JSONObject data = json.optJSONObject("data");
									// optJSONObject returns null when data is missing, and the
									// resulting NullPointerException lands in the catch below as
									// VERSION_NOT_UPDATE.
									if (data.optInt("res") == 1) {
										String obj = data.optString("obj");
										Log.v(TAG, " obj= " + obj);
										// Comparison is on exact strings, so "1.2" installed
										// against "1.2.0" reported counts as an update.
										if (getVersionName(ctx).equals(
												obj)) {
											if (handler != null) {
												handler.obtainMessage(
														VERSION_NOT_UPDATE)
														.sendToTarget();
											}
										} else {
											if (handler != null) {
												// The full response string is passed as obj so the
												// receiver can read the update details.
												handler.obtainMessage(
														VERSION_UPDATE, response)
														.sendToTarget();
											} else {
												Intent updateBroad = new Intent(
														"com.hs8090.yidingyou.appupdate");
												ctx.sendBroadcast(updateBroad);
											}
										}
									} else {
										if (handler != null) {
											handler.obtainMessage(
													VERSION_NOT_UPDATE)
													.sendToTarget();
										}
									}
								} else {
									if (handler != null) {
										handler.obtainMessage(
												VERSION_NOT_UPDATE)
												.sendToTarget();
									}
								}
							} catch (Exception e) {
								if (handler != null) {
									handler.obtainMessage(VERSION_NOT_UPDATE)
											.sendToTarget();
								}
								e.printStackTrace();
							}

						}
					}, new HttpLoadingCallback() {
						@Override
						public void loading(int persent) {
						}
					});
		} catch (ClientProtocolException e) {
			if (handler != null) {
				handler.obtainMessage(VERSION_NOT_UPDATE).sendToTarget();
			}
			e.printStackTrace();
		} catch (IOException e) {
			if (handler != null) {
				handler.obtainMessage(VERSION_NOT_UPDATE).sendToTarget();
			}
			e.printStackTrace();
		} catch (Exception e) {
			if (handler != null) {
				handler.obtainMessage(VERSION_NOT_UPDATE).sendToTarget();
			}
		}
	}

	// Get app version name code
	public static String getVersionName(final Context context)
			throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(
				context.getPackageName(), 0);
		// versionName can be null when the package declares none; run's equals call then throws
		// and the check reports VERSION_NOT_UPDATE.
		String version = packInfo.versionName;
		return version;
	}
}
