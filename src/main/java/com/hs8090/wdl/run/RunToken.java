/*
 * Polls the server every 20 seconds to check that the logged-in account's token still matches this
 * device. A round runs only when a current user exists whose id is not "0" or "", and the network
 * is available. It posts the uid, reads data.obj.token and broadcasts
 * "com.hs8090.wdl.token_logout" when the token differs from the device's ANDROID_ID. The inner
 * catch keeps the loop running after a failed round, and only an exception from the sleep reaches
 * the outer catch and ends the thread.
 */
package com.hs8090.wdl.run;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.util.HttpConnectionCallback;
import com.hs8090.wdl.util.HttpConnectionUtil;
import com.hs8090.wdl.util.HttpLoadingCallback;
import com.hs8090.wdl.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RunToken implements Runnable {
	Context context;

	public RunToken(Context context) {
		this.context = context;
	};

	@Override
	public void run() {
		try {
			while (true) {
				// The sleep comes first, so the first check happens 20 seconds after the thread
				// starts.
				Thread.sleep(20 * 1000);
				try {
				if (Globle.getInstance().getCurrentUser() != null
						&& Utils.isNetworkAvailable(context)
						&& !Globle.getInstance().getCurrentUser().getId()
								.equals("0")
						&& !Globle.getInstance().getCurrentUser().getId()
								.equals("")) {
					Map<String, String> params = new HashMap<String, String>();
					JSONObject j = new JSONObject();
					j.put("uid", Globle.getInstance().getCurrentUser().getId());
					params.put("pms", j.toString());
					HttpConnectionUtil.httpConnect("http://203.0.113.1/m/validate_token.php",
							params, HttpConnectionUtil.HttpMethod.POST,
							new HttpConnectionCallback() {

								@Override
								public void execute(String response) {
									try {
										JSONObject json = new JSONObject(
												response);
										// A missing "data" or "obj" throws a NullPointerException,
										// which is printed, and the round is skipped.
										String token = json
												.optJSONObject("data")
												.optJSONObject("obj")
												.optString("token");
										// the token is bound to the device id; a mismatch means another device logged in
										if (!Settings.Secure.getString(
												context.getContentResolver(),
												Settings.Secure.ANDROID_ID).equals(token)) {
											Intent sendLogout = new Intent(
													"com.hs8090.wdl.token_logout");
											// The broadcast repeats on every later round for as
											// long as the tokens differ.
											context.sendBroadcast(sendLogout);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, new HttpLoadingCallback() {

								@Override
								public void loading(int status) {

								}
							});
				}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {

		}
	};

}
