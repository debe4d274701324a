package com.hs8090.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.hs8090.server.StandInServer.Req;
import com.hs8090.server.StandInServer.Resp;

/**
 * Stand-in server: contacts. Friendships, friend groups per account (each has a default group, is_only "1"),
 * friend requests, suppliers (accounts with a shop or goods), and the banner page shown on profiles.
 */
public class ContactsApi {
	private final Store store;
	/** uid -> groups {id, uid, name, is_only}, the default group first */
	private final Map<String, List<JSONObject>> groups = new HashMap<String, List<JSONObject>>();
	/** uid -> (friend's uid -> group id) */
	private final Map<String, Map<String, String>> friends = new HashMap<String, Map<String, String>>();
	/** friend requests {id, uid (from), to, sdate, status: 0 waiting, 1 accepted, 2 refused} */
	private final List<JSONObject> requests = new ArrayList<JSONObject>();
	private int nextGroupId = 1;

	ContactsApi(StandInServer s) {
		store = s.store;
		s.route("/m/friend_list.php", this::friendList);
		s.route("/m/friend_add.php", this::friendAdd);
		s.route("/m/friend_del.php", this::friendDel);
		s.route("/m/friend_move_group.php", this::friendMoveGroup);
		s.route("/m/friend_group_add.php", this::groupAdd);
		s.route("/m/friend_group_update.php", this::groupUpdate);
		s.route("/m/group_del.php", this::groupDel);
		s.route("/m/friend_auth_list.php", this::authList);
		s.route("/m/friend_auth_hd.php", this::authHandle);
		s.route("/m/friend_gys_list.php", this::supplierFriends);
		s.route("/m/gys_ztc_list.php", this::suppliers);
		s.route("/m/adv.php", this::banner);
	}

	private List<JSONObject> groupsOf(String uid) throws Exception {
		List<JSONObject> l = groups.get(uid);
		if (l == null) {
			groups.put(uid, l = new ArrayList<JSONObject>());
			l.add(new JSONObject().put("id", String.valueOf(nextGroupId++)).put("uid", uid).put("name", "我的好友")
					.put("is_only", "1"));
		}
		return l;
	}

	private Map<String, String> friendsOf(String uid) {
		Map<String, String> m = friends.get(uid);
		if (m == null)
			friends.put(uid, m = new LinkedHashMap<String, String>());
		return m;
	}

	private JSONObject group(String gid) {
		for (List<JSONObject> l : groups.values())
			for (JSONObject g : l)
				if (g.optString("id").equals(gid))
					return g;
		return null;
	}

	/** a friend row as the lists read it */
	private static JSONObject contact(JSONObject u) throws Exception {
		return new JSONObject().put("tag_uid", u.getString("id")).put("acc", u.getString("acc"))
				.put("nickName", u.getString("nick")).put("head_img", u.getString("head_img"));
	}

	private Object friendList(Req r) throws Exception {
		String uid = r.pms.optString("uid");
		if (store.userById(uid) == null)
			return StandInServer.res(0);
		JSONArray array = new JSONArray();
		for (JSONObject g : groupsOf(uid)) {
			JSONArray list = new JSONArray();
			for (Map.Entry<String, String> f : friendsOf(uid).entrySet())
				if (f.getValue().equals(g.getString("id")))
					list.put(contact(store.userById(f.getKey())));
			array.put(new JSONObject().put("id", g.getString("id")).put("name", g.getString("name"))
					.put("is_only", g.getString("is_only")).put("friends", list));
		}
		return StandInServer.res(1, "array", array);
	}

	/** tag_uid: the other account's id or acc; obj answers its acc; -1 no such account, 0 myself or already friends */
	private Object friendAdd(Req r) throws Exception {
		JSONObject me = store.userById(r.pms.optString("uid"));
		String tag = r.pms.optString("tag_uid");
		JSONObject other = store.userById(tag);
		if (other == null)
			other = store.user(tag);
		if (me == null || other == null)
			return StandInServer.res(-1);
		String uid = me.getString("id"), to = other.getString("id");
		if (uid.equals(to) || friendsOf(uid).containsKey(to))
			return StandInServer.res(0);
		if (waiting(uid, to) == null)
			requests.add(new JSONObject().put("id", String.valueOf(requests.size() + 1)).put("uid", uid)
					.put("to", to).put("sdate", Store.now()).put("status", 0));
		return StandInServer.res(1, "obj", other.getString("acc"));
	}

	private JSONObject waiting(String from, String to) {
		for (JSONObject q : requests)
			if (q.optString("uid").equals(from) && q.optString("to").equals(to) && q.optInt("status") == 0)
				return q;
		return null;
	}

	private Object friendDel(Req r) throws Exception {
		String uid = r.pms.optString("uid"), tag = r.pms.optString("tag_uid");
		if (friendsOf(uid).remove(tag) == null)
			return StandInServer.res(0);
		friendsOf(tag).remove(uid);
		return StandInServer.res(1);
	}

	private Object friendMoveGroup(Req r) throws Exception {
		String uid = r.pms.optString("uid"), tag = r.pms.optString("tag_uid");
		JSONObject g = group(r.pms.optString("gid"));
		if (!friendsOf(uid).containsKey(tag) || g == null || !g.getString("uid").equals(uid))
			return StandInServer.res(0);
		friendsOf(uid).put(tag, g.getString("id"));
		return StandInServer.res(1);
	}

	private Object groupAdd(Req r) throws Exception {
		String uid = r.pms.optString("uid"), name = r.pms.optString("name").trim();
		if (store.userById(uid) == null || name.isEmpty())
			return StandInServer.res(0);
		groupsOf(uid).add(new JSONObject().put("id", String.valueOf(nextGroupId++)).put("uid", uid).put("name", name)
				.put("is_only", "0"));
		return StandInServer.res(1);
	}

	private Object groupUpdate(Req r) throws Exception {
		JSONObject g = group(r.pms.optString("gid"));
		String name = r.pms.optString("name").trim();
		if (g == null || name.isEmpty() || g.getString("is_only").equals("1"))
			return StandInServer.res(0);
		g.put("name", name);
		return StandInServer.res(1);
	}

	/** only an empty group that is not the default one */
	private Object groupDel(Req r) throws Exception {
		JSONObject g = group(r.pms.optString("gid"));
		if (g == null || g.getString("is_only").equals("1")
				|| friendsOf(g.getString("uid")).containsValue(g.getString("id")))
			return StandInServer.res(0);
		groupsOf(g.getString("uid")).remove(g);
		return StandInServer.res(1);
	}

	/** the waiting requests sent to uid, newest first */
	private Object authList(Req r) throws Exception {
		String uid = r.pms.optString("uid");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject q : requests)
			if (q.getString("to").equals(uid) && q.getInt("status") == 0)
				mine.add(0, q);
		int offset = r.pms.optInt("offset"), size = r.pms.optInt("size", 15);
		JSONArray array = new JSONArray();
		for (int i = offset; i < mine.size() && i < offset + size; i++) {
			JSONObject q = mine.get(i), from = store.userById(q.getString("uid"));
			array.put(contact(from).put("id", q.getString("id")).put("uid", from.getString("id"))
					.put("sdate", q.getString("sdate")));
		}
		return StandInServer.res(1, "array", array);
	}

	/**
	 * status 1 accepts into the receiver's group gid (the sender gets the receiver in its default group), 2 refuses.
	 * Codes: 1 accepted, 2 refused, 0 not accepted, -1 no such waiting request, -2 already friends, -3 not refused.
	 */
	private Object authHandle(Req r) throws Exception {
		JSONObject q = null;
		for (JSONObject e : requests)
			if (e.getString("id").equals(r.pms.optString("id")))
				q = e;
		int status = r.pms.optInt("status");
		if (q == null || q.getInt("status") != 0)
			return StandInServer.res(-1);
		String from = q.getString("uid"), to = q.getString("to");
		if (status == 2) {
			if (friendsOf(to).containsKey(from))
				return StandInServer.res(-3);
			q.put("status", 2);
			return StandInServer.res(2);
		}
		if (friendsOf(to).containsKey(from)) {
			q.put("status", 1);
			return StandInServer.res(-2);
		}
		JSONObject g = group(r.pms.optString("gid"));
		if (status != 1 || g == null || !g.getString("uid").equals(to))
			return StandInServer.res(0);
		q.put("status", 1);
		friendsOf(to).put(from, g.getString("id"));
		friendsOf(from).put(to, groupsOf(from).get(0).getString("id"));
		return StandInServer.res(1);
	}

	private static boolean supplier(JSONObject u) {
		return u.optString("has_shop").equals("1") || u.optInt("goods_num") > 0;
	}

	/** my friends who sell */
	private Object supplierFriends(Req r) throws Exception {
		JSONArray array = new JSONArray();
		for (String f : friendsOf(r.pms.optString("uid")).keySet())
			if (supplier(store.userById(f)))
				array.put(contact(store.userById(f)));
		return StandInServer.res(1, "array", array);
	}

	/** every account that sells */
	private Object suppliers(Req r) throws Exception {
		JSONArray array = new JSONArray();
		for (JSONObject u : store.users.values())
			if (supplier(u))
				array.put(contact(u));
		return StandInServer.res(1, "array", array);
	}

	/** the banner page on profiles: the sellers */
	private Object banner(Req r) throws Exception {
		StringBuilder sb = new StringBuilder("<html><body style=\"margin:0;background:#E53935;color:#FFF\"><h3>新店推荐</h3>");
		for (JSONObject u : store.users.values())
			if (supplier(u))
				sb.append("<p>").append(u.getString("nick").replace("<", "&lt;")).append("</p>");
		Resp resp = new Resp(sb.append("</body></html>").toString());
		resp.type = "text/html; charset=utf-8";
		return resp;
	}
}
