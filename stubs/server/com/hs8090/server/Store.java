package com.hs8090.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The stand-in server's shared in-memory store: accounts (the 27 user fields the app reads), device tokens,
 * system messages and the newest app version. Each *Api keeps the rest of its area's data itself.
 */
public class Store {
	static final String[] USER_FIELDS = { "id", "acc", "addr", "pwd", "uname", "head_img", "my_txt", "nick", "age",
			"sex", "up_num", "com_num", "friend_num", "uref_num", "balance", "lat", "lng", "geohash", "location",
			"reg_date", "is_enable", "birthday", "order_num", "msg_num", "cart_num", "has_shop", "goods_num" };

	public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	public final Map<String, String> tokens = new HashMap<String, String>();
	/** uid -> system messages {id, sdate, cont, read} */
	public final Map<String, List<JSONObject>> sysMsgs = new HashMap<String, List<JSONObject>>();
	private int nextId = 10001;

	/** the newest app version the server offers (check_version.php): 1.0, or what a run sets (-Dserver.version) */
	public String latestVersion() {
		return System.getProperty("server.version", "1.0");
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** a new account with every user field present */
	public JSONObject addUser(String acc, String pwdMd5) throws Exception {
		JSONObject u = new JSONObject();
		for (String f : USER_FIELDS)
			u.put(f, "");
		for (String f : new String[] { "up_num", "com_num", "friend_num", "uref_num", "balance", "order_num",
				"msg_num", "cart_num", "has_shop", "goods_num", "is_enable", "lat", "lng" })
			u.put(f, "0");
		u.put("id", String.valueOf(nextId++));
		u.put("acc", acc);
		u.put("uname", acc);
		u.put("pwd", pwdMd5);
		u.put("nick", acc);
		u.put("reg_date", now());
		u.put("is_enable", "1");
		users.put(acc, u);
		return u;
	}

	public JSONObject user(String acc) {
		return acc == null ? null : users.get(acc);
	}

	public JSONObject userById(String id) {
		for (JSONObject u : users.values())
			if (u.optString("id").equals(id))
				return u;
		return null;
	}

	/** a user by "uid" or else "mob"/"acc" of the request */
	public JSONObject user(JSONObject pms) {
		JSONObject u = userById(pms.optString("uid"));
		if (u == null)
			u = user(pms.optString("mob", pms.optString("acc")));
		return u;
	}

	public void addSysMsg(String uid, String cont) throws Exception {
		List<JSONObject> l = sysMsgs.get(uid);
		if (l == null)
			sysMsgs.put(uid, l = new ArrayList<JSONObject>());
		l.add(new JSONObject().put("id", String.valueOf(l.size() + 1)).put("sdate", now()).put("cont", cont)
				.put("read", false));
	}

	public int unreadSysMsgs(String uid) {
		int n = 0;
		List<JSONObject> l = sysMsgs.get(uid);
		if (l != null)
			for (JSONObject m : l)
				if (!m.optBoolean("read"))
					n++;
		return n;
	}
}
