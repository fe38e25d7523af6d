/*
 * Drives the password screens end to end against the test server, covering a forgotten password
 * reset through the mobile and SMS-code screens and a known password changed on the amend screen.
 * Each test creates its own account, types into fields and clicks, then checks the toast, the next
 * screen started and, through loginCode, which password the server now accepts. Refusals raised on
 * the screen itself are read straight from the last toast. Answers that need the server are read
 * with latestToast after ShadowToast.reset, so an older toast can't pass for the new one.
 */
package com.gallanor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.gallanor.app.activity.AmendPwdActivity;
import com.gallanor.app.activity.LoginActivity;
import com.gallanor.app.activity.MainActivity;
import com.gallanor.app.activity.ResetPwdActivity;
import com.gallanor.app.activity.ResetPwdNewPwdActivity;
import com.gallanor.app.utils.UCUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends AppTestBase {

	/**
	 * Sets a field's text by view id; the view must be an EditText or the cast throws.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The server's answer code when the account logs in with this password. */
	private int loginCode(String mobile, String pwd) {
		// Logs in through the API rather than the screens and returns status.code; the tests
		// expect 88 for the password currently valid and 44 for one that was replaced.
		return api("User/login", null, "Mobile", mobile, "Pwd", pwd).getJSONObject("status").getIntValue("code");
	}

	/**
	 * Needs an existing account. Enters the mobile, clicks next, asserts the started intent
	 * targets the new-password screen, then starts that screen with the same intent so its extras
	 * arrive.
	 */
	private ResetPwdNewPwdActivity askResetCode(String mobile) {
		ResetPwdActivity reset = start(ResetPwdActivity.class);
		type(reset, R.id.resetpwd_phoNum_et, mobile);
		reset.findViewById(R.id.resetpwd_nextstep).performClick();
		Intent next = awaitStarted(reset);
		assertEquals(ResetPwdNewPwdActivity.class.getName(), next.getComponent().getClassName());
		return start(ResetPwdNewPwdActivity.class, next);
	}

	@Test
	public void aResetPasswordLogsInAndTheOldOneNoLonger() {
		account("13700000001", "oldpass1", "阿花");
		ResetPwdNewPwdActivity newPwd = askResetCode("13700000001");
		type(newPwd, R.id.resetpwd_yanzhengma_et, smsCode("13700000001"));
		type(newPwd, R.id.resetpwd_newpwd_et, "newpass1");
		newPwd.findViewById(R.id.resetpwd_finish_tv).performClick();
		// The intent started by the finished reset is reused to open the login screen the way the
		// app would.
		Intent next = awaitStarted(newPwd);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		LoginActivity login = start(LoginActivity.class, next);
		type(login, R.id.login_phonum, "13700000001");
		type(login, R.id.login_pwd, "newpass1");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
		assertEquals(44, loginCode("13700000001", "oldpass1"));
	}

	@Test
	public void resetRefusesABadMobileAnUnknownOneAShortPasswordAndAWrongCode() {
		ResetPwdActivity reset = start(ResetPwdActivity.class);
		// Seven digits is refused with the screen's own toast, read directly.
		type(reset, R.id.resetpwd_phoNum_et, "1370000");
		reset.findViewById(R.id.resetpwd_nextstep).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		// Clears recorded toasts so the next check can only match a toast raised by the following
		// click.
		ShadowToast.reset();
		type(reset, R.id.resetpwd_phoNum_et, "13700000009");
		reset.findViewById(R.id.resetpwd_nextstep).performClick();
		assertEquals("该手机号未注册", latestToast());

		account("13700000002", "oldpass2", "阿草");
		ResetPwdNewPwdActivity newPwd = askResetCode("13700000002");
		String sent = smsCode("13700000002");
		type(newPwd, R.id.resetpwd_yanzhengma_et, sent);
		type(newPwd, R.id.resetpwd_newpwd_et, "12345");
		newPwd.findViewById(R.id.resetpwd_finish_tv).performClick();
		assertEquals("密码长度6-15位", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// Keeps the first five characters and steps the sixth digit by one modulo 10, so the code
		// always differs from the one sent: a code ending in 9 becomes one ending in 0.
		type(newPwd, R.id.resetpwd_yanzhengma_et, sent.substring(0, 5) + (char) ('0' + (sent.charAt(5) - '0' + 1) % 10));
		type(newPwd, R.id.resetpwd_newpwd_et, "newpass2");
		newPwd.findViewById(R.id.resetpwd_finish_tv).performClick();
		assertEquals("验证码不正确", latestToast());
		// None of the refused attempts changed anything, because the old password still gets 88.
		assertEquals(88, loginCode("13700000002", "oldpass2"));
	}

	/**
	 * Opens a fresh amend screen on each call, fills the current, new and confirmation fields,
	 * clicks finish and returns the screen so callers can check whether it is closing.
	 */
	private AmendPwdActivity amend(String old, String pwd, String confirm) {
		AmendPwdActivity amend = start(AmendPwdActivity.class);
		type(amend, R.id.amend_old_pwd, old);
		type(amend, R.id.amend_new_pwd, pwd);
		type(amend, R.id.amend_countersign_pwd, confirm);
		amend.findViewById(R.id.head_amend_tv_finish).performClick();
		return amend;
	}

	@Test
	public void changingThePasswordLogsOutAndOpensLogin() {
		account("13700000003", "oldpass3", "阿木");
		logInApp("13700000003", "oldpass3");
		AmendPwdActivity amend = amend("oldpass3", "newpass3", "newpass3");
		assertEquals(LoginActivity.class.getName(), awaitStarted(amend).getComponent().getClassName());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertFalse(UCUtils.getInstance().isUserLogin());
		assertTrue(amend.isFinishing());
		assertEquals(88, loginCode("13700000003", "newpass3"));
		assertEquals(44, loginCode("13700000003", "oldpass3"));
	}

	@Test
	public void changeRefusesEmptyShortUnequalAndAWrongOldPassword() {
		account("13700000004", "oldpass4", "阿水");
		logInApp("13700000004", "oldpass4");
		// No reset is needed between these three checks, because each expected text differs from
		// the one before, so a stale toast would fail the assertion.
		amend("", "newpass4", "newpass4");
		assertEquals("请输入当前密码", ShadowToast.getTextOfLatestToast());
		amend("oldpass4", "new4", "new4");
		assertEquals("密码长度6-15位", ShadowToast.getTextOfLatestToast());
		amend("oldpass4", "newpass4", "newpass5");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// Only the server can tell the current password is wrong. After that, the user stays
		// logged in, the screen stays open and the old password still works.
		AmendPwdActivity amend = amend("wrongpw4", "newpass4", "newpass4");
		assertEquals("原密码不正确", latestToast());
		assertTrue(UCUtils.getInstance().isUserLogin());
		assertFalse(amend.isFinishing());
		assertEquals(88, loginCode("13700000004", "oldpass4"));
	}
}
