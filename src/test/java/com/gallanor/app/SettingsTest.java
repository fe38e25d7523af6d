/*
 * Checks the account screens against the test's server: editing nickname and avatar, the photo
 * dialog surviving a rotation, refusals while editing, logging out from settings, clearing the
 * cache, and the notification switches. Most tests first call logIn, which creates the account
 * through the server API with password secret1, optionally gives it an avatar, and then logs the
 * app in, so each screen opens with a stored user. Results are checked both in the app's state
 * (UCUtils, SPUtils, toasts, finishing screens) and on the server, through API calls or its
 * recorded users.
 */
package com.gallanor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gallanor.app.activity.AmendUserInfoActivity;
import com.gallanor.app.activity.LoginActivity;
import com.gallanor.app.activity.MainActivity;
import com.gallanor.app.activity.SetActivity;
import com.gallanor.app.activity.SetNotificationActivity;
import com.gallanor.app.utils.SPUtils;
import com.gallanor.app.utils.UCUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.ApiServer;

public class SettingsTest extends AppTestBase {

	/** Makes an account, with an avatar when one is given, and logs the app in as it. */
	private void logIn(String mobile, String nickName, String headLogo) {
		String token = account(mobile, "secret1", nickName);
		// The avatar is set on the server before the app logs in, so the user the app receives
		// already has it.
		if (headLogo != null)
			api("User/updateUserMsg", token, "HeadLogo", headLogo);
		logInApp(mobile, "secret1");
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void editedNicknameAndAvatarAreSavedOnTheServerAndInTheStoredUser() throws Exception {
		String old = "http://m.host.example/files/old.jpg";
		logIn("13600000001", "阿明", old);
		AmendUserInfoActivity amend = start(AmendUserInfoActivity.class);
		assertEquals("阿明", text(amend, R.id.regist_inputNickName_et));
		byte[] photo = takeAvatar(amend, R.id.set_photo);
		// The wait ends when the screen's private headLogo is no longer the old URL, that is, once
		// the upload has answered. A null would also end it, because old.equals(null) is false.
		idleUntil(() -> !old.equals(field(amend, "headLogo")));
		((EditText) amend.findViewById(R.id.regist_inputNickName_et)).setText("明哥");
		amend.findViewById(R.id.next_text).performClick();
		// Saving goes to the server, so the test idles until the screen closes before checking the
		// toast and the stored values.
		idleUntil(amend::isFinishing);
		assertEquals("用户信息修改成功", ShadowToast.getTextOfLatestToast());

		JSONObject onServer = api("User/login", null, "Mobile", "13600000001", "Pwd", "secret1").getJSONObject("data");
		assertEquals("明哥", onServer.getString("NickName"));
		assertEquals("明哥", UCUtils.getInstance().getCurLoginUser().NickName);
		// The stored user must now hold the server's new avatar URL, not the old one.
		assertEquals(onServer.getString("HeadLogo"), UCUtils.getInstance().getCurLoginUser().HeadLogo);
		assertArrayEquals(photo, fetch(onServer.getString("HeadLogo") + "@250"));
	}

	@Test
	public void thePhotoDialogComesBackAfterARotationStillPickingOneAvatar() {
		logIn("13600000003", "阿华", null);
		ActivityController<AmendUserInfoActivity> screen = Robolectric.buildActivity(AmendUserInfoActivity.class).setup();
		screen.get().findViewById(R.id.set_photo).performClick();
		// Idling lets the dialog fragment's transaction run before the rotation.
		shadowOf(Looper.getMainLooper()).idle();
		// recreate() destroys the screen and builds a new one from its saved state, as a rotation
		// does, and the dialog fragment is restored along with it.
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		((DialogFragment) screen.get().getFragmentManager().findFragmentByTag("photodialog")).getDialog().findViewById(R.id.form_album_tv).performClick();
		assertEquals(Intent.ACTION_PICK, awaitStarted(screen.get()).getAction());
	}

	@Test
	public void profileNeedsAnAvatarAndANicknameAndKeepsTheOldAvatarWhenAnUploadIsRefused() throws Exception {
		logIn("13600000002", "阿亮", null);
		// With no avatar the refusal names the avatar, even though a nickname is present.
		start(AmendUserInfoActivity.class).findViewById(R.id.next_text).performClick();
		assertEquals("头像上传失败！", ShadowToast.getTextOfLatestToast());
		logIn("13600000003", "阿光", "http://m.host.example/files/a.jpg");
		AmendUserInfoActivity amend = start(AmendUserInfoActivity.class);
		((EditText) amend.findViewById(R.id.regist_inputNickName_et)).setText(" ");
		amend.findViewById(R.id.next_text).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());

		refuse("FileUpload/SaveFile", 44);
		ShadowToast.reset();
		takeAvatar(amend, R.id.set_photo);
		// With uploads refused, taking a photo only raises the busy toast.
		assertEquals("服务器忙", latestToast());
		((EditText) amend.findViewById(R.id.regist_inputNickName_et)).setText("光哥");
		amend.findViewById(R.id.next_text).performClick();
		idleUntil(amend::isFinishing);
		// The server still holds the avatar set by logIn, so the refused upload did not replace
		// it, and the save with the new nickname still went through.
		assertEquals("http://m.host.example/files/a.jpg", api("User/login", null, "Mobile", "13600000003", "Pwd", "secret1").getJSONObject("data").getString("HeadLogo"));
	}

	@Test
	public void settingsShowTheUserAndLoggingOutEndsTheSessionAndClosesMain() {
		logIn("13600000004", "阿东", null);
		// The token is read before logging out, for the server check at the end.
		String token = UCUtils.getInstance().getToken();
		MainActivity main = start(MainActivity.class);
		SetActivity set = start(SetActivity.class);
		assertEquals("阿东", text(set, R.id.set_name));
		set.findViewById(R.id.set_logoff).performClick();
		assertEquals(LoginActivity.class.getName(), awaitStarted(set).getComponent().getClassName());
		assertFalse(UCUtils.getInstance().isUserLogin());
		assertTrue(set.isFinishing());
		// MainActivity, opened before settings, must be closing too, not just the settings screen.
		assertTrue(main.isFinishing());
		// A request with the pre-logout token must come back from the server with status code 108
		// instead of a normal answer.
		assertEquals(108, api("Feedback/GetMyList", token).getJSONObject("status").getIntValue("code"));
	}

	@Test
	public void clearingTheCacheEmptiesItsFoldersAndChangesTheSizeShown() throws Exception {
		// Marks external storage as mounted, so the app's external cache folder is there to be
		// filled and cleared.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File[] dirs = { RuntimeEnvironment.getApplication().getCacheDir(), RuntimeEnvironment.getApplication().getExternalCacheDir() };
		for (File dir : dirs) {
			new File(dir, "images").mkdirs();
			// Each cache gets an images subfolder holding one 20 KiB file, so the size shown
			// cannot be 0K before clearing.
			Files.write(new File(dir, "images/a.jpg").toPath(), new byte[20 * 1024]);
		}
		SetActivity set = start(SetActivity.class);
		String before = text(set, R.id.set_versionName);
		assertNotEquals("0K", before);
		set.findViewById(R.id.set_cleancache).performClick();
		// Clearing happens only after the confirmation dialog's positive button is clicked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (File dir : dirs)
			assertEquals(0, dir.listFiles().length);
		assertNotEquals(before, text(set, R.id.set_versionName));
	}

	@Test
	public void eachNotificationSwitchIsStoredAndSentToTheServer() {
		logIn("13600000005", "阿西", null);
		// The first user on the server is the one logIn made in this test. Holding it lets the
		// test read the switch settings the server stores for that user.
		ApiServer.User me = server.users.get(0);
		SetNotificationActivity notif = start(SetNotificationActivity.class);
		notif.findViewById(R.id.setnotification_switch_letter).performClick();
		assertEquals("设置成功", latestToast());
		// The default of true means a missing preference would fail this check, so the value must
		// have been written as false.
		assertFalse((Boolean) SPUtils.get("SWITCH_LETTER", true));
		assertFalse(me.lettersOn);
		// Only the letters setting changed; notices are still on.
		assertTrue(me.noticesOn);
		ShadowToast.reset();
		notif.findViewById(R.id.setnotification_switch_notif).performClick();
		assertEquals("设置成功", latestToast());
		assertFalse((Boolean) SPUtils.get("SWITCH_NOTIF", true));
		assertFalse(me.noticesOn);
		SetNotificationActivity again = start(SetNotificationActivity.class);
		// A freshly opened screen reads the stored value, so its letter switch comes up off.
		assertFalse(((android.widget.CompoundButton) again.findViewById(R.id.setnotification_switch_letter)).isChecked());
	}
}
