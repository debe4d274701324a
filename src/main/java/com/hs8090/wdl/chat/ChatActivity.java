/*
 * Runs a text chat screen in three modes chosen from Intent extras. In single chat it sends to
 * toAcc, reloads history whenever a NEW_CHAT_MSG broadcast arrives, and opens a forward picker on
 * long press. In mass-send mode it sends the same text to every account in uname_list, records it
 * in the local mass-send table, and shows a local copy instead of server history. Sends report
 * back through handler, and history loads on a worker thread that also hands its result to
 * handler. The history list, as the adapter shows it, is only changed on the main thread.
 */
package com.hs8090.wdl.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.hs8090.entity.ChatMsg;
import com.hs8090.wdl.BaseActivity;
import com.hs8090.wdl.PicZhuanListAct;
import com.hs8090.wdl.R;
import com.hs8090.wdl.adapter.MyAdapter;
import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.util.TimeUtil;

import java.util.Date;
import java.util.List;

/**
 * 聊天界面: 单聊(userId), 群发(uname_list), 转发(forward_msg_id)
 */
public class ChatActivity extends BaseActivity {
	/**
	 * Static reference to the live instance, so other code can reach the open chat. onDestroy
	 * clears it only if it still points at this instance.
	 */
	public static Activity activityInstance;

	/**
	 * Suffix added to a bare account name to build the full chat address inside a ChatMsg.
	 */
	private static final String JID_HOST = "@203.0.113.1/XMPP";
	/**
	 * Prefix for relative avatar paths before they are handed to the image loader.
	 */
	private static final String IMG_URL = "http://203.0.113.1/m/";
	private static final int WHAT_HISTORY = 1;
	private static final int WHAT_SENT = 2;
	private static final int WHAT_SEND_FAIL = 3;

	private String toAcc;
	private String headImg;
	/**
	 * Non-null only in mass-send mode. Several methods branch on it being null to tell single chat
	 * from mass-send.
	 */
	private String[] unameList;
	/**
	 * Display text stored in the local mass-send record, taken unchanged from the nick_list extra.
	 */
	private String nickList;
	private EditText etMsg;
	private ListView listView;
	private ChatAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chat);
		init();
		activityInstance = this;
		Intent intent = getIntent();
		toAcc = intent.getStringExtra("userId");
		// The peer account is looked up in order: the userId extra, then the Intent data URI, then
		// the toacc extra.
		if (isEmpty(toAcc) && intent.getData() != null) {
			toAcc = intent.getData().toString();
		}
		if (isEmpty(toAcc)) {
			toAcc = intent.getStringExtra("toacc");
		}
		headImg = intent.getStringExtra("head_img");
		etMsg = (EditText) findViewById(R.id.et_msg);
		listView = (ListView) findViewById(R.id.lv_chat);
		// The adapter starts with no list; the first history load or mass-send echo gives it one.
		adapter = new ChatAdapter(this, null);
		listView.setAdapter(adapter);
		TextView title = (TextView) findViewById(R.id.txt_title);

		String unames = intent.getStringExtra("uname_list");
		if (!isEmpty(unames)) {
			// 群发: 同一条内容发给每个人
			unameList = unames.split(",");
			nickList = intent.getStringExtra("nick_list");
			title.setText("群发(" + intent.getStringExtra("sum") + ")");
			// Returning here skips the receiver, the long-press handler, forwarding and history,
			// so in mass-send mode none of these are active. onDestroy relies on this when it
			// decides whether to unregister.
			return;
		}
		String name = tool.QueryName(toAcc);
		if (isEmpty(name)) {
			name = intent.getStringExtra("user");
		}
		title.setText(isEmpty(name) ? toAcc : name);
		// This is registered only in single chat, which matches the unregister in onDestroy that
		// is guarded by unameList == null.
		registerReceiver(receiver, new IntentFilter("com.hs8090.wdl.NEW_CHAT_MSG"));
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// 长按转发
				String msgId = adapter.getList().get(position).getMsgId();
				// Rows without a message id cannot be forwarded. Returning false leaves the long
				// press unhandled.
				if (isEmpty(msgId)) {
					return false;
				}
				Intent forward = new Intent(ChatActivity.this, PicZhuanListAct.class);
				forward.putExtra("forward_msg_id", msgId);
				forward.putExtra("head_img", headImg);
				startActivity(forward);
				return true;
			}
		});
		String forwardId = intent.getStringExtra("forward_msg_id");
		// A forwarded message is sent again as a new text message to toAcc. Only its content is
		// reused, because chatMsg builds a fresh sender and time.
		if (forwardId != null) {
			EMMessage old = EMChatManager.getInstance().getMessage(forwardId);
			ChatMsg oldMsg = old == null ? null : ChatMsg.getMsgFormJson(old.getBody());
			if (oldMsg != null) {
				send(toAcc, oldMsg.content, null);
			}
		}
		// History loads last, so a forwarded message sent just above can also appear once
		// WHAT_SENT triggers a reload.
		loadHistory();
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	@Override
	public void backClick(View v) {
		finish();
	}

	@Override
	public void confRsult(Message msg) {
	}

	/** 发送按钮 */
	public void sendClick(View v) {
		String text = etMsg.getText().toString();
		// Blank or all-space input is ignored and stays in the box, while other text is sent as
		// typed, spaces included.
		if (text.trim().length() == 0) {
			return;
		}
		etMsg.setText("");
		if (unameList == null) {
			send(toAcc, text, null);
			return;
		}
		// 一次群发: 每条带同一个qunfa标记, 服务器按此计入本月群发数
		String qunfa = String.valueOf(System.currentTimeMillis());
		for (String acc : unameList) {
			send(acc, text, qunfa);
		}
		// Only one local record is saved per mass send, not one per recipient.
		ContentValues values = new ContentValues();
		values.put("toJid", nickList);
		values.put("time", TimeUtil.getTime(new Date().getTime()));
		values.put("txt", text);
		values.put("uid", user.getId());
		tool.AddQunChat(values);
		// Local echo addressed to the first recipient. In mass-send mode WHAT_SENT does not reload
		// history, so this is the only way the sent text appears in the list.
		adapter.getList().add(new EMMessage(EMMessage.Type.TXT, unameList[0], ChatMsg
				.getJsonFormChatMsg(chatMsg(unameList[0], text))));
		adapter.notifyDataSetChanged();
	}

	private ChatMsg chatMsg(String acc, String content) {
		// Each message carries the recipient and sender as full chat addresses, plus the sender's
		// id, nick and avatar, and the current time.
		return new ChatMsg(acc + JID_HOST, user.getId(), user.getAcc() + JID_HOST, user.getNick(),
				user.getHead_img(), "1", content, "0", TimeUtil.getTime(new Date().getTime()));
	}

	private void send(String acc, String content, String qunfa) {
		// The message body is the ChatMsg encoded as JSON, which onInitView decodes back for
		// display.
		EMMessage message = new EMMessage(EMMessage.Type.TXT, acc,
				ChatMsg.getJsonFormChatMsg(chatMsg(acc, content)));
		if (qunfa != null) {
			message.setAttribute("qunfa", qunfa);
		}
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The callbacks only post to handler, which was created on the main thread, so the
				// follow-up work runs there instead of on whatever thread the chat SDK uses.
				handler.sendEmptyMessage(WHAT_SENT);
			}

			@Override
			public void onError(int code, String message) {
				handler.sendEmptyMessage(WHAT_SEND_FAIL);
			}
		});
	}

	private void loadHistory() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread. A null result leaves the current list unchanged.
				List<EMMessage> list = EMChatManager.getInstance().loadHistory(user.getAcc(), toAcc);
				if (list != null) {
					handler.sendMessage(handler.obtainMessage(WHAT_HISTORY, list));
				}
			}
		}).start();
	}

	final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_HISTORY:
				adapter.setList((List<EMMessage>) msg.obj);
				// Scrolls to the newest message, which is the last row.
				listView.setSelection(adapter.getCount() - 1);
				break;
			case WHAT_SENT:
				// Reloads only in single chat. In mass-send mode each of the N sends would
				// otherwise trigger a reload for toAcc, which is null there.
				if (unameList == null) {
					loadHistory();
				}
				break;
			case WHAT_SEND_FAIL:
				toastShort("发送失败", true);
				break;
			}
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any new text message reloads the whole history between the current user and toAcc.
			loadHistory();
		}
	};

	@Override
	protected void onDestroy() {
		if (unameList == null) {
			// Unregisters only in single chat, since the receiver was never registered in
			// mass-send mode.
			unregisterReceiver(receiver);
		}
		if (activityInstance == this) {
			activityInstance = null;
		}
		super.onDestroy();
	}

	private class ChatAdapter extends MyAdapter<EMMessage> {

		public ChatAdapter(Context context, List<EMMessage> list) {
			super(context, list);
		}

		@Override
		public int getContentView() {
			return R.layout.item_chat_msg;
		}

		@Override
		public void onInitView(View view, int position) {
			EMMessage m = getList().get(position);
			ChatMsg c = ChatMsg.getMsgFormJson(m.getBody());
			// A message with no sender, or one sent from the current user's account, is drawn as
			// one's own on the right.
			boolean mine = m.getFrom() == null || m.getFrom().equals(user.getAcc());
			ImageView imgLeft = get(view, R.id.img_left);
			ImageView imgRight = get(view, R.id.img_right);
			TextView tvTime = get(view, R.id.tv_time);
			TextView tvCont = get(view, R.id.tv_cont);
			// If the body does not decode as ChatMsg JSON, the raw body is shown with no time.
			tvTime.setText(c == null ? "" : c.time);
			tvCont.setText(c == null ? m.getBody() : c.content);
			tvCont.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
			imgLeft.setVisibility(mine ? View.INVISIBLE : View.VISIBLE);
			imgRight.setVisibility(mine ? View.VISIBLE : View.INVISIBLE);
			ImageView img = mine ? imgRight : imgLeft;
			String head = mine ? user.getHead_img() : headImg;
			// An empty avatar path falls back to the default head icon instead of calling the
			// image loader.
			if (ChatActivity.isEmpty(head)) {
				img.setImageResource(R.drawable.ic_follow_default_head_2x);
			} else {
				Globle.imageLoader.displayImage(IMG_URL + head, img, Globle.options);
			}
		}
	}
}
