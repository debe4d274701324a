/*
 * Runnable that POSTs a JSON payload as the single form field "pms" and reports the outcome to a
 * Handler as a message. run() passes an anonymous callback to HttpConnectionUtil.httpConnect, and
 * that callback parses the reply and picks the success or fail code given to the constructor.
 * ChooseTiXianJiluAct starts it on a new Thread, and the Handler delivers the message on its own
 * looper thread.
 */
package com.hs8090.utils.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RunReq implements Runnable {

	private static final String TAG = "RunReq";
	private String httpUrl;
	private Context context;

	private Handler handler;
	private JSONObject jp;
	/**
	 * Message what codes; both are 0 until the constructor replaces them.
	 */
	private int SUCCESS = 0;
	private int FAIL = 0;

	/**
	 * 
	 * @param jp
	 *            参数
	 * @param httpUrl
	 *            请求url
	 * @param handler
	 * @param context
	 * @param successTag
	 *            成功返回msg tag
	 * @param failTag
	 *            失败返回msg tag
	 */
	public RunReq(JSONObject jp, String httpUrl, Handler handler, Context context, int successTag, int failTag) {
		this.context = context;
		this.handler = handler;
		this.httpUrl = httpUrl;
		this.jp = jp;
		SUCCESS = successTag;
		FAIL = failTag;

	}

	public void run() {

		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("pms", jp.toString());

			Log.e(TAG, httpUrl + " params= " + params.toString());

			HttpConnectionUtil.httpConnect(httpUrl, params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {

				@Override
				public void execute(String response) {
					Log.v(TAG, httpUrl + " response= " + response);

					try {
						JSONObject job = new JSONObject(response);

						JSONObject data = job.optJSONObject("data");
						// Example: {"data":{"res":1}} sends SUCCESS with the data object, and
						// {"data":{"res":3}} sends FAIL with Integer 3. A reply with no data
						// object makes optInt run on null, which lands in the catch below and
						// sends 9.
						int res = data.optInt("res");
						if (res == 1) {// 请求成功
							if (handler != null) {
								handler.obtainMessage(SUCCESS, data).sendToTarget();
							}
						} else {
							if (handler != null) {
								handler.obtainMessage(FAIL, res).sendToTarget();
							}
						}

					} catch (Exception e) {
						// json解析错误
						if (handler != null) {
							handler.obtainMessage(FAIL, 9).sendToTarget();
						}

					}

				}
			}, new HttpLoadingCallback() {

				@Override
				public void loading(int progress) {
				}
			});

		} catch (Exception e) {
			// 网络异常
			if (handler != null) {
				handler.obtainMessage(FAIL, 9).sendToTarget();
			}

		}

	}

}
