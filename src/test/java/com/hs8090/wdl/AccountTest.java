/*
 * Robolectric tests for registration across two screens, password reset by texted code, password
 * change from settings, and the input checks on each. askCode reads the code the test server
 * recorded as sent to a phone, so no code is guessed. A check answered on the device is asserted
 * on the latest toast at once, while one that needs the server is awaited with waitForToast.
 * Results are checked both on screen and in the server's stored users, where passwords are MD5
 * hex.
 */
package com.hs8090.wdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.entity.User;
import com.hs8090.wdl.util.Md5Util;

/** B2-B5: register in two steps, forgotten password, change password, and the checks they rest on. */
public class AccountTest extends AppTestBase {

	/**
	 * Package-private and static so other test classes can import it; AccountAppTest does.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** asks for a code on the screen (getyzm) and waits for the SMS the stand-in keeps */
	private String askCode(Activity a, String phone) throws Exception {
		type(a, R.id.tel, phone);
		click(a, R.id.getyzm);
		waitForToast("验证码已成功发到您手机，请注意查收");
		// The code is read from what the server recorded for this phone, not from the screen.
		waitUntil(() -> server.account.sentCode(phone) != null);
		return server.account.sentCode(phone);
	}

	@Test
	public void registerStepOneSendsCodeCountsDownShowsAgreementAndGoesToStepTwo() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.menuClick(null);
		RegisterActivity reg = open(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
		String code = askCode(reg, "13800000001");
		final Button getCode = (Button) reg.findViewById(R.id.getyzm);
		// While the countdown runs, the button and the phone field are locked, so the number
		// cannot change under a sent code.
		assertFalse(getCode.isEnabled());
		assertFalse(reg.findViewById(R.id.tel).isEnabled());
		// The button label becomes a count of seconds, such as "59 s".
		waitUntil(() -> getCode.getText().toString().matches("\\d+ s"));

		reg.click2PingTai(null);
		XieYiAct xieYi = open(XieYiAct.class, shadowOf(reg).getNextStartedActivity());
		String agreement = xieYi.getString(R.string.account_xieyi_content);
		// The agreement text must be long and shown in full on the screen.
		assertTrue(agreement.length() > 100 && withText(xieYi, agreement) != null);
		xieYi.backClick(null);
		assertTrue(xieYi.isFinishing());

		((CheckBox) reg.findViewById(R.id.chkXieYi)).setChecked(true);
		type(reg, R.id.yzm, code);
		click(reg, R.id.resign);
		// Step one only checks the code and passes phone and code on to step two.
		Intent next = shadowOf(reg).getNextStartedActivity();
		assertEquals(RegisterPwdActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13800000001", next.getStringExtra("phone"));
		assertEquals(code, next.getStringExtra("code"));
		assertTrue(reg.isFinishing());
		// No account exists yet; step two makes it.
		assertEquals(null, server.store.user("13800000001"));
	}

	@Test
	public void registerStepTwoMakesTheAccountAndLogsIn() throws Exception {
		// Step two is opened directly with the extras step one would pass.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RegisterPwdActivity.class)
				.putExtra("phone", "13800000002").putExtra("code", "123456");
		RegisterPwdActivity a = open(RegisterPwdActivity.class, i);
		type(a, R.id.pwd, "abc123");
		type(a, R.id.npwd, "abc123");
		click(a, R.id.resign);
		waitForToast("注册成功");
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// CLEAR_TASK drops the registration screens from the back stack.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(a.isFinishing());

		JSONObject u = server.store.user("13800000002");
		// The server holds the MD5 hex of the password, not its plain text.
		assertEquals(Md5Util.getMD5String("abc123"), u.getString("pwd"));
		// The server binds the new id to the device token device-a.
		assertEquals("device-a", server.store.tokens.get(u.getString("id")));
		User saved = Globle.getInstance().getCurrentUser();
		assertEquals(u.getString("id"), saved.getId());
		assertEquals("13800000002", saved.getAcc());
	}

	@Test
	public void registerChecks() throws Exception {
		// An account already exists for this number to trip the duplicate check.
		register("13800000003", "abc123");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// A 7-digit number fails on the device, so the toast is there at once.
		type(reg, R.id.tel, "1380000");
		click(reg, R.id.getyzm);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.tel, "13800000003");
		click(reg, R.id.getyzm);
		waitForToast("手机号已经注册过了");
		// The send button unlocks again after the server refuses a registered number.
		assertTrue(reg.findViewById(R.id.getyzm).isEnabled());

		// The agreement is checked first, before the number or the code.
		click(reg, R.id.resign);
		assertEquals("请验证协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) reg.findViewById(R.id.chkXieYi)).setChecked(true);
		// An 11-digit number starting with 2 is still refused.
		type(reg, R.id.tel, "23800000004");
		click(reg, R.id.resign);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.tel, "13800000004");
		click(reg, R.id.resign);
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		String code = askCode(reg, "13800000004");
		// A wrong code that can never equal the real one, whichever it is.
		type(reg, R.id.yzm, code.equals("111111") ? "222222" : "111111");
		click(reg, R.id.resign);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());

		// Step two with a registered number is refused by the server and the screen stays open.
		RegisterPwdActivity pwd = open(RegisterPwdActivity.class,
				new Intent(reg, RegisterPwdActivity.class).putExtra("phone", "13800000003").putExtra("code", code));
		// Step two's own checks, empty password then mismatched confirmation, both answer on the
		// device.
		click(pwd, R.id.resign);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.pwd, "abc123");
		type(pwd, R.id.npwd, "abc124");
		click(pwd, R.id.resign);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.npwd, "abc123");
		click(pwd, R.id.resign);
		waitForToast("用户已注册过");
		assertFalse(pwd.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetWithTheTextedCodeAndLogsIn() throws Exception {
		JSONObject u = register("13800000005", "oldpwd1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forgetpwd);
		ForgetPwdActivity f = open(ForgetPwdActivity.class, shadowOf(login).getNextStartedActivity());
		assertEquals("找回密码", text(f, R.id.txt_title));
		String code = askCode(f, "13800000005");
		// The send button locks after a code is sent, as on the register screen.
		assertFalse(f.findViewById(R.id.getyzm).isEnabled());
		type(f, R.id.yzm, code);
		type(f, R.id.pwd, "newpwd1");
		type(f, R.id.npwd, "newpwd1");
		click(f, R.id.resign);
		waitForToast("修改成功");
		assertTrue(f.isFinishing());
		// The stored password changes to the MD5 hex of the new one.
		assertEquals(Md5Util.getMD5String("newpwd1"), server.store.user("13800000005").getString("pwd"));

		// The login screen is still open under the finished reset screen and logs in with the new
		// password.
		type(login, R.id.username, "13800000005");
		type(login, R.id.pwd, "newpwd1");
		click(login, R.id.login);
		waitForToast("登录成功");
		assertEquals(u.getString("id"), Globle.getInstance().getCurrentUser().getId());
	}

	@Test
	public void passwordIsChangedFromSettings() throws Exception {
		loggedIn("13800000006", "oldpwd1");
		MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		settings.updatePwd(null);
		updatePwdActivity a = open(updatePwdActivity.class, shadowOf(settings).getNextStartedActivity());
		type(a, R.id.pwd, "oldpwd1");
		type(a, R.id.newpwd, "newpwd2");
		type(a, R.id.connew_pwd, "newpwd2");
		click(a, R.id.update);
		waitForToast("修改成功");
		assertTrue(a.isFinishing());
		// the saved user keeps the password the server now holds (sent again when paying an order)
		assertEquals(Md5Util.getMD5String("newpwd2"), Globle.getInstance().getCurrentUser().getPwd());
		// A fresh login with the new hash proves the server took the change.
		JSONObject res = post("m/login.php", new JSONObject().put("mob", "13800000006")
				.put("pwd", Md5Util.getMD5String("newpwd2")).put("token", deviceToken()));
		assertEquals(1, res.getInt("res"));
	}

	@Test
	public void passwordChecks() throws Exception {
		loggedIn("13800000007", "oldpwd1");
		updatePwdActivity a = Robolectric.buildActivity(updatePwdActivity.class).setup().get();
		// Device checks run in order: old password present, new one long enough, new differs from
		// old, confirmation matches.
		click(a, R.id.update);
		assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.pwd, "oldpwd1");
		// Five characters are too short; the seven-character passwords below pass.
		type(a, R.id.newpwd, "12345");
		click(a, R.id.update);
		assertEquals("新密码长度不合格", ShadowToast.getTextOfLatestToast());
		type(a, R.id.newpwd, "oldpwd1");
		click(a, R.id.update);
		assertEquals("新密码与原密码不能相同", ShadowToast.getTextOfLatestToast());
		type(a, R.id.newpwd, "newpwd3");
		type(a, R.id.connew_pwd, "newpwd4");
		click(a, R.id.update);
		assertEquals("输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		// Only the wrong old password reaches the server, which refuses it and leaves the stored
		// hash unchanged.
		type(a, R.id.pwd, "wrongpwd");
		type(a, R.id.connew_pwd, "newpwd3");
		click(a, R.id.update);
		waitForToast("密码错误");
		assertFalse(a.isFinishing());
		assertEquals(Md5Util.getMD5String("oldpwd1"), server.store.user("13800000007").getString("pwd"));

		ForgetPwdActivity f = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		type(f, R.id.tel, "13800000008");
		click(f, R.id.getyzm);
		// An unregistered number gets no code at all.
		waitForToast("该手机未注册");
		assertEquals(null, server.account.sentCode("13800000008"));
		String code = askCode(f, "13800000007");
		type(f, R.id.yzm, code.equals("111111") ? "222222" : "111111");
		click(f, R.id.resign);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(f, R.id.yzm, code);
		type(f, R.id.pwd, "newpwd5");
		type(f, R.id.npwd, "newpwd6");
		click(f, R.id.resign);
		// This screen words its mismatch message differently from the change-password screen.
		assertEquals("输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertEquals(Md5Util.getMD5String("oldpwd1"), server.store.user("13800000007").getString("pwd"));
	}
	@Test
	public void aCodeHoldsOnlyForThePhoneItWasTextedTo() throws Exception {
		// 13800000011 is registered so it can get a reset code, and 13800000013 so that resetting
		// it can fail only on the code.
		register("13800000011", "oldpwd1");
		register("13800000013", "oldpwd1");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// A code texted to an unregistered number, later offered for a different one.
		String code = askCode(reg, "13800000010");
		ForgetPwdActivity f = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		String code2 = askCode(f, "13800000011");
		// the phone field opens again when the countdown ends
		waitUntil(75, () -> reg.findViewById(R.id.tel).isEnabled() && f.findViewById(R.id.tel).isEnabled());
		((CheckBox) reg.findViewById(R.id.chkXieYi)).setChecked(true);
		// 13800000012 has no account, so the refusal can only come from the code belonging to
		// another phone.
		type(reg, R.id.tel, "13800000012");
		type(reg, R.id.yzm, code);
		expectToast(() -> click(reg, R.id.resign), "验证码错误");
		assertFalse(reg.isFinishing());
		type(f, R.id.tel, "13800000013");
		type(f, R.id.yzm, code2);
		type(f, R.id.pwd, "newpwd1");
		type(f, R.id.npwd, "newpwd1");
		expectToast(() -> click(f, R.id.resign), "验证码错误");
		// The reset with the other phone's code left the stored password as it was.
		assertEquals(Md5Util.getMD5String("oldpwd1"), server.store.user("13800000013").getString("pwd"));
	}

	/** the server out of reach: each request ends its spinner and says so */
	@Test
	public void networkFailureEndsTheSpinnerAndSaysSo() throws Exception {
		// The screens are set up while the server is up; only the presses after stop meet a dead
		// server.
		loggedIn("13800000014", "oldpwd1");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		RegisterPwdActivity pwd = open(RegisterPwdActivity.class, new Intent(reg, RegisterPwdActivity.class)
				.putExtra("phone", "13800000015").putExtra("code", "123456"));
		ForgetPwdActivity f = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		updatePwdActivity u = Robolectric.buildActivity(updatePwdActivity.class).setup().get();
		// From here every request fails to connect.
		server.stop();
		type(reg, R.id.tel, "13800000015");
		networkError(() -> click(reg, R.id.getyzm));
		type(pwd, R.id.pwd, "abc123");
		type(pwd, R.id.npwd, "abc123");
		networkError(() -> click(pwd, R.id.resign));
		type(f, R.id.tel, "13800000014");
		networkError(() -> click(f, R.id.getyzm));
		type(u, R.id.pwd, "oldpwd1");
		type(u, R.id.newpwd, "newpwd1");
		type(u, R.id.connew_pwd, "newpwd1");
		networkError(() -> click(u, R.id.update));
	}

	/**
	 * Each failure must show the network-error toast and leave BaseActivity's shared loading
	 * dialog hidden or never created.
	 */
	private void networkError(Runnable action) throws Exception {
		expectToast(action, "网络错误");
		assertFalse(BaseActivity.loadingDialog != null && BaseActivity.loadingDialog.isShowing());
	}
}
