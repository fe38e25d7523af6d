/*
 * Robolectric tests for the about screen, the feedback screen and several screens that only need
 * to open. Each test prepares accounts and data through the server's API, then drives the screen
 * with clicks and waits on the main looper for answers and toasts. The update check is steered by
 * the server's appVersion value: before the test sets it to 1.1 the app is reported current, and
 * afterwards a download is offered and compared byte for byte with what the server serves.
 */
package com.gallanor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.gallanor.app.activity.AboutGallanorActivity;
import com.gallanor.app.activity.FeedbackActivity;
import com.gallanor.app.activity.GuideActivity;
import com.gallanor.app.activity.InstructionActivity;
import com.gallanor.app.activity.MainActivity;
import com.gallanor.app.activity.RegistCodeActivity;
import com.gallanor.app.activity.SetPwdActivity;
import com.gallanor.app.activity.WelComeActivity1;
import com.gallanor.app.entity.Feedback;
import com.gallanor.app.fragment.CallDialogFragment;
import com.gallanor.app.fragment.SetFragment;
import com.gallanor.app.utils.Constant;
import com.gallanor.app.utils.UCUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

public class AboutAndFeedbackTest extends AppTestBase {

	@Test
	public void aboutShowsTheVersionAndAnswersLatestOrDownloadsTheOfferedOne() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AboutGallanorActivity about = start(AboutGallanorActivity.class);
		assertEquals("当前版本v1.0", ((TextView) about.findViewById(R.id.about_versionCode)).getText().toString());
		about.findViewById(R.id.about_common_check_update).performClick();
		// latestToast idles until a toast exists, so the check's answer has arrived before this
		// compares.
		assertEquals("当前为最新版本", latestToast());

		// A higher version on the server makes the same click offer an update dialog instead of
		// the toast.
		server.data.put("appVersion", "1.1");
		about.findViewById(R.id.about_common_check_update).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The progress dialog reaching 100 marks the download as finished, before the saved file
		// is read.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress() == 100);
		// The download address is asked from the server directly, so the comparison does not rely
		// on what the app was told.
		String offered = api("App/appUpgrade", null).getJSONObject("data").getString("DownloadUrl");
		assertArrayEquals(fetch(offered), Files.readAllBytes(Paths.get(Constant.APP_INSTALL_LOCATION)));
	}

	@Test
	public void aboutOpensTheProblemsAndTheContactDialog() {
		AboutGallanorActivity about = start(AboutGallanorActivity.class);
		about.findViewById(R.id.about_common_problem).performClick();
		assertEquals(InstructionActivity.class.getName(), awaitStarted(about).getComponent().getClassName());
		about.findViewById(R.id.about_contact).performClick();
		// The contact dialog is a fragment tagged "photodialog"; waiting for it lets the dialog
		// show before it is checked.
		idleUntil(() -> about.getFragmentManager().findFragmentByTag("photodialog") instanceof CallDialogFragment);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.call_phone_tv) != null);
	}

	@Test
	public void feedbackListsTheUsersOwnAndSendingAddsOne() {
		// Feedback from a different account comes first, so a list of exactly one item shows that
		// only the logged-in user's own feedback is listed.
		api("Feedback/Add", account("13500000009", "secret9", "别人"), "content", "别人的意见");
		account("13500000001", "secret1", "阿飞");
		logInApp("13500000001", "secret1");
		String token = UCUtils.getInstance().getToken();
		api("Feedback/Add", token, "content", "希望能按距离排序");
		FeedbackActivity feedback = start(FeedbackActivity.class);
		ListView list = feedback.findViewById(R.id.listview);
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("希望能按距离排序", ((Feedback) list.getAdapter().getItem(0)).Content);

		((EditText) feedback.findViewById(R.id.et_sendmessage)).setText("加个夜间模式");
		feedback.findViewById(R.id.btn_send).performClick();
		assertEquals("提交成功", latestToast());
		// The sent item is added to the list at once, without a reload, taking the count from 1 to
		// 2.
		assertEquals(2, list.getAdapter().getCount());
		JSONArray mine = api("Feedback/GetMyList", token).getJSONArray("data");
		assertEquals(2, mine.size());
		// The server keeps the newest feedback last, at index 1 after the two sends.
		assertEquals("加个夜间模式", mine.getJSONObject(1).getString("Content"));
	}

	@Test
	public void emptyFeedbackIsNotSent() {
		account("13500000002", "secret2", "阿云");
		logInApp("13500000002", "secret2");
		FeedbackActivity feedback = start(FeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.et_sendmessage)).setText("  ");
		feedback.findViewById(R.id.btn_send).performClick();
		assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, api("Feedback/GetMyList", UCUtils.getInstance().getToken()).getJSONArray("data").size());
	}

	@Test
	public void theOtherVersionScreensOpen() {
		assertFalse(start(RegistCodeActivity.class).isFinishing());
		assertFalse(start(SetPwdActivity.class).isFinishing());
		assertFalse(start(WelComeActivity1.class).isFinishing());
		GuideActivity guide = start(GuideActivity.class);
		// The guide pager holds four pages.
		assertEquals(4, ((ViewPager) guide.findViewById(R.id.viewPager)).getAdapter().getCount());
		MainActivity main = start(MainActivity.class);
		// SetFragment is swapped into the main frame directly, and the test waits until it is the
		// fragment shown before checking its log-off button.
		main.replaceFragment(R.id.main_frame, new SetFragment());
		idleUntil(() -> MainScreenTest.shown(main) instanceof SetFragment);
		assertTrue(main.findViewById(R.id.set_logoff).isShown());
	}
}
