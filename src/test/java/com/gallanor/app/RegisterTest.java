/*
 * Runs the app's sign-up screens in Robolectric one after another: phone number, SMS code,
 * password, nickname with avatar and sex, then the success page. Each hop goes through next(),
 * which takes the intent the previous screen started, checks that it names the expected activity,
 * and starts that activity with it, so every screen sees the extras its predecessor put in. The
 * first test completes the flow and checks the logged-in user and the server's copy of the
 * account. The second feeds each screen one bad input and checks the toast, and the third starts
 * the password screen by itself and checks what the server logged.
 */
package com.gallanor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.gallanor.app.activity.AgreementActivity;
import com.gallanor.app.activity.LoginActivity;
import com.gallanor.app.activity.MainActivity;
import com.gallanor.app.activity.RegistActivity;
import com.gallanor.app.activity.RegistSetPwdActivity;
import com.gallanor.app.activity.RegistSuccessActivity;
import com.gallanor.app.activity.RegistWriteMsgActivity;
import com.gallanor.app.activity.SetPwdActivity;
import com.gallanor.app.activity.YanzhengmaActivity;
import com.gallanor.app.entity.Reg;
import com.gallanor.app.utils.UCUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class RegisterTest extends AppTestBase {

	/** An SMS as the phone delivers it: a 3GPP SMS-DELIVER PDU with the text in UCS-2. */
	private static Intent sms(String text) {
		// UTF-16BE gives two bytes per character and no byte-order mark, which is the layout UCS-2
		// user data takes.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// The header ends with the user-data length, which for UCS-2 counts octets, so it is
		// body.length: the code SMS below is 24 characters, so 48.
		pdu.writeBytes(new byte[] { 0x00, 0x04, 0x05, (byte) 0x81, 0x01, (byte) 0x96, (byte) 0xF0, 0x00, 0x08,
				0x51, 0x20, 0x21, 0x11, 0x00, 0x00, 0x00, (byte) body.length });
		pdu.writeBytes(body);
		Bundle extras = new Bundle();
		// Telephony.Sms.Intents.getMessagesFromIntent reads the PDUs as an array of byte arrays
		// from the "pdus" extra and takes the PDU format from "format".
		extras.putSerializable("pdus", new Object[] { pdu.toByteArray() });
		extras.putString("format", "3gpp");
		// Sent with sendBroadcast, this reaches receivers registered for incoming SMS in the same
		// way a real message would.
		return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtras(extras);
	}

	private <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = awaitStarted(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void registeringMakesAnAccountWithItsAvatarThatIsLoggedIn() throws Exception {
		RegistActivity regist = start(RegistActivity.class);
		type(regist, R.id.regist_phoNum_et, "13900000001");
		regist.findViewById(R.id.regist_nextstep).performClick();
		YanzhengmaActivity code = next(regist, YanzhengmaActivity.class);
		// The code from smsCode for this number is embedded in ordinary message text, so the
		// screen has to find the digits in the SMS body itself.
		RuntimeEnvironment.getApplication().sendBroadcast(sms("【赠品】您的验证码是" + smsCode("13900000001") + "，30分钟内有效"));
		// Nothing is typed into this field, so the wait ends only once six characters have arrived
		// from the SMS.
		idleUntil(() -> ((EditText) code.findViewById(R.id.regist_yanzhenma_et)).getText().length() == 6);
		code.findViewById(R.id.next_text).performClick();
		RegistSetPwdActivity setPwd = next(code, RegistSetPwdActivity.class);
		type(setPwd, R.id.regist_setpwd_et, "newpass1");
		type(setPwd, R.id.regist_comfirmpwd_et, "newpass1");
		setPwd.findViewById(R.id.next_text).performClick();
		RegistWriteMsgActivity write = next(setPwd, RegistWriteMsgActivity.class);
		byte[] photo = takeAvatar(write, R.id.regist_photo_iv);
		// Waits until the screen's private reg object has a HeadLogo, so the avatar upload has
		// answered before the form is submitted with it.
		idleUntil(() -> this.<Reg>field(write, "reg").HeadLogo != null);
		type(write, R.id.regist_inputNickName_et, "小新");
		write.findViewById(R.id.boy_iv).performClick();
		write.findViewById(R.id.next_text).performClick();
		RegistSuccessActivity success = next(write, RegistSuccessActivity.class);
		success.findViewById(R.id.regist_success_gotomain_tv).performClick();
		assertEquals(MainActivity.class.getName(), awaitStarted(success).getComponent().getClassName());

		assertEquals("小新", UCUtils.getInstance().getCurLoginUser().NickName);
		// Sex 1 results from the boy icon clicked above.
		assertEquals(1, UCUtils.getInstance().getCurLoginUser().Sex);
		// A server login with the new password must return data, which shows the account was
		// created with the password set two screens earlier.
		assertTrue(api("User/login", null, "Mobile", "13900000001", "Pwd", "newpass1").getJSONObject("data") != null);
		// The server's copy of the avatar must match the photo taken, byte for byte.
		assertArrayEquals(photo, fetch(UCUtils.getInstance().getCurLoginUser().HeadLogo + "@80"));
	}

	@Test
	public void eachStepRefusesAHarmlessMistake() {
		RegistActivity regist = start(RegistActivity.class);
		regist.findViewById(R.id.regist_nextstep).performClick();
		// With no number typed, the first click is refused without a server call.
		assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
		regist.findViewById(R.id.user_agreement_tv).performClick();
		assertEquals(AgreementActivity.class.getName(), awaitStarted(regist).getComponent().getClassName());
		// The account for this number is made directly on the server, so the number is already
		// taken when it is typed below.
		account("13900000002", "secret2", "老王");
		// Clears earlier toasts, so the check after the click can only pass on a toast raised by
		// that click.
		ShadowToast.reset();
		type(regist, R.id.regist_phoNum_et, "13900000002");
		regist.findViewById(R.id.regist_nextstep).performClick();
		assertEquals("该手机号已注册", latestToast());

		type(regist, R.id.regist_phoNum_et, "13900000003");
		regist.findViewById(R.id.regist_nextstep).performClick();
		YanzhengmaActivity code = next(regist, YanzhengmaActivity.class);
		code.findViewById(R.id.next_text).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		String sent = smsCode("13900000003");
		// Makes a wrong code by keeping the first five digits and bumping the last one modulo 10:
		// 123459 becomes 123450, and 123450 becomes 123451. This relies on the sent code being six
		// ASCII digits.
		type(code, R.id.regist_yanzhenma_et, sent.substring(0, 5) + (char) ('0' + (sent.charAt(5) - '0' + 1) % 10));
		code.findViewById(R.id.next_text).performClick();
		assertEquals("验证码不正确", latestToast());

		// The right code is then typed by hand rather than delivered by SMS, and it is accepted.
		type(code, R.id.regist_yanzhenma_et, sent);
		code.findViewById(R.id.next_text).performClick();
		RegistSetPwdActivity setPwd = next(code, RegistSetPwdActivity.class);
		// Five characters fail the 6-15 length check before any confirmation is typed.
		type(setPwd, R.id.regist_setpwd_et, "12345");
		setPwd.findViewById(R.id.next_text).performClick();
		assertEquals("密码长度6-15位", ShadowToast.getTextOfLatestToast());
		type(setPwd, R.id.regist_setpwd_et, "123456");
		// Both entries now have a valid length but differ in the last digit, so only the match
		// check can refuse them.
		type(setPwd, R.id.regist_comfirmpwd_et, "123457");
		setPwd.findViewById(R.id.next_text).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(setPwd, R.id.regist_comfirmpwd_et, "123456");
		setPwd.findViewById(R.id.next_text).performClick();
		RegistWriteMsgActivity write = next(setPwd, RegistWriteMsgActivity.class);
		// With neither an avatar nor a nickname given, the nickname check is the one reported.
		write.findViewById(R.id.next_text).performClick();
		assertEquals("昵称不能为空!", ShadowToast.getTextOfLatestToast());
		write.findViewById(R.id.regist_title_back_rl).performClick();
		assertTrue(write.isFinishing());
	}

	@Test
	public void theOtherVersionsPasswordScreenSendsTheTypedPasswordAndShowsTheRefusal() {
		// Started directly with no extras, so the screen has no phone number or code from earlier
		// steps.
		SetPwdActivity setPwd = start(SetPwdActivity.class);
		type(setPwd, R.id.regist_setpwd_et, "secret7");
		type(setPwd, R.id.regist_comfirmpwd_et, "secret7");
		setPwd.findViewById(R.id.next_text).performClick();
		assertEquals("验证码不正确", latestToast());
		// The log must show the typed password as both Pwd and ConfirmPwd, with empty MobileCode,
		// HeadLogo and NickName. Only the start of the entry is matched, so fields after Pwd are
		// not checked.
		assertTrue(server.log.toString().contains("{ConfirmPwd=secret7, HeadLogo=, Mobile=1, MobileCode=, NickName=, Pwd=secret7,"));
	}
}
