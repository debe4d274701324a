package com.hs8090.wdl;

import static com.hs8090.wdl.WebScreensTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.hs8090.entity.ChatMsg;
import com.hs8090.wdl.chat.ChatActivity;
import com.hs8090.wdl.service.BackService;
import com.hs8090.wdl.util.HSUtils;
import com.hs8090.wdl.util.MyQunExplandableListView;
import com.hs8090.wdl.util.Md5Util;
import com.hs8090.wdl.util.SqlTool;

/** D1 messages tab, D2 chat, D5 system messages, D6 new-order notice: two accounts, the app and the chat HTTP API. */
public class ChatTest extends AppTestBase {
	/**
	 * One password for every account: register hashes it with Md5Util, and received logs in to
	 * chat with the same hash, so both sides agree on it.
	 */
	static final String PWD = "123456";

	/** the app logs in on its login screen (saved user and chat account) and opens home */
	protected ActivityController<MainActivity> logIn(final String phone) throws Exception {
		// The returned login screen is not kept, because login finishes off the main thread;
		// readiness is judged by the chat manager's current user instead.
		typeLogin(phone, PWD);
		waitUntil(() -> phone.equals(EMChatManager.getInstance().getCurrentUser()));
		// nextStarted takes the next activity intent the application started, here the home screen
		// the login launched, so home is built with that intent's extras.
		return Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
	}

	/** the other account sends a text through the chat API */
	protected void say(JSONObject from, String to, String text) throws Exception {
		// Wraps the text in the app's ChatMsg JSON, the same form received unpacks with
		// getMsgFormJson, so a txt body comes back as its content.
		String body = ChatMsg.getJsonFormChatMsg(new ChatMsg(to + "@203.0.113.1/XMPP", from.getString("id"),
				from.getString("acc") + "@203.0.113.1/XMPP", from.getString("nick"), "", "1", text, "0", ""));
		// from is the sender's account and to is a bare account; type txt is what received checks
		// before it unpacks the body.
		post("chat/send.php", new JSONObject().put("from", from.getString("acc")).put("to", to).put("type", "txt")
				.put("body", body));
	}

	/** what the other account's phone receives: it logs in to chat (the latest login holds the account), then fetches */
	protected List<String> received(String acc) throws Exception {
		List<String> l = new ArrayList<String>();
		// Every call logs in afresh. Calling it for the account the app is logged in on therefore
		// takes the chat login away from the app, which chatLoginOnAnotherPhoneTakesTheAccountOver
		// relies on.
		String session = post("chat/login.php", new JSONObject().put("acc", acc).put("pwd", Md5Util.getMD5String(PWD)))
				.getJSONObject("obj").getString("session");
		// Entries become "from:text", for example "13900000021:收到". Any type other than txt keeps
		// its raw body. Tests add the results of repeated calls together, so each poll is treated
		// as returning only messages not fetched before.
		JSONArray a = post("chat/poll.php", new JSONObject().put("acc", acc).put("session", session))
				.getJSONArray("array");
		for (int i = 0; i < a.length(); i++) {
			JSONObject m = a.getJSONObject(i);
			l.add(m.getString("from") + ":" + ("txt".equals(m.getString("type"))
					? ChatMsg.getMsgFormJson(m.getString("body")).content : m.getString("body")));
		}
		return l;
	}

	/**
	 * The server's recent-chat list for an account; tests read lastSay and no_read_num from its
	 * first entry.
	 */
	protected JSONArray recentChats(String acc) throws Exception {
		return post("m/chat_recd_list.php", new JSONObject().put("my_acc", acc)).getJSONArray("array");
	}

	/**
	 * The month's remaining group sends: a fresh account shows 5 in the test below, and one group
	 * send to two friends leaves 4.
	 */
	protected int groupSendsLeft(JSONObject a) throws Exception {
		return post("m/en_m_num.php", new JSONObject().put("uid", a.getString("id"))).getInt("obj");
	}

	/** the texts a list shows in the TextView id of each row */
	protected static List<String> shown(ListView lv, int id) {
		List<String> l = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		// Skips header rows at the start and footer rows at the end of the wrapped adapter. Each
		// row is built fresh with getView(i, null, lv), so nothing has to be laid out on screen.
		// With one header, no footer and a count of 2, only i = 1 is read.
		for (int i = lv.getHeaderViewsCount(); i < a.getCount() - lv.getFooterViewsCount(); i++)
			l.add(((TextView) a.getView(i, null, lv).findViewById(id)).getText().toString());
		return l;
	}

	@Test
	public void messagesTabListsChatsWithUnreadBadgeAndOpensChat() throws Exception {
		register("13900000011", PWD);
		JSONObject b = register("13900000012", PWD);
		ActivityController<MainActivity> home = logIn("13900000011");
		MainActivity main = home.get();
		final ListView lv = (ListView) main.findViewById(R.id.contast_listview);
		// Waits for the first load to end, so that the empty list below means no chats rather than
		// not loaded yet.
		waitUntil(() -> main.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		assertEquals(0, shown(lv, R.id.lastSay_tv).size());

		say(b, "13900000011", "在吗");
		waitUntil(() -> shown(lv, R.id.lastSay_tv).equals(Arrays.asList("在吗")));
		// Position 1 of the wrapped adapter: shown starts at getHeaderViewsCount, and the single
		// chat it found is read here, past the list's header.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("13900000012", ((TextView) row.findViewById(R.id.fromjid_tv)).getText().toString());
		TextView badge = (TextView) row.findViewById(R.id.new_message);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());

		// Tapping the row starts ChatActivity with the other account in the userId extra; opening
		// it is expected to clear the unread count on the server.
		row.performClick();
		Intent open = nextStarted();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("13900000012", open.getStringExtra("userId"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		waitUntil(() -> "0".equals(recentChats("13900000011").getJSONObject(0).getString("no_read_num")));
		chat.finish();
		// Home is paused and resumed as it would be on returning from the chat, and after that the
		// badge is expected to be hidden.
		home.pause().resume();
		waitUntil(() -> lv.getAdapter().getView(1, null, lv).findViewById(R.id.new_message)
				.getVisibility() == View.GONE);
	}

	@Test
	public void chatSendsAndReceivesBothWays() throws Exception {
		register("13900000021", PWD);
		JSONObject b = register("13900000022", PWD);
		logIn("13900000021");
		say(b, "13900000021", "你好");
		// as the friend's profile opens it (PersonHostActivity.sendmessage)
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", "13900000022")
				.putExtra("head_img", "").putExtra("user", "");
		// The chat is opened after the text was sent, so the text must show up as history loaded
		// by the screen.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
		final ListView lv = (ListView) chat.findViewById(R.id.lv_chat);
		waitUntil(() -> shown(lv, R.id.tv_cont).equals(Arrays.asList("你好")));
		assertEquals("13900000022", ((TextView) chat.findViewById(R.id.txt_title)).getText().toString());

		type(chat, R.id.et_msg, "收到");
		// A null view stands in for the send button's tap, the same as the button's click handler
		// would pass.
		chat.sendClick(null);
		waitUntil(() -> shown(lv, R.id.tv_cont).equals(Arrays.asList("你好", "收到")));
		// received logs in the other account, not the app's, so the app's chat login stays in
		// place for the next message.
		assertEquals(Arrays.asList("13900000021:收到"), received("13900000022"));

		say(b, "13900000021", "再见");
		waitUntil(() -> shown(lv, R.id.tv_cont).equals(Arrays.asList("你好", "收到", "再见")));
		// A message that arrives while its chat is open is recorded as read, so no_read_num stays
		// "0".
		assertEquals("再见", recentChats("13900000021").getJSONObject(0).getString("lastSay"));
		assertEquals("0", recentChats("13900000021").getJSONObject(0).getString("no_read_num"));
	}

	/** the account logs in on another phone (as after "logged in elsewhere"): this one leaves the chat, messages go there */
	@Test
	public void chatLoginOnAnotherPhoneTakesTheAccountOver() throws Exception {
		JSONObject buyer = register("13900000081", PWD);
		register("13900000082", PWD);
		logIn("13900000082");
		// This first fetch logs the app's own account in elsewhere; nothing has been sent yet, so
		// it is empty.
		assertTrue(received("13900000082").isEmpty());
		// The app must notice the takeover and drop its chat login before the next message is
		// sent.
		waitUntil(() -> EMChatManager.getInstance().getCurrentUser() == null);
		say(buyer, "13900000082", "明天发货吗");
		assertEquals(Arrays.asList("13900000081:明天发货吗"), received("13900000082"));
	}

	@Test
	public void systemMessagesShowOnceThenStayCachedAndClear() throws Exception {
		JSONObject a = register("13900000031", PWD);
		ActivityController<MainActivity> home = logIn("13900000031");
		MainActivity main = home.get();
		// The system message is written straight into the server's store, with no screen involved.
		server.store.addSysMsg(a.getString("id"), "店铺审核已通过");
		// BackService's tick: the count from sys_msg_num.php, then its broadcast
		HSUtils.saveSysNum(main, post("m/sys_msg_num.php", new JSONObject().put("uid", a.getString("id"))).getInt("obj"));
		main.sendBroadcast(new Intent(BackService.ACTION_SYS_NUM));
		View dot = main.findViewById(R.id.imgDian);
		waitUntil(() -> dot.getVisibility() == View.VISIBLE);

		((View) dot.getParent()).performClick();
		Intent open = nextStarted();
		assertEquals(MsgCenterAct.class.getName(), open.getComponent().getClassName());
		MsgCenterAct center = Robolectric.buildActivity(MsgCenterAct.class, open).setup().get();
		ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) center.findViewById(R.id.lv))
				.getRefreshableView();
		waitUntil(() -> shown(lv, R.id.tvCont).equals(Arrays.asList("店铺审核已通过")));
		// Opening the message center marks the system messages read, so the server's count drops
		// to 0.
		assertEquals(0, post("m/sys_msg_num.php", new JSONObject().put("uid", a.getString("id"))).getInt("obj"));
		center.finish();
		home.pause().resume();
		// INVISIBLE, not GONE, is the state the dot returns to after the resume.
		assertEquals(View.INVISIBLE, dot.getVisibility());

		// Built with no intent and no new server count, this screen still shows the message, which
		// is the cached copy the test name refers to.
		MsgCenterAct again = Robolectric.buildActivity(MsgCenterAct.class).setup().get();
		ListView lv2 = ((com.handmark.pulltorefresh.library.PullToRefreshListView) again.findViewById(R.id.lv))
				.getRefreshableView();
		waitUntil(() -> shown(lv2, R.id.tvCont).equals(Arrays.asList("店铺审核已通过")));
		// The menu asks for confirmation first; btn_enter confirms the clear, after which the
		// empty-state view shows.
		again.menuClick(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
		waitUntil(() -> shown(lv2, R.id.tvCont).isEmpty());
		assertEquals(View.VISIBLE, again.findViewById(R.id.layNodata).getVisibility());
		again.menuClick(null);
		// A second clear with nothing left shows this toast instead of a dialog.
		waitForToast("暂无消息可清除");
	}

	@Test
	public void newOrderFromBuyersPageCountsOnSellersApp() throws Exception {
		JSONObject seller = register("13900000041", PWD);
		register("13900000042", PWD);
		// The buyer logs in on the same app; the seller logs in on it later, as one device
		// switching accounts.
		MainActivity buyer = logIn("13900000042").get();
		// the buyer's order page calls window.test.newOrder(...)
		Activity page = build(new Intent(buyer, Create_OrderActivity.class).putExtra("title", "提交订单")
				.putExtra("url", "http://203.0.113.10/web/create_order.php?gid=5")).setup().get();
		// The object the page sees as window.test is the activity itself, registered as a
		// BaseActivity.
		BaseActivity test = (BaseActivity) shadowOf(webView(page)).getJavascriptInterface("test");
		// bridge runs the call on its own thread and rethrows any failure here.
		bridge(() -> test.newOrder("13900000041", seller.optString("id")));
		buyer.finish();

		MainActivity main = logIn("13900000041").get();
		// The new-order mark on the third tab shows once the seller's app picks up the notice, and
		// the stored order count is 1.
		waitUntil(() -> main.findViewById(R.id.img3).getVisibility() == View.VISIBLE);
		assertEquals(1, HSUtils.loadOrderNum(main));
		((RadioButton) main.findViewById(R.id.rb3)).setChecked(true);
		// The tips view only exists after the tab's page is built, so the test waits for
		// findViewById to find it.
		waitUntil(() -> main.findViewById(R.id.tvNewOrderTips) != null);
		TextView tips = (TextView) main.findViewById(R.id.tvNewOrderTips);
		assertEquals(View.VISIBLE, tips.getVisibility());
		assertEquals("1", tips.getText().toString());
		// The notice reaches no chat message for the buyer's account.
		assertTrue(received("13900000042").isEmpty());
	}

	@Test
	public void groupSendPicksRecipientsSendsToEachAndCountsAgainstQuota() throws Exception {
		JSONObject a = register("13900000051", PWD);
		JSONObject b = register("13900000052", PWD), c = register("13900000053", PWD);
		befriend(a, b);
		befriend(a, c);
		MainActivity main = logIn("13900000051").get();
		main.findViewById(R.id.newqun_tv).performClick();
		ActivityController<NewQunActivity> home = Robolectric.buildActivity(NewQunActivity.class, nextStarted()).setup();
		NewQunActivity qun = home.get();
		// NewQunActivity shows a loading dialog first; the button is tapped only after that dialog
		// closes.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		qun.findViewById(R.id.sendqun).performClick();
		// The quota toast appears at once on the tap, so it is checked without waiting.
		assertEquals("本月还可群发5条，提高店铺等级每月可提高群发上限", ShadowToast.getTextOfLatestToast());
		Intent pick = nextStarted();
		QunFaActivity qunFa = Robolectric.buildActivity(QunFaActivity.class, pick).setup().get();
		MyQunExplandableListView lv = (MyQunExplandableListView) qunFa.findViewById(R.id.id_expandablelist);
		// One group holding both friends, since befriend puts each accepted friend in the
		// accepting side's first group.
		waitUntil(() -> lv.getExpandableListAdapter().getGroupCount() == 1
				&& lv.getExpandableListAdapter().getChildrenCount(0) == 2);
		Button sender = (Button) qunFa.findViewById(R.id.btn_sender);
		// Each call toggles select-all: the first selects both friends (2), the next clears them
		// (0).
		qunFa.kx_detail_plclick(null);
		assertEquals("现在去群发(2)", sender.getText().toString());
		qunFa.kx_detail_plclick(null);
		assertEquals("现在去群发(0)", sender.getText().toString());
		// With nobody selected a toast shows and no screen starts.
		qunFa.goQunFa(sender);
		waitForToast("没选中任何人");
		assertEquals(null, nextStarted());
		qunFa.kx_detail_plclick(null);
		qunFa.goQunFa(sender);
		Intent group = nextStarted();
		// The count goes to the chat screen as a string extra, and the title becomes 群发(2).
		assertEquals("2", group.getStringExtra("sum"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, group).setup().get();
		assertEquals("群发(2)", ((TextView) chat.findViewById(R.id.txt_title)).getText().toString());
		type(chat, R.id.et_msg, "新品上架");
		chat.sendClick(null);
		List<String> got = new ArrayList<String>();
		// Polls both phones until two messages have arrived in total, adding each round's results
		// together.
		waitUntil(() -> {
			got.addAll(received("13900000052"));
			got.addAll(received("13900000053"));
			return got.size() == 2;
		});
		assertEquals(Arrays.asList("13900000051:新品上架", "13900000051:新品上架"), got);
		// The group send counts once against the quota, not once per recipient: 5 became 4.
		assertEquals(4, groupSendsLeft(a));

		chat.finish();
		// Resuming the group-send screen is expected to show the send in its history, with the
		// text and both recipients.
		home.pause().resume();
		ListView history = (ListView) qun.findViewById(R.id.listview);
		assertEquals(Arrays.asList("新品上架"), shown(history, R.id.tv_qun_txt));
		String names = shown(history, R.id.tv_qun_names).get(0);
		assertTrue(names, names.contains("13900000052") && names.contains("13900000053"));
	}

	@Test
	public void forwardsAChatMessageToAnotherFriend() throws Exception {
		JSONObject a = register("13900000061", PWD);
		JSONObject b = register("13900000062", PWD), c = register("13900000063", PWD);
		befriend(a, b);
		befriend(a, c);
		logIn("13900000061");
		// the contacts tab caches the friends the forward list offers
		waitUntil(() -> new SqlTool(RuntimeEnvironment.getApplication()).queryFriends(a.getString("id")).size() == 2);
		say(b, "13900000061", "看这个");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", "13900000062")
				.putExtra("head_img", "");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
		ListView lv = (ListView) chat.findViewById(R.id.lv_chat);
		waitUntil(() -> shown(lv, R.id.tv_cont).equals(Arrays.asList("看这个")));
		// The long-press listener is called directly on row 0, which opens the forward picker.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent forward = nextStarted();
		assertEquals(PicZhuanListAct.class.getName(), forward.getComponent().getClassName());
		PicZhuanListAct pick = Robolectric.buildActivity(PicZhuanListAct.class, forward).setup().get();
		ListView friends = (ListView) pick.findViewById(R.id.lv);
		// The target row is found by the friend's shown text, not by a fixed position.
		int toC = shown(friends, R.id.id_child_txt).indexOf("13900000063");
		friends.performItemClick(friends.getAdapter().getView(toC, null, friends), toC, toC);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
		// After confirming, the old chat finishes and the next started intent is a chat with the
		// chosen friend.
		waitUntil(() -> chat.isFinishing());
		Intent to = nextStarted();
		assertEquals("13900000063", to.getStringExtra("userId"));
		ChatActivity chatC = Robolectric.buildActivity(ChatActivity.class, to).setup().get();
		ListView lvC = (ListView) chatC.findViewById(R.id.lv_chat);
		waitUntil(() -> shown(lvC, R.id.tv_cont).equals(Arrays.asList("看这个")));
		assertEquals(Arrays.asList("13900000061:看这个"), received("13900000063"));
	}

	@Test
	public void emptyTextIsNotSentAndUsedUpQuotaStopsGroupSend() throws Exception {
		JSONObject a = register("13900000071", PWD);
		register("13900000072", PWD);
		logIn("13900000071");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", "13900000072"))
				.setup().get();
		// Whitespace-only text; the later check that only "在" arrived shows this one was not sent.
		type(chat, R.id.et_msg, "  ");
		chat.sendClick(null);
		type(chat, R.id.et_msg, "在");
		chat.sendClick(null);
		List<String> got = new ArrayList<String>();
		// addAll returns true as soon as one poll brings anything, which ends the wait.
		waitUntil(() -> got.addAll(received("13900000072")));
		assertEquals(Arrays.asList("13900000071:在"), got);

		// Five sends, each marked with its own ext.qunfa key, count as group sends and use up the
		// monthly quota of 5.
		for (int i = 0; i < 5; i++)
			post("chat/send.php", new JSONObject().put("from", "13900000071").put("to", "13900000072").put("type", "txt")
					.put("body", "群发" + i).put("ext", new JSONObject().put("qunfa", "k" + i)));
		assertEquals(0, groupSendsLeft(a));
		NewQunActivity qun = Robolectric.buildActivity(NewQunActivity.class).setup().get();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		qun.findViewById(R.id.sendqun).performClick();
		assertEquals("本月可群发数不足，提高店铺等级每月可提高群发上限", ShadowToast.getTextOfLatestToast());
		// With no quota left the button shows a toast and starts no screen.
		assertEquals(null, nextStarted());
	}
}
