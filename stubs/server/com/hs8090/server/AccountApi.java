package com.hs8090.server;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

import com.hs8090.server.StandInServer.Req;
import com.hs8090.server.StandInServer.Resp;

/**
 * Stand-in server: accounts (log in, register, token check, SMS codes, passwords, profile, version and its APK
 * download, system-message count). The SMS codes the app sends are kept (and printed) in place of an SMS.
 */
public class AccountApi {
	/** phone -> the last code sent to it by reg_code.php / forget_code.php (this server's SMS inbox) */
	private final Map<String, String> sms = new HashMap<String, String>();
	private final Store store;

	AccountApi(StandInServer s) {
		store = s.store;
		s.route("/m/login.php", this::login);
		s.route("/m/register.php", this::register);
		s.route("/m/validate_token.php", this::validateToken);
		s.route("/m/check_version.php", r -> StandInServer.res(1, "obj", store.latestVersion()));
		s.route("/m/sys_msg_num.php", r -> StandInServer.res(1, "obj", store.unreadSysMsgs(r.pms.optString("uid"))));
		s.route("/m/user_info.php", this::userInfo);
		s.route("/m/check_reg.php", r -> StandInServer.res(store.user(r.pms.optString("mob")) == null ? 1 : 0));
		s.route("/m/reg_code.php", r -> sms(r, true));
		s.route("/m/forget_code.php", r -> sms(r, false));
		s.route("/m/forget_pass.php", this::forgetPass);
		s.route("/m/change_pass.php", this::changePass);
		s.route("/m/user_edit.php", this::userEdit);
		s.route("/m/download/weidaili.apk", this::apk);
	}

	/** the code last texted to this phone, or null */
	public String sentCode(String acc) {
		synchronized (sms) {
			return sms.get(acc);
		}
	}

	private Object sms(Req r, boolean forNewAccount) {
		String acc = r.pms.optString("acc"), code = r.pms.optString("code");
		if (acc.isEmpty() || code.isEmpty() || (store.user(acc) == null) != forNewAccount)
			return StandInServer.res(0);
		synchronized (sms) {
			sms.put(acc, code);
		}
		System.out.println("SMS to " + acc + ": " + code);
		return StandInServer.res(1);
	}

	private Object forgetPass(Req r) throws Exception {
		JSONObject u = store.user(r.pms.optString("acc"));
		if (u == null || r.pms.optString("pwd").isEmpty())
			return StandInServer.res(0);
		u.put("pwd", r.pms.getString("pwd"));
		return StandInServer.res(1);
	}

	private Object changePass(Req r) throws Exception {
		JSONObject u = store.user(r.pms.optString("acc"));
		if (u == null || r.pms.optString("npwd").isEmpty())
			return StandInServer.res(0);
		if (!u.getString("pwd").equals(r.pms.optString("pwd")))
			return StandInServer.res(2);
		u.put("pwd", r.pms.getString("npwd"));
		return StandInServer.res(1);
	}

	/** UpdatePersonZL: nick, avatar, city (addr), signature (my_txt) */
	private Object userEdit(Req r) throws Exception {
		JSONObject u = store.userById(r.pms.optString("uid"));
		if (u == null)
			return StandInServer.res(0);
		for (String f : new String[] { "nick", "head_img", "addr", "my_txt" })
			if (r.pms.has(f))
				u.put(f, r.pms.getString(f));
		return StandInServer.res(1);
	}

	/** the newest version's package: a zip holding a manifest that names the version */
	private Object apk(Req r) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			// The manifest goes in as plain text beside nothing else, unlike an Android package,
			// whose AndroidManifest.xml is compiled binary XML and which also carries the app's
			// code and signature.
			zip.write(("<manifest package=\"com.hs8090.wdl\" versionName=\"" + store.latestVersion() + "\"/>")
					.getBytes("UTF-8"));
		}
		Resp resp = new Resp("");
		resp.type = "application/vnd.android.package-archive";
		resp.body = bytes.toByteArray();
		return resp;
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
