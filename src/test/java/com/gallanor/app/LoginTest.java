/*
 * Drives the login screen through its two fields and button against the test server. Right
 * credentials open the main screen and store the user and a token, while a short number, a short
 * password and a wrong password are each refused with a toast and leave no user logged in.
 */
package com.gallanor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.gallanor.app.activity.LoginActivity;
import com.gallanor.app.activity.MainActivity;
import com.gallanor.app.utils.UCUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	/**
	 * Each call starts a new login screen, so input typed by an earlier call never carries over.
	 */
	private LoginActivity typeAndLogIn(String mobile, String pwd) {
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_phonum)).setText(mobile);
		((EditText) login.findViewById(R.id.login_pwd)).setText(pwd);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void rightCredentialsStoreTheUserAndOpenMain() {
		account("13800000002", "secret2", "小红");
		LoginActivity login = typeAndLogIn("13800000002", "secret2");
		assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
		// The number and password cross the network only over TLS.
		assertTrue(server.log.contains("https /api/User/login {Mobile=13800000002, Pwd=secret2} -> 88"));
		assertEquals("小红", UCUtils.getInstance().getCurLoginUser().NickName);
		assertFalse(UCUtils.getInstance().getToken().isEmpty());
	}

	@Test
	public void badInputIsRefusedOnScreenAndWrongPasswordByTheServer() {
		typeAndLogIn("1380000", "secret2");
		assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
		typeAndLogIn("13800000002", "12345");
		assertEquals("密码长度6-12位！", ShadowToast.getTextOfLatestToast());
		account("13800000002", "secret2", "小红");
		// Cleared so that the toast checked next can only come from the answer to the wrong
		// password.
		ShadowToast.reset();
		typeAndLogIn("13800000002", "wrong22");
		assertEquals("手机号或密码错误", latestToast());
		assertFalse(UCUtils.getInstance().isUserLogin());
	}
}
