/*
 * Exercises the message lists, a good's detail page with its asks and replies, and the secretary's
 * notices against the test server. Most tests start from askedGood, which makes an owner and an
 * asker, publishes one good and has the asker ask for it, keeping both tokens and the good's ID in
 * fields for later steps. The row, rows and swipeDelete helpers account for the swipe list's
 * header and footer rows and drive its swipe menu with raw touch events. openMessages keeps the
 * detail screen it starts in a field, which is how the reply tests reach the dialog.
 */
package com.gallanor.app;

import static com.gallanor.app.BrowseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.gallanor.app.activity.GallanorSecretaryActivity;
import com.gallanor.app.activity.GoodDetailActivity;
import com.gallanor.app.activity.LetterActivity;
import com.gallanor.app.activity.LoginActivity;
import com.gallanor.app.activity.MainActivity;
import com.gallanor.app.activity.MsgActivity;
import com.gallanor.app.adapter.PrivaLetterAdapter;
import com.gallanor.app.entity.PrivateLetter;
import com.gallanor.app.fragment.MsgFragment;
import com.gallanor.app.fragment.MsgFragment1;
import com.gallanor.app.fragment.MyInfoFragment;
import com.gallanor.app.swipeview.lib.SwipeMenuListView;
import com.gallanor.app.utils.UCUtils;
import com.gallanor.pullrefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

// The detail screen looks its good's place up; a place found keeps its not-found toast out of these tests.
@Config(shadows = PushAndLocationTest.OneAddressGeocoder.class)
public class MessagesTest extends AppTestBase {

	/**
	 * Set by openMessages; the reply tests find the reply dialog through this screen's fragment
	 * manager.
	 */
	GoodDetailActivity detail;
	/**
	 * Tokens returned by account, used to act as each user through api, ask and give.
	 */
	String owner, asker;
	int good;

	/** 阿强's good 旧书架, which 小美 asked for. */
	void askedGood() {
		owner = account("13800000021", "secret1", "阿强");
		asker = account("13800000022", "secret2", "小美");
		good = publish(owner, "旧书架", "510100");
		ask(asker, good, "我想要");
	}

	/** The row on screen for a data position (row 0 of the list is the refresh header). */
	static View row(SwipeMenuListView list, int position) {
		// The + 1 skips the header, and subtracting the first visible position turns a list
		// position into a child index: data position 0 with nothing scrolled is child 1.
		return list.getChildAt(position + 1 - list.getFirstVisiblePosition());
	}

	/** Swipes a row to the left and taps the delete button it shows. */
	void swipeDelete(SwipeMenuListView list, int position) {
		ViewGroup row = (ViewGroup) row(list, position);
		// Every touch goes through the vertical middle of the row, so the list routes the whole
		// gesture to that row.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A drag from 10 px inside the right edge to 10 px from the left, sent as four events 20
		// ms apart, with a short first move before the long one.
		float[] xs = { list.getWidth() - 10, list.getWidth() - 60, 10, 10 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], y, 0));
		View delete = ((ViewGroup) row.getChildAt(0)).getChildAt(0);
		// A translation of 0 means the menu has slid fully into view, so the tap below lands on
		// the delete button.
		assertEquals(0, delete.getTranslationX(), 0);
		delete.performClick();
	}

	int rows(SwipeMenuListView list) {
		// Two of the list's rows are not data, the refresh header and the load-more footer, so a
		// count of 3 means one message.
		return list.getCount() - 2;
	}

	@Test
	public void messagesListLettersAndNoticesOpenThemAndDeleteThemBySwiping() {
		askedGood();
		api("PrivateLetter/sendLetter", asker, "ToUserID", String.valueOf(userId(owner)), "Comment", "你好");
		logInApp("13800000021", "secret1");
		// Logging the app in makes a new session, and the tests on ended sessions show that a new
		// login ends the earlier one. The owner's api calls therefore use the app's token from
		// here on.
		owner = UCUtils.getInstance().getToken();
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.bottom_bar_zengpin).performClick();
		idleUntil(() -> MainScreenTest.shown(main) instanceof MsgFragment);
		SwipeMenuListView list = main.findViewById(R.id.msg_listView);
		idleUntil(() -> rows(list) == 1 && row(list, 0) != null);
		View letter = row(list, 0);
		assertEquals("小美", text(letter, R.id.msg_name));
		assertEquals("你好", text(letter, R.id.msg_content));
		assertEquals("1", text(letter, R.id.msg_bt_letternum));
		// Position 1, because position 0 is the header. The letter opens the letter screen for the
		// asker.
		list.performItemClick(letter, 1, 0);
		Intent open = awaitStarted(main);
		assertEquals(LetterActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(userId(asker), open.getIntExtra("AtUserId", 0));
		swipeDelete(list, 0);
		idleUntil(() -> rows(list) == 0);
		// The swipe deletion reaches the server too, whose letter list is now empty.
		assertEquals(0, api("PrivateLetter/getLetterList", owner).getJSONArray("data").size());

		main.findViewById(R.id.msg_sys).performClick();
		// The notices tab holds the asker's message above the secretary's row.
		idleUntil(() -> rows(list) == 2 && row(list, 1) != null);
		assertEquals("我想要", text(row(list, 0), R.id.msg_content));
		assertEquals("小美", text(row(list, 0), R.id.msg_name));
		assertEquals("来拿小秘书", text(row(list, 1), R.id.msg_name));
		// The message row opens the good it was about; the secretary's row, at position 2, opens
		// the secretary screen.
		list.performItemClick(row(list, 0), 1, 0);
		open = awaitStarted(main);
		assertEquals(GoodDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(good, open.getIntExtra("goodid", 0));
		list.performItemClick(row(list, 1), 2, 0);
		assertEquals(GallanorSecretaryActivity.class.getName(), awaitStarted(main).getComponent().getClassName());
		swipeDelete(list, 0);
		idleUntil(() -> rows(list) == 1);
		// After the deletion the server's message list keeps one entry.
		assertEquals(1, api("Message/getMyMessageList", owner).getJSONArray("data").size());
	}

	/** Opens a good's page and waits for its messages; the list's row 0 is the good itself. */
	ListView openMessages(int good) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class).putExtra("goodid", good);
		detail = start(GoodDetailActivity.class, intent);
		ListView messages = ((PullToRefreshListView) detail.findViewById(R.id.msg_lv)).getRefreshableView();
		// A count above 1 means at least one message has arrived behind the good's own row.
		idleUntil(() -> messages.getAdapter().getCount() > 1);
		return messages;
	}

	@Test
	public void aReplyIsStoredAndShownUnderTheMessageItAnswersAndAnEmptyOneIsRefused() {
		askedGood();
		ask(account("13800000023", "secret3", "老王"), good, "我也想要");
		logInApp("13800000021", "secret1");
		ListView messages = openMessages(good);
		// Tapping a message's area on the owner's page opens the reply dialog once the main looper
		// has run.
		messages.getAdapter().getView(1, null, messages).findViewById(R.id.msg_linear).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog reply = ((DialogFragment) detail.getFragmentManager().findFragmentByTag("bottomdialog")).getDialog();
		// An empty reply is stopped at once with a toast.
		reply.findViewById(R.id.msgreply_btn_send).performClick();
		assertEquals("亲！说点什么呗！！", latestToast());
		((EditText) reply.findViewById(R.id.msgreply_et_sendmessage)).setText("  ");
		// Blank spaces get past that check. The refusal comes later, with a different toast, and
		// the dialog stays open for another try.
		reply.findViewById(R.id.msgreply_btn_send).performClick();
		idleUntil(() -> "请填写回复内容".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(reply.isShowing());
		((EditText) reply.findViewById(R.id.msgreply_et_sendmessage)).setText("明天来拿");
		reply.findViewById(R.id.msgreply_btn_send).performClick();
		// Four rows: the good, the first ask, the new reply right below the ask it answers, then
		// the second ask.
		idleUntil(() -> messages.getAdapter().getCount() == 4);
		assertTrue(ShadowToast.showedToast("回复成功！"));
		assertFalse(reply.isShowing());
		assertEquals("我想要", text(messages.getAdapter().getView(1, null, messages), R.id.get_msg_tv));
		assertEquals("回复 小美:明天来拿", text(messages.getAdapter().getView(2, null, messages), R.id.get_msg_tv));
		assertEquals("我也想要", text(messages.getAdapter().getView(3, null, messages), R.id.get_msg_tv));
	}

	@Test
	public void aReplySentJustBeforeItsDialogIsClosedIsStillConfirmed() {
		askedGood();
		logInApp("13800000021", "secret1");
		ListView messages = openMessages(good);
		messages.getAdapter().getView(1, null, messages).findViewById(R.id.msg_linear).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog reply = ((DialogFragment) detail.getFragmentManager().findFragmentByTag("bottomdialog")).getDialog();
		((EditText) reply.findViewById(R.id.msgreply_et_sendmessage)).setText("明天来拿");
		// The server answers one call at a time: holding it, the dialog is closed before the reply's answer comes.
		synchronized (server) {
			reply.findViewById(R.id.msgreply_btn_send).performClick();
			reply.cancel();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Three rows, the good, the ask and the reply: the answer was handled and confirmed even
		// though the dialog had gone.
		idleUntil(() -> messages.getAdapter().getCount() == 3);
		assertTrue(ShadowToast.showedToast("回复成功！"));
	}

	@Test
	public void theOtherVersionsLetterListComesAgainWithoutRepeatsOnAPullUp() {
		askedGood();
		api("PrivateLetter/sendLetter", asker, "ToUserID", String.valueOf(userId(owner)), "Comment", "你好");
		api("PrivateLetter/sendLetter", account("13800000023", "secret3", "老王"), "ToUserID", String.valueOf(userId(owner)), "Comment", "在吗");
		logInApp("13800000021", "secret1");
		MainActivity main = start(MainActivity.class);
		// MsgFragment1 is swapped into the main frame directly rather than through a tab.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, new MsgFragment1()).commit();
		idleUntil(() -> answered("PrivateLetter/getLetterList") == 1);
		PullToRefreshListView pull = main.findViewById(R.id.msg_pull_refresh_list);
		// Two letters from two senders. Waiting for the load to end keeps the pull below from
		// overlapping the first load.
		idleUntil(() -> pull.getRefreshableView().getCount() == 2 && !loading(pull));
		pull(pull, false);
		// The pull up brings nothing new, and no letter is listed twice.
		assertEquals(2, pull.getRefreshableView().getCount());
	}

	@Test
	public void eachMessagesListEndsItsLoadWhenTheLoadFailsOrTheSessionHasEnded() throws Exception {
		askedGood();
		logInApp("13800000021", "secret1");
		MainActivity main = start(MainActivity.class);
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, new MsgFragment1()).commit();
		idleUntil(() -> answered("PrivateLetter/getLetterList") == 1);
		PullToRefreshListView pull = main.findViewById(R.id.msg_pull_refresh_list);
		idleUntil(() -> !loading(pull));
		main.findViewById(R.id.msg_sys).performClick();
		// Each stage waits on both the server's answer count and the list's loading state, so
		// every step checks that a load was ended, not only that it was sent.
		idleUntil(() -> answered("Message/getMyMessageList") == 1 && !loading(pull));
		// The session ends elsewhere. The notices (asked for from the start) come from the cache, the next messages are refused.
		api("User/login", null, "Mobile", "13800000021", "Pwd", "secret1");
		// Selecting row 2 puts the end of the list in view, so the drag up asks for the next
		// messages.
		pull.getRefreshableView().setSelection(2);
		drag(pull, false);
		idleUntil(() -> answered("Message/getMyMessageList") == 2 && !loading(pull));
		// Then the notices, and the letters, are refused, and the letters fail.
		forgetAnswers();
		pull.getRefreshableView().setSelection(0);
		drag(pull, true);
		idleUntil(() -> answered("Message/getMySysMessage") == 2 && !loading(pull));
		main.findViewById(R.id.msg_my).performClick();
		idleUntil(() -> answered("PrivateLetter/getLetterList") == 2 && !loading(pull));
		// Offline, the letters tab's load fails with the network toast and must still end its
		// loading.
		online(false);
		forgetAnswers();
		ShadowToast.reset();
		main.findViewById(R.id.msg_my).performClick();
		idleUntil(() -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading(pull));

		// The messages screen in use: its load-more fails, then is refused, on both tabs.
		ShadowToast.reset();
		main.findViewById(R.id.bottom_bar_zengpin).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		SwipeMenuListView list = main.findViewById(R.id.msg_listView);
		// The swipe list's footer and loading flag are read by name through field.
		View more = field(list, "mFooter");
		more.performClick();
		// Still offline, the footer's load fails and has to clear the loading flag. Back online,
		// the next load is refused by the ended session and has to clear it too, first on the
		// letters tab and then on the messages tab.
		idleUntil(() -> !(Boolean) field(list, "mLoading"));
		online(true);
		more.performClick();
		idleUntil(() -> answered("PrivateLetter/getLetterList") == 3 && !(Boolean) field(list, "mLoading"));
		main.findViewById(R.id.msg_sys).performClick();
		idleUntil(() -> answered("Message/getMyMessageList") == 3);
		more.performClick();
		idleUntil(() -> answered("Message/getMyMessageList") == 4 && !(Boolean) field(list, "mLoading"));
	}

	@Test
	public void replyingIsOfferedOnlyWhileTheGoodIsBeingGiven() {
		askedGood();
		logInApp("13800000021", "secret1");
		ListView messages = openMessages(good);
		// While the good is still being given, its message area takes taps that open the reply
		// dialog.
		assertTrue(messages.getAdapter().getView(1, null, messages).findViewById(R.id.msg_linear).hasOnClickListeners());
		String me = UCUtils.getInstance().getToken();
		int given = publish(me, "台灯", "510100");
		give(me, asker, given);
		// Once a good has been given to the asker, the same area on its page has no click
		// listener.
		messages = openMessages(given);
		assertFalse(messages.getAdapter().getView(1, null, messages).findViewById(R.id.msg_linear).hasOnClickListeners());
	}

	@Test
	public void theSecretaryListsTheNoticesTheServerMadeOnTheGoodsChanges() {
		askedGood();
		// The cancel needs the ask's ID, read here as the first entry of MsgList in the good's
		// detail.
		int ask = api("Good/getGoodDetail", owner, "goodid", String.valueOf(good)).getJSONObject("data").getJSONArray("MsgList").getJSONObject(0).getIntValue("ID");
		api("Good/cancelGetGood", asker, "msgID", String.valueOf(ask), "msg", "不需要了");
		logInApp("13800000021", "secret1");
		GallanorSecretaryActivity secretary = start(GallanorSecretaryActivity.class);
		ListView notices = secretary.findViewById(R.id.gallanorSecreta_listview);
		idleUntil(() -> notices.getAdapter() != null);
		// Newest first: the cancel, then the ask, then the welcome notice.
		String[] expected = { "小美取消了领取「旧书架」：不需要了", "小美想要你的赠品「旧书架」：我想要", "欢迎来到来拿！在这里送出闲置、领取赠品，有事找小秘书。" };
		assertEquals(3, notices.getAdapter().getCount());
		for (int i = 0; i < 3; i++)
			assertEquals(expected[i], text(notices.getAdapter().getView(i, null, notices), R.id.lainsecreta_item_tv_sender_chatcontent));
		// The header's time belongs to the latest notice, made moments ago.
		assertEquals("刚刚", text(secretary, R.id.gallanorSecreta_bt_time));
	}

	@Test
	public void theOtherVersionsOfTheMessagesScreenListLettersMessagesAndNotices() {
		askedGood();
		api("PrivateLetter/sendLetter", asker, "ToUserID", String.valueOf(userId(owner)), "Comment", "你好");
		logInApp("13800000021", "secret1");
		MainActivity main = start(MainActivity.class);
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, new MsgFragment1()).commit();
		idleUntil(() -> main.findViewById(R.id.msg_pull_refresh_list) != null);
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.msg_pull_refresh_list)).getRefreshableView();
		// The letters tab comes first, holding the one letter.
		idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("你好", text(list.getAdapter().getView(0, null, list), R.id.msg_content));
		main.findViewById(R.id.msg_sys).performClick();
		// On the notices tab the secretary's row leads, followed by the asker's message.
		idleUntil(() -> list.getAdapter().getCount() > 1);
		assertEquals("来拿小秘书", text(list.getAdapter().getView(0, null, list), R.id.msg_name));
		assertEquals("我想要", text(list.getAdapter().getView(1, null, list), R.id.msg_content));

		// MsgActivity opens on the messages list, where the ask is row 0 of two.
		MsgActivity other = start(MsgActivity.class);
		ListView messages = ((PullToRefreshListView) other.findViewById(R.id.msg_pull_refresh_list)).getRefreshableView();
		idleUntil(() -> messages.getAdapter().getCount() == 2);
		assertEquals("我想要", text(messages.getAdapter().getView(0, null, messages), R.id.msg_content));
		other.findViewById(R.id.msg_sys).performClick();
		// The notices tab also has two rows, led here by the asker's notice; tapping it opens the
		// good.
		idleUntil(() -> messages.getAdapter().getCount() == 2 && messages.getAdapter().getView(0, null, messages) != null
				&& text(messages.getAdapter().getView(0, null, messages), R.id.msg_content).startsWith("小美想要"));
		messages.performItemClick(null, 0, 0);
		assertEquals(good, awaitStarted(other).getIntExtra("goodid", 0));
	}

	@Test
	public void aLetterRowShowsItsCommentAndKeepsItsOwnAvatarWhenReused() throws Exception {
		List<PrivateLetter> letters = new ArrayList<>();
		// The two avatars differ in width, 30 and 20 px, so the width shown tells which letter's
		// image the row holds.
		for (String[] fields : new String[][] { { "你好", photo("letter-a.png", 30, 30) }, { "书架还在吗", photo("letter-b.png", 20, 20) } }) {
			PrivateLetter letter = new PrivateLetter();
			letter.Comment = fields[0];
			letter.HeadLogo = fields[1];
			letters.add(letter);
		}
		PrivaLetterAdapter adapter = new PrivaLetterAdapter(RuntimeEnvironment.getApplication(), letters);
		View row = adapter.getView(1, null, null);
		assertEquals("书架还在吗", text(row, R.id.receive_comment_tv));
		// A letter with no distance set shows an empty distance field.
		assertEquals("", text(row, R.id.receive_distance_tv));
		ImageView avatar = row.findViewById(R.id.receive_headimg_iv);
		idleUntil(() -> avatar.getDrawable() != null);
		// The row is reused for the first letter, then for the second again before the first's avatar has loaded.
		adapter.getView(0, row, null);
		adapter.getView(1, row, null);
		// Waits until the first letter's image is in the memory cache, under keys that start with
		// its address and @80_, so its late delivery has had a chance to reach the row.
		idleUntil(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(key -> key.startsWith(letters.get(0).HeadLogo + "@80_")));
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		// The row still shows the 20 px avatar of the letter it was last bound to.
		assertEquals(20, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void theOtherMessagesScreenPagesNoticesAndEndsARefreshThatIsRefusedOrDropped() throws Exception {
		owner = account("13800000021", "secret1", "阿强");
		asker = account("13800000022", "secret2", "小美");
		// Eleven goods, each asked for, give eleven ask notices. With the welcome notice that
		// makes 12: a page of 10, then 2.
		for (int i = 1; i <= 11; i++)
			ask(asker, publish(owner, "物品" + i, "510100"), "我想要");
		logInApp("13800000021", "secret1");
		// Opened with type 200, which shows the notices checked below.
		MsgActivity screen = start(MsgActivity.class, new Intent(RuntimeEnvironment.getApplication(), MsgActivity.class).putExtra("type", 200));
		PullToRefreshListView pull = screen.findViewById(R.id.msg_pull_refresh_list);
		ListView notices = pull.getRefreshableView();
		idleUntil(() -> notices.getCount() == 10);
		notices.setSelection(9);
		pull(pull, false);
		assertEquals(12, notices.getCount());
		// The welcome notice is the oldest, so it ends the second page at position 11.
		assertEquals("欢迎来到来拿！在这里送出闲置、领取赠品，有事找小秘书。", text(notices.getAdapter().getView(11, null, notices), R.id.msg_content));

		notices.setSelection(0);
		// A refusal with code 108 shows the toast 服务器忙. A second refusal, with code 0, must also
		// end the refresh and leave the 12 notices in place.
		refuse("Message/getMySysMessage", 108);
		pull(pull, true);
		assertEquals("服务器忙", latestToast());
		refuse("Message/getMySysMessage", 0);
		pull(pull, true);
		assertEquals(12, notices.getCount());
	}

	@Test
	public void whenTheSessionEndedOnAnotherDeviceMessagesAndMyGoodsOpenTheLogin() {
		account("13800000021", "secret1", "阿强");
		logInApp("13800000021", "secret1");
		// Logging the same account in through the api ends the app's session, as a login on
		// another device would.
		api("User/login", null, "Mobile", "13800000021", "Pwd", "secret1");
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.bottom_bar_zengpin).performClick();
		assertEquals(LoginActivity.class.getName(), awaitStarted(main).getComponent().getClassName());
		main.findViewById(R.id.bottom_bar_set).performClick();
		idleUntil(() -> MainScreenTest.shown(main) instanceof MyInfoFragment);
		// The profile tab still opens, but its my-goods entry sends the user to the login.
		main.findViewById(R.id.myinfo_publish).performClick();
		assertEquals(LoginActivity.class.getName(), awaitStarted(main).getComponent().getClassName());
	}
}
