package com.hs8090.server;

import org.json.JSONObject;

import com.hs8090.server.StandInServer.Req;

/**
 * Stand-in server: accounts (log in, register, token check, profile, version, system-message count).
 */
public class AccountApi {
	private final Store store;

	AccountApi(StandInServer s) {
		store = s.store;
		s.route("/m/login.php", this::login);
		s.route("/m/register.php", this::register);
		s.route("/m/validate_token.php", this::validateToken);
		s.route("/m/check_version.php", r -> StandInServer.res(1, "obj", store.latestVersion));
		s.route("/m/sys_msg_num.php", r -> StandInServer.res(1, "obj", store.unreadSysMsgs(r.pms.optString("uid"))));
		s.route("/m/user_info.php", this::userInfo);
	}

	private Object login(Req r) throws Exception {
		JSONObject u = store.user(r.pms.optString("mob"));
		if (u == null)
			return StandInServer.res(6);
		if (!u.getString("pwd").equals(r.pms.optString("pwd")))
			return StandInServer.res(2);
		store.tokens.put(u.getString("id"), r.pms.optString("token"));
		return StandInServer.res(1, "obj", u);
	}

	private Object register(Req r) throws Exception {
		String mob = r.pms.optString("mob");
		if (mob.isEmpty() || r.pms.optString("pwd").isEmpty())
			return StandInServer.res(0);
		if (store.user(mob) != null)
			return StandInServer.res(-1);
		JSONObject u = store.addUser(mob, r.pms.getString("pwd"));
		store.tokens.put(u.getString("id"), r.pms.optString("token"));
		return StandInServer.res(1, "obj", u);
	}

	private Object validateToken(Req r) throws Exception {
		String uid = r.pms.optString("uid");
		if (store.userById(uid) == null)
			return StandInServer.res(0);
		return StandInServer.res(1, "obj", new JSONObject().put("token", store.tokens.get(uid)));
	}

	private Object userInfo(Req r) throws Exception {
		JSONObject u = store.user(r.pms);
		if (u == null)
			return StandInServer.res(0);
		JSONObject o = new JSONObject(u.toString());
		o.remove("pwd");
		o.put("city", u.optString("addr"));
		return StandInServer.res(1, "obj", o);
	}
}
