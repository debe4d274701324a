/*
 * Sets up process-wide state when the app starts: the "wdl" preference store that holds the
 * current user, the shared image loader and its display options, and the chat listener. Other
 * screens reach it through getInstance or the static loader fields. Incoming chat messages are
 * turned into local broadcasts, and sendCMDMessage sends command messages whose action string
 * receivers act on. These statics are only valid after onCreate has run.
 */
package com.hs8090.wdl.entity;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.easemob.chat.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;
import com.hs8090.entity.ChatMsg;
import com.hs8090.wdl.R;
import com.hs8090.wdl.util.HSUtils;
import com.hs8090.wdl.util.SharePreferenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 全局Application: 当前用户(存于"wdl")、图片加载器、聊天登录与透传消息
 */
public class Globle extends Application {
	/**
	 * Set in onCreate. Until then getInstance returns null.
	 */
	private static Globle instance;
	public static ImageLoader imageLoader;
	public static DisplayImageOptions options;
	/**
	 * Backing store for getCurrentUser and setUser, so the user lives in preferences rather than
	 * in memory.
	 */
	public SharePreferenceUtil spu;
	public boolean isLogin;

	public static Globle getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		spu = new SharePreferenceUtil(this, "wdl");
		imageLoader = ImageLoader.getInstance();
		// Built here before any screen runs, because ChatActivity and others use imageLoader and
		// options statically.
		imageLoader.init(new ImageLoaderConfiguration.Builder(this).build());
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).build();
		// The chat listener is registered at app start, so broadcasts fire even when no chat
		// screen is open.
		initChat();
	}

	/** 每次从"wdl"读取, 退出登录后即为id "0" */
	public User getCurrentUser() {
		return spu.getUser();
	}

	public void setUser(User user) {
		spu.setUser(user);
	}

	/** 登录聊天服务器 */
	public void login(String acc, String pwd) {
		EMChatManager.getInstance().login(acc, pwd, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String message) {
				Log.e("Globle", "chat login: " + message);
			}
		});
	}

	/** 发送透传消息, 对方收到后广播action */
	public void sendCMDMessage(String toAcc, String text, ChatMsg msg,
			final String okToast, final String failToast, String action) {
		// The action string goes in the message body, and the receiver's chatListener broadcasts
		// it as an Intent action.
		EMMessage cmd = new EMMessage(EMMessage.Type.CMD, toAcc, action);
		cmd.setAttribute("text", text);
		cmd.setAttribute("msg", ChatMsg.getJsonFormChatMsg(msg));
		EMChatManager.getInstance().sendMessage(cmd, new EMCallBack() {
			@Override
			public void onSuccess() {
				showToast(okToast);
			}

			@Override
			public void onError(int code, String message) {
				showToast(failToast);
			}
		});
	}

	private void showToast(final String text) {
		// A null or empty toast text means stay silent, so callers can turn off either the success
		// or the failure toast.
		if (text == null || text.equals("")) {
			return;
		}
		// Posting to the main looper lets the toast be shown even though the send callbacks may
		// run on another thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Globle.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 开始接收聊天消息(恢复上次登录的聊天账号) */
	public void initChat() {
		EMChatManager.getInstance().init(this, chatListener);
	}

	/** 收到消息: 透传消息广播其action, 文本消息广播NEW_CHAT_MSG */
	private EMMessageListener chatListener = new EMMessageListener() {
		@Override
		public void onMessage(EMMessage message) {
			if (message.getType() == EMMessage.Type.CMD) {
				String action = message.getBody();
				if ("com.hs8090.wdl.NEW_ORDER_UNREAD".equals(action)) {
					// The stored unread-order count is raised by one before the broadcast goes
					// out, so receivers that reload it see the new value.
					HSUtils.saveOrderNum(Globle.this, HSUtils.loadOrderNum(Globle.this) + 1);
				}
				sendBroadcast(new Intent(action));
				// This action also triggers a second broadcast so the friend list refreshes.
				if ("com.hs8090.yidingyou.newf".equals(action)) {
					sendBroadcast(new Intent("com.hs8090.wdl.NEW_FRIEND_UPDATE_LIST"));
				}
			} else {
				sendBroadcast(new Intent("com.hs8090.wdl.NEW_CHAT_MSG"));
			}
		}
	};
}
