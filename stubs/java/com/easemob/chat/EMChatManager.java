/*
 * Stand-in for the chat SDK's com.easemob.chat.EMChatManager (Easemob IM SDK): login, sending text
 * and command messages, delivery of new messages to the logged-in app, conversation history and
 * logout. Messages are relayed through the stand-in server with form posts (field pms=JSON):
 *   chat/login.php   {acc,pwd}              -> data.res 1 = ok, data.obj.session = this login
 *   chat/send.php    {from,to,type,body,ext} -> data.res 1 = ok, data.obj.id = message id
 *   chat/poll.php    {acc,session}          -> data.array[] of {id,from,to,type,body}, each once; res 0 once a
 *                                              newer login (another device) holds the account: this one logs out
 *   chat/history.php {my_acc,to_acc}        -> data.array[] of txt messages both ways, oldest first
 * The logged-in account and its session are kept (prefs "emchat") so delivery resumes after a restart, like the SDK.
 * Delivery is a poll every POLL_MILLIS scheduled on the main Looper, and only while an account is logged in.
 */
package com.easemob.chat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class EMChatManager {
	private static final String URL_BASE = "http://203.0.113.1/chat/";
	private static final long POLL_MILLIS = 1000;
	private static final EMChatManager instance = new EMChatManager();

	private SharedPreferences sp;
	private volatile String currentUser;
	private volatile String session;
	private volatile EMMessageListener listener;
	private Context app;
	private volatile Handler handler;
	private final Map<String, EMMessage> messages = new HashMap<String, EMMessage>();

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * 设置接收监听; 新的应用进程恢复上次登录的账号并在主线程的Looper上开始定时接收
	 * (只在有账号登录时请求服务器, 随应用进程结束而停止)
	 */
	public synchronized void init(Context context, EMMessageListener listener) {
		this.listener = listener;
		if (app == context.getApplicationContext()) {
			return;
		}
		app = context.getApplicationContext();
		sp = app.getSharedPreferences("emchat", Context.MODE_PRIVATE);
		currentUser = sp.getString("user", null);
		session = sp.getString("session", null);
		handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new PollTick(handler), POLL_MILLIS);
	}

	/** 一次接收: 有账号登录时在子线程请求, 完成后安排下一次 */
	private class PollTick implements Runnable {
		private final Handler h;

		PollTick(Handler h) {
			this.h = h;
		}

		@Override
		public void run() {
			final String acc = currentUser;
			if (h != handler) {
				return;
			}
			if (acc == null) {
				h.postDelayed(this, POLL_MILLIS);
				return;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					poll(acc, h);
					h.postDelayed(PollTick.this, POLL_MILLIS);
				}
			}, "EMChatPoll").start();
		}
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void login(final String acc, final String pwd, final EMCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject pms = new JSONObject();
					pms.put("acc", acc);
					pms.put("pwd", pwd);
					JSONObject data = post("login.php", pms);
					if (data.optInt("res") == 1) {
						session = data.getJSONObject("obj").getString("session");
						currentUser = acc;
						if (sp != null) {
							sp.edit().putString("user", acc).putString("session", session).commit();
						}
						callBack.onSuccess();
					} else {
						callBack.onError(data.optInt("res"), "login failed");
					}
				} catch (Exception e) {
					callBack.onError(-1, e.toString());
				}
			}
		}).start();
	}

	public void logout() {
		currentUser = null;
		if (sp != null) {
			sp.edit().remove("user").remove("session").commit();
		}
	}

	/** 发送消息(异步), 发送者为调用时登录的账号 */
	public void sendMessage(final EMMessage message, final EMCallBack callBack) {
		final String from = currentUser;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (from == null) {
						callBack.onError(-2, "not logged in");
						return;
					}
					message.from = from;
					JSONObject pms = new JSONObject();
					pms.put("from", from);
					pms.put("to", message.to);
					pms.put("type", message.type == EMMessage.Type.CMD ? "cmd" : "txt");
					pms.put("body", message.body);
					pms.put("ext", message.ext);
					JSONObject data = post("send.php", pms);
					if (data.optInt("res") == 1) {
						JSONObject obj = data.optJSONObject("obj");
						if (obj != null) {
							message.msgId = obj.optString("id");
							remember(message);
						}
						callBack.onSuccess();
					} else {
						callBack.onError(data.optInt("res"), "send failed");
					}
				} catch (Exception e) {
					callBack.onError(-1, e.toString());
				}
			}
		}).start();
	}

	/** 本进程中见过的消息(发送、接收或历史中的) */
	public EMMessage getMessage(String msgId) {
		synchronized (messages) {
			return messages.get(msgId);
		}
	}

	/** 与peer的文本消息记录(同步, 需在子线程调用), 出错返回null; 服务器同时清零peer发来的未读数 */
	public List<EMMessage> loadHistory(String myAcc, String peer) {
		try {
			JSONObject pms = new JSONObject();
			pms.put("my_acc", myAcc);
			pms.put("to_acc", peer);
			JSONArray array = post("history.php", pms).optJSONArray("array");
			List<EMMessage> list = new ArrayList<EMMessage>();
			for (int i = 0; array != null && i < array.length(); i++) {
				EMMessage m = EMMessage.fromJson(array.getJSONObject(i));
				remember(m);
				list.add(m);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 取回acc的新消息, 在主线程交给监听(账号仍登录时) */
	private void poll(final String acc, final Handler h) {
		try {
			final String mySession = session;
			JSONObject pms = new JSONObject();
			pms.put("acc", acc);
			pms.put("session", mySession);
			JSONObject data = post("poll.php", pms);
			if (data.optInt("res") != 1) {
				// 账号已在别的设备登录: 本设备退出聊天(不再接收, 也不能再发送)
				if (mySession != null && mySession.equals(session)) {
					logout();
				}
				return;
			}
			JSONArray array = data.optJSONArray("array");
			for (int i = 0; array != null && i < array.length(); i++) {
				final EMMessage m = EMMessage.fromJson(array.getJSONObject(i));
				remember(m);
				h.post(new Runnable() {
					@Override
					public void run() {
						EMMessageListener l = listener;
						if (l != null && h == handler && acc.equals(currentUser)) {
							l.onMessage(m);
						}
					}
				});
			}
		} catch (Exception e) {
			// 服务器不可达时下次再试
		}
	}

	private void remember(EMMessage m) {
		synchronized (messages) {
			messages.put(m.msgId, m);
		}
	}

	/** POST pms=JSON, 返回响应中的data对象 */
	private static JSONObject post(String name, JSONObject pms) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(URL_BASE + name).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(("pms=" + URLEncoder.encode(pms.toString(), "UTF-8")).getBytes("UTF-8"));
		out.close();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		return new JSONObject(bos.toString("UTF-8")).getJSONObject("data");
	}
}
