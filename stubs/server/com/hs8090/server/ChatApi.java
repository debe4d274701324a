package com.hs8090.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.hs8090.server.StandInServer.Req;

/**
 * Stand-in server: chat. The relay for the chat SDK stand-in (com.easemob.chat.EMChatManager, path /chat/):
 * login, send, poll (by the account's latest login only), history; and the app's chat pages: recent chats per
 * peer (chat_recd_list.php), the monthly group-send quota (en_m_num.php; a group send is one ext "qunfa" key, however many it reaches) and the system
 * messages of Store.sysMsgs (sys_msg_list.php hands out the unread ones once and marks them read).
 * Quota rule: MONTH_QUOTA * (1 + level) group sends a month, level being the shop level the account holds (0 without
 * one; 1..3 as bought through vip_add.php and kept by WalletApi, while it lasts).
 */
public class ChatApi {
	/** group sends an account without a shop level may make per month */
	static final int MONTH_QUOTA = 5;

	private final StandInServer server;
	private final Store store;
	/** every relayed message {id, from, to, type, body, sdate, read, delivered}, oldest first */
	private final List<JSONObject> msgs = new ArrayList<JSONObject>();
	/** acc -> "yyyy-MM|qunfa key" of its group sends */
	private final Map<String, Set<String>> qunfa = new HashMap<String, Set<String>>();
	/** acc -> the session of its latest chat login: one device holds an account, a newer login takes it over */
	private final Map<String, String> sessions = new HashMap<String, String>();
	private int logins;

	ChatApi(StandInServer s) {
		server = s;
		store = s.store;
		s.route("/chat/login.php", this::login);
		s.route("/chat/send.php", this::send);
		s.route("/chat/poll.php", this::poll);
		s.route("/chat/history.php", this::history);
		s.route("/m/chat_recd_list.php", this::recentChats);
		s.route("/m/en_m_num.php", this::groupSendsLeft);
		s.route("/m/sys_msg_list.php", this::sysMsgList);
	}

	private Object login(Req r) throws Exception {
		JSONObject u = store.user(r.pms.optString("acc"));
		if (u == null || !u.getString("pwd").equals(r.pms.optString("pwd")))
			return StandInServer.res(0);
		String session = String.valueOf(++logins);
		sessions.put(r.pms.optString("acc"), session);
		return StandInServer.res(1, "obj", new JSONObject().put("session", session));
	}

	private Object send(Req r) throws Exception {
		String from = r.pms.optString("from"), to = r.pms.optString("to");
		if (store.user(from) == null || store.user(to) == null)
			return StandInServer.res(0);
		JSONObject m = new JSONObject().put("id", String.valueOf(msgs.size() + 1)).put("from", from).put("to", to)
				.put("type", r.pms.optString("type", "txt")).put("body", r.pms.optString("body"))
				.put("sdate", Store.now()).put("read", false).put("delivered", false);
		msgs.add(m);
		JSONObject ext = r.pms.optJSONObject("ext");
		if (ext != null && ext.has("qunfa")) {
			if (!qunfa.containsKey(from))
				qunfa.put(from, new HashSet<String>());
			qunfa.get(from).add(month() + "|" + ext.getString("qunfa"));
		}
		return StandInServer.res(1, "obj", new JSONObject().put("id", m.getString("id")));
	}

	/** new messages for acc, each handed out once, to the device of its latest login (session) only */
	private Object poll(Req r) throws Exception {
		if (!r.pms.optString("session").equals(sessions.get(r.pms.optString("acc"))))
			return StandInServer.res(0);
		JSONArray a = new JSONArray();
		for (JSONObject m : msgs)
			if (m.getString("to").equals(r.pms.optString("acc")) && !m.getBoolean("delivered")) {
				m.put("delivered", true);
				a.put(out(m));
			}
		return StandInServer.res(1, "array", a);
	}

	/** text messages between my_acc and to_acc; those to my_acc are now read */
	private Object history(Req r) throws Exception {
		String me = r.pms.optString("my_acc"), peer = r.pms.optString("to_acc");
		JSONArray a = new JSONArray();
		for (JSONObject m : msgs)
			if (m.getString("type").equals("txt") && (m.getString("from").equals(me) && m.getString("to").equals(peer)
					|| m.getString("from").equals(peer) && m.getString("to").equals(me))) {
				if (m.getString("to").equals(me))
					m.put("read", true);
				a.put(out(m));
			}
		return StandInServer.res(1, "array", a);
	}

	private static JSONObject out(JSONObject m) throws Exception {
		return new JSONObject().put("id", m.get("id")).put("from", m.get("from")).put("to", m.get("to"))
				.put("type", m.get("type")).put("body", m.get("body"));
	}

	/** one row per peer: the last text message either way and how many of the peer's are unread */
	private Object recentChats(Req r) throws Exception {
		String me = r.pms.optString("my_acc");
		Map<String, JSONObject> rows = new LinkedHashMap<String, JSONObject>();
		for (JSONObject m : msgs) {
			if (!m.getString("type").equals("txt"))
				continue;
			boolean mine = m.getString("from").equals(me);
			String peer = mine ? m.getString("to") : m.getString("from");
			if (!mine && !m.getString("to").equals(me))
				continue;
			JSONObject row = rows.remove(peer);
			if (row == null) {
				JSONObject u = store.user(peer);
				row = new JSONObject().put("uid", u.getString("id")).put("acc", peer)
						.put("head_img", u.optString("head_img")).put("nick", u.optString("nick")).put("no_read_num", 0);
			}
			String body = m.getString("body");
			JSONObject chatMsg = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
			row.put("id", m.getString("id")).put("lastSay", chatMsg.optString("content", body)).put("sdate",
					m.getString("sdate"));
			if (!mine && !m.getBoolean("read"))
				row.put("no_read_num", row.getInt("no_read_num") + 1);
			rows.put(peer, row);
		}
		JSONArray a = new JSONArray();
		List<JSONObject> newestFirst = new ArrayList<JSONObject>(rows.values());
		for (int i = newestFirst.size() - 1; i >= 0; i--)
			a.put(newestFirst.get(i).put("no_read_num", String.valueOf(newestFirst.get(i).getInt("no_read_num"))));
		return StandInServer.res(1, "array", a);
	}

	private Object groupSendsLeft(Req r) throws Exception {
		JSONObject u = store.user(r.pms);
		if (u == null)
			return StandInServer.res(0);
		int used = 0;
		Set<String> sends = qunfa.get(u.getString("acc"));
		if (sends != null)
			for (String s : sends)
				if (s.startsWith(month() + "|"))
					used++;
		int quota = MONTH_QUOTA * (1 + WalletApi.of(server).level(u.getString("id")));
		return StandInServer.res(1, "obj", Math.max(0, quota - used));
	}

	/** the account's unread system messages, once: they are read from now on */
	private Object sysMsgList(Req r) throws Exception {
		JSONArray a = new JSONArray();
		List<JSONObject> l = store.sysMsgs.get(r.pms.optString("uid"));
		if (l != null)
			for (JSONObject m : l)
				if (!m.optBoolean("read")) {
					m.put("read", true);
					a.put(new JSONObject().put("id", m.get("id")).put("cont", m.get("cont")).put("sdate", m.get("sdate")));
				}
		return StandInServer.res(1, "array", a);
	}

	private static String month() {
		return Store.now().substring(0, 7);
	}
}
