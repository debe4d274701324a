/*
 * Posts the JSON in jp as the form field "pms" to the user-info endpoint and reports the outcome
 * to a Handler. The caller chooses the message what codes: SUCCESS carries the response's "data"
 * object when its "res" is 1, FAIL carries the res value otherwise, and FAIL with 9 is sent when
 * the request or the parsing throws.
 */
package com.hs8090.wdl.run;

import android.os.Handler;
import android.util.Log;

import com.hs8090.wdl.util.HttpConnectionCallback;
import com.hs8090.wdl.util.HttpConnectionUtil;
import com.hs8090.wdl.util.HttpLoadingCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RunReqUserInfo implements Runnable {
	/**
	 * Message what codes; both are replaced by the constructor arguments.
	 */
	private int SUCCESS = 0;
	private int FAIL = 0;
	private Handler handler;
	private String httpUrl;
	private JSONObject jp;
	private static final String TAG="RunReq";
	
	public RunReqUserInfo(JSONObject jp,
			String httpUrlStart, Handler handler, int successTag, int failTag) {
		this.handler = handler;
		// The endpoint path is appended directly, so a base ending in "/" yields base +
		// "m/user_info.php".
		this.httpUrl = httpUrlStart+ "m/user_info.php";
		this.jp = jp;
		this.SUCCESS = successTag;
		this.FAIL = failTag;
	}
	@Override
	public void run() {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("pms", jp.toString());
			Log.v(TAG, httpUrl+" params= "+jp.toString());
			HttpConnectionUtil.httpConnect(httpUrl, params,
					HttpConnectionUtil.HttpMethod.POST,
					new HttpConnectionCallback() {

						@Override
						public void execute(String response) {
							Log.v(TAG, httpUrl+" response= "+response);
							JSONObject data;
							try {
								// A response without "data" leaves data null, so optInt throws and
								// the catch below sends FAIL with 9.
								data = new JSONObject(response).optJSONObject("data");
								int res = data.optInt("res");
								if (res == 1) {
									if (handler != null) {
										handler.obtainMessage(SUCCESS, data)
												.sendToTarget();
									}
								} else {
									if (handler != null) {
										handler.obtainMessage(FAIL, res)
												.sendToTarget();
									}
								}
							} catch (Exception e) {
								if (handler != null) {
									handler.obtainMessage(FAIL, 9).sendToTarget();
								}
							}
						}
					}, new HttpLoadingCallback() {
						@Override
						public void loading(int status) {
							
						}
					});
		} catch (Exception e) {
			if (handler != null) {
				handler.obtainMessage(FAIL, 9).sendToTarget();
			}
		}
	}
}
