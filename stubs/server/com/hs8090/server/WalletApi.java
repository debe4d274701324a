package com.hs8090.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.hs8090.server.StandInServer.Req;

/**
 * Stand-in server: wallet. Each account's balance is the user JSON's "balance" (yuan); recharges raise it,
 * withdrawal applications and balance payments of a shop level lower it. Also keeps shop levels and order
 * payments. Payments by Alipay / WeChat are reported by the app after its payment SDK answered.
 */
public class WalletApi {
	private static final Map<StandInServer, WalletApi> BY_SERVER = new WeakHashMap<StandInServer, WalletApi>();
	private final Store store;
	/** uid -> recharges {pay_type, sdate, money, no}, oldest first */
	public final Map<String, List<JSONObject>> recharges = new HashMap<String, List<JSONObject>>();
	/** uid -> withdrawal applications {id, uid, bank, bank2, uname, card_num, ucode, send_date, status, money} */
	public final Map<String, List<JSONObject>> applies = new HashMap<String, List<JSONObject>>();
	/** uid -> shop level {vip, until} */
	public final Map<String, JSONObject> levels = new HashMap<String, JSONObject>();
	/** order no -> payment {uid, type, sdate} */
	public final Map<String, JSONObject> orderPays = new HashMap<String, JSONObject>();
	private int nextApplyId = 1;

	WalletApi(StandInServer s) {
		store = s.store;
		synchronized (BY_SERVER) {
			BY_SERVER.put(s, this);
		}
		s.route("/m/money_top.php", this::moneyTop);
		s.route("/m/money_top_list.php", r -> page(list(recharges, r.pms.optString("uid")), r.pms));
		s.route("/m/money_apply.php", this::moneyApply);
		s.route("/m/money_apply_list.php", r -> page(list(applies, r.pms.optString("uid")), r.pms));
		s.route("/m/money_apply_used.php", this::moneyApplyUsed);
		s.route("/m/vip_add.php", this::vipAdd);
		s.route("/m/order_pay.php", this::orderPay);
	}

	/** the wallet part of a running stand-in server (for the other areas and tests) */
	public static WalletApi of(StandInServer s) {
		synchronized (BY_SERVER) {
			return BY_SERVER.get(s);
		}
	}

	/** the shop level uid holds now: 0 without one or once it ran out */
	public int level(String uid) {
		JSONObject l = levels.get(uid);
		return l == null || l.optLong("until") < System.currentTimeMillis() ? 0 : l.optInt("vip");
	}

	private static List<JSONObject> list(Map<String, List<JSONObject>> m, String uid) {
		List<JSONObject> l = m.get(uid);
		if (l == null)
			m.put(uid, l = new ArrayList<JSONObject>());
		return l;
	}

	/** newest first, from offset, at most size */
	private static JSONObject page(List<JSONObject> l, JSONObject pms) throws Exception {
		JSONArray a = new JSONArray();
		int from = l.size() - 1 - pms.optInt("offset");
		for (int i = from; i >= 0 && a.length() < pms.optInt("size", 10); i--)
			a.put(l.get(i));
		return StandInServer.res(1, "array", a);
	}

	/** an amount in yuan, or null when it is not a positive number */
	private static BigDecimal amount(String s) {
		try {
			BigDecimal m = new BigDecimal(s.trim());
			return m.signum() > 0 ? m : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static BigDecimal balance(JSONObject u) {
		return new BigDecimal(u.optString("balance", "0"));
	}

	private static void setBalance(JSONObject u, BigDecimal b) throws Exception {
		u.put("balance", b.stripTrailingZeros().toPlainString());
	}

	private Object moneyTop(Req r) throws Exception {
		JSONObject u = store.userById(r.pms.optString("uid"));
		BigDecimal m = amount(r.pms.optString("money"));
		String no = r.pms.optString("no");
		if (u == null || m == null || no.isEmpty())
			return StandInServer.res(0);
		List<JSONObject> l = list(recharges, u.getString("id"));
		for (JSONObject t : l)
			if (t.getString("no").equals(no))
				return StandInServer.res(2);
		l.add(new JSONObject().put("pay_type", r.pms.optInt("pay_type")).put("sdate", r.pms.optString("sdate", Store.now()))
				.put("money", m.toPlainString()).put("no", no));
		setBalance(u, balance(u).add(m));
		return StandInServer.res(1);
	}

	private Object moneyApply(Req r) throws Exception {
		JSONObject u = store.userById(r.pms.optString("uid"));
		BigDecimal m = amount(r.pms.optString("money"));
		if (u == null || m == null || r.pms.optString("card_num").isEmpty())
			return StandInServer.res(0);
		if (balance(u).compareTo(m) < 0)
			return StandInServer.res(2);
		JSONObject a = new JSONObject().put("id", String.valueOf(nextApplyId++)).put("uid", u.getString("id"))
				.put("send_date", Store.now()).put("status", "审核中").put("money", m.toPlainString());
		for (String k : new String[] { "bank", "bank2", "uname", "card_num", "ucode" })
			a.put(k, r.pms.optString(k));
		list(applies, u.getString("id")).add(a);
		setBalance(u, balance(u).subtract(m));
		return StandInServer.res(1);
	}

	/** the accounts of this user's applications, one per card, newest first */
	private Object moneyApplyUsed(Req r) throws Exception {
		Map<String, JSONObject> used = new LinkedHashMap<String, JSONObject>();
		List<JSONObject> l = list(applies, r.pms.optString("uid"));
		for (int i = l.size() - 1; i >= 0; i--) {
			JSONObject a = l.get(i);
			if (!used.containsKey(a.getString("card_num")))
				used.put(a.getString("card_num"), new JSONObject().put("uname", a.get("uname")).put("bank", a.get("bank"))
						.put("bank2", a.get("bank2")).put("card_num", a.get("card_num")).put("ucode", a.get("ucode")));
		}
		return StandInServer.res(1, "array", new JSONArray(used.values()));
	}

	/** shop level vip 1..3 for month months; pay_type 2 pays from the balance */
	private Object vipAdd(Req r) throws Exception {
		JSONObject u = store.userById(r.pms.optString("uid"));
		int vip = r.pms.optInt("vip");
		int months = r.pms.optInt("month");
		BigDecimal m = amount(r.pms.optString("money"));
		if (u == null || vip < 1 || vip > 3 || months < 1 || m == null)
			return StandInServer.res(0);
		if (r.pms.optInt("pay_type") == 2) {
			if (balance(u).compareTo(m) < 0)
				return StandInServer.res(2);
			setBalance(u, balance(u).subtract(m));
		}
		Calendar until = Calendar.getInstance();
		JSONObject old = levels.get(u.getString("id"));
		if (old != null && old.getLong("until") > until.getTimeInMillis())
			until.setTimeInMillis(old.getLong("until"));
		until.add(Calendar.MONTH, months);
		levels.put(u.getString("id"), new JSONObject().put("vip", vip).put("until", until.getTimeInMillis()));
		return StandInServer.res(1);
	}

	/** marks order ono paid by uid, whose password must match */
	private Object orderPay(Req r) throws Exception {
		JSONObject u = store.userById(r.pms.optString("uid"));
		String ono = r.pms.optString("ono");
		if (u == null || !u.getString("pwd").equals(r.pms.optString("pwd")) || ono.isEmpty())
			return StandInServer.res(0);
		if (orderPays.containsKey(ono))
			return StandInServer.res(2);
		orderPays.put(ono, new JSONObject().put("uid", u.getString("id")).put("type", r.pms.optString("type"))
				.put("sdate", Store.now()));
		return StandInServer.res(1);
	}
}
