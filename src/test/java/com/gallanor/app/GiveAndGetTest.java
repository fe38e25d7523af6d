/*
 * Robolectric tests that drive giving and getting a good through the app's screens. Each test sets
 * up accounts, goods, asks and gifts through the base class's server helpers, then clicks views
 * and checks both the screen (button text, toasts, started screens) and the server's answer for
 * each user. The app acts as whichever account `logInApp` last logged in, even on screens opened
 * earlier, so the order of logins and clicks matters. Per-viewer status codes from
 * `Good/getGoodDetail` tie each step to the server.
 */
package com.gallanor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gallanor.app.activity.CanncelGetActivity;
import com.gallanor.app.activity.CanncelGiveActivity;
import com.gallanor.app.activity.EvaluateActivity;
import com.gallanor.app.activity.GoodDetailActivity;
import com.gallanor.app.activity.LoginActivity;
import com.gallanor.app.activity.MainActivity;
import com.gallanor.app.activity.SendGoodActivity;
import com.gallanor.app.activity.SendSuccessActivity;
import com.gallanor.app.activity.ZengPinActivity;
import com.gallanor.app.demain.Good;
import com.gallanor.app.demain.Msg;
import com.gallanor.app.entity.Appraise;
import com.gallanor.app.fragment.AppraiseFragment;
import com.gallanor.app.fragment.MyInfoFragment;
import com.gallanor.app.fragment.ZengPinFragment;
import com.gallanor.app.fragment.ZengPinTypeFragment;
import com.gallanor.app.utils.UCUtils;
import com.gallanor.pullrefresh.PullToRefreshGridView;
import com.gallanor.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

// The detail screen looks its good's place up; a place found keeps its not-found toast out of these tests.
@Config(shadows = PushAndLocationTest.OneAddressGeocoder.class)
public class GiveAndGetTest extends AppTestBase {

	/**
	 * Waits until the private `good` field is set, so later button checks see the loaded good
	 * rather than the layout's default text.
	 */
	private GoodDetailActivity detail(int goodId) {
		GoodDetailActivity detail = start(GoodDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class).putExtra("goodid", goodId));
		idleUntil(() -> field(detail, "good") != null);
		return detail;
	}

	/**
	 * Across these tests this text reads 领取, 取消领取, 赠送, 取消赠送 or 确认并评价, depending on who views the
	 * good and its state.
	 */
	private static String button(GoodDetailActivity detail) {
		return ((Button) detail.findViewById(R.id.get_or_send_btn)).getText().toString();
	}

	/** The text a reason row shows: its first child. */
	private static String label(Activity screen, int row) {
		return ((TextView) ((ViewGroup) screen.findViewById(row)).getChildAt(0)).getText().toString();
	}

	/**
	 * Clearing the toasts first means a later toast check can only match a toast raised by this
	 * click, not one left over from an earlier step.
	 */
	private void click(Activity screen, int id) {
		ShadowToast.reset();
		screen.findViewById(id).performClick();
	}

	/**
	 * Starts the next screen from the very intent that was fired, so its extras reach the new
	 * screen after the target class is checked.
	 */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = awaitStarted(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/**
	 * `DetailStatus` depends on who asks, so the tests call this with each side's token and
	 * compare the results.
	 */
	private JSONObject detailFor(String token, int goodId) {
		return api("Good/getGoodDetail", token, "goodid", String.valueOf(goodId)).getJSONObject("data");
	}

	@Test
	public void anAskKeepsItsTextTheOwnerSeesItAndTheAskerCancelsIt() {
		int id = publish(account("13600000001", "secret1", "老陈"), "电风扇", "510100");
		account("13600000002", "secret2", "小林");
		logInApp("13600000002", "secret2");
		GoodDetailActivity asker = detail(id);
		assertEquals("领取", button(asker));
		((EditText) asker.findViewById(R.id.msg_et)).setText("周末来拿可以吗");
		click(asker, R.id.get_or_send_btn);
		assertEquals("领取成功", latestToast());
		// The button only changes once the server has answered, so the test waits instead of
		// asserting at once.
		idleUntil(() -> button(asker).equals("取消领取"));

		logInApp("13600000001", "secret1");
		GoodDetailActivity owner = detail(id);
		assertEquals("赠送", button(owner));
		// The owner's screen keeps the asks in its `data` field; the single entry must carry the
		// asker's text and name.
		List<Msg> asks = field(owner, "data");
		assertEquals(1, asks.size());
		assertEquals("周末来拿可以吗", asks.get(0).Content);
		assertEquals("小林", asks.get(0).SenderName);

		// The asker's screen opened earlier is reused, and its click runs under the current login,
		// so the asker logs back in first.
		logInApp("13600000002", "secret2");
		click(asker, R.id.get_or_send_btn);
		assertEquals("取消领取成功", latestToast());
		idleUntil(() -> button(asker).equals("领取"));
		// An empty `MsgList` shows the cancel removed the ask on the server, not just on screen.
		assertEquals(0, detailFor(UCUtils.getInstance().getToken(), id).getJSONArray("MsgList").size());
	}

	@Test
	public void theOwnerGivesToTheChosenAskerAndCancellingTheGiftUndoesIt() {
		int id = publish(account("13600000003", "secret3", "老陈"), "电饭煲", "510100");
		String first = account("13600000004", "secret4", "小林"), chosen = account("13600000005", "secret5", "阿芳");
		// Asks are made in this order, and the test expects the list's second row, position 1
		// below, to be 阿芳.
		ask(first, id, "想要");
		ask(chosen, id, "我住附近");
		logInApp("13600000003", "secret3");
		storeSettings();
		GoodDetailActivity detail = detail(id);
		click(detail, R.id.get_or_send_btn);
		SendGoodActivity send = next(detail, SendGoodActivity.class);
		ListView askers = send.findViewById(R.id.send_good_ls);
		assertEquals(2, askers.getAdapter().getCount());
		// Pressing send before choosing anyone must start no screen, which `assertNull` checks.
		click(send, R.id.send_good_btn);
		assertNull(nextStarted(send));
		askers.performItemClick(null, 1, 0);
		click(send, R.id.send_good_btn);
		SendSuccessActivity success = next(send, SendSuccessActivity.class);
		assertTrue(((TextView) success.findViewById(R.id.send_success_tv)).getText().toString().startsWith("您将赠品赠送给\"阿芳\""));
		// The same good reads 6 for the chosen asker and 0 for the one passed over.
		assertEquals(6, detailFor(chosen, id).getIntValue("DetailStatus"));
		assertEquals(0, detailFor(first, id).getIntValue("DetailStatus"));
		assertEquals("电饭煲", api("Good/myFreeGetList", chosen, "userID", "0").getJSONArray("data").getJSONObject(0).getString("Name"));

		// The success screen's look button leads back to the detail of the good just given.
		click(success, R.id.send_success_look_btn);
		GoodDetailActivity given = next(success, GoodDetailActivity.class);
		idleUntil(() -> field(given, "good") != null);
		assertEquals("取消赠送", button(given));
		assertEquals("赠送成功", this.<TextView>field(given, "goodStatusTV").getText().toString());
		click(given, R.id.get_or_send_btn);
		CanncelGiveActivity cancel = next(given, CanncelGiveActivity.class);
		assertEquals("领取者违约", label(cancel, R.id.canncelgive_weiyue_ll));
		// A reason row is chosen first and then confirmed with the cancel button; the chosen
		// asker's newest system message ends with that reason.
		click(cancel, R.id.canncelgive_weiyue_ll);
		click(cancel, R.id.canncel_ib_canncel);
		assertEquals("取消赠送成功", latestToast());
		assertTrue(cancel.isFinishing());
		// After cancelling, the owner sees 2 and the former getter sees 8.
		assertEquals(2, detailFor(UCUtils.getInstance().getToken(), id).getIntValue("DetailStatus"));
		assertEquals(8, detailFor(chosen, id).getIntValue("DetailStatus"));
		assertTrue(api("Message/getMySysMessage", chosen).getJSONArray("data").getJSONObject(0).getString("Content").endsWith("：领取者违约"));
	}

	@Test
	public void theGetterCancelsAGiftWithTheReasonOfItsRow() {
		String ownerToken = account("13600000006", "secret6", "老陈");
		int id = publish(ownerToken, "书桌", "510100");
		String getter = account("13600000007", "secret7", "小林");
		give(ownerToken, getter, id);
		logInApp("13600000007", "secret7");
		storeSettings();
		// These two arrays run in parallel: for example, index 1 means row `LinearLayout04` must
		// show and send 联系不上对方.
		String[] reasons = { "物品与描述不符", "联系不上对方", "其他原因" };
		int[] rows = { R.id.LinearLayout03, R.id.LinearLayout04, R.id.LinearLayout05 };
		for (int i = 0; i < rows.length; i++) {
			// Each round's cancel undoes the gift, so every later round gives the good again, to
			// the token of the app's current session.
			if (i > 0) {
				give(ownerToken, UCUtils.getInstance().getToken(), id);
			}
			GoodDetailActivity detail = detail(id);
			assertEquals("确认并评价", button(detail));
			assertEquals(View.VISIBLE, detail.findViewById(R.id.canncel_get_btn).getVisibility());
			click(detail, R.id.canncel_get_btn);
			CanncelGetActivity cancel = next(detail, CanncelGetActivity.class);
			assertEquals(reasons[i], label(cancel, rows[i]));
			click(cancel, rows[i]);
			click(cancel, R.id.canncel_ib_canncel);
			assertEquals("取消领取成功", latestToast());
			// After each cancel the getter sees 1, and the owner's newest system message ends with
			// a full-width colon and that round's reason.
			assertEquals(1, detailFor(UCUtils.getInstance().getToken(), id).getIntValue("DetailStatus"));
			assertTrue(api("Message/getMySysMessage", ownerToken).getJSONArray("data").getJSONObject(0).getString("Content").endsWith("：" + reasons[i]));
		}
	}

	@Test
	public void eachSideRatesTheGiftAndTheRatingReachesTheRatedUser() throws Exception {
		String ownerToken = account("13600000011", "secret1", "老陈");
		int id = publish(ownerToken, "台灯", "510100");
		String getter = account("13600000012", "secret2", "小林");
		give(ownerToken, getter, id);
		logInApp("13600000012", "secret2");
		// From here the getter's token is the one the app's session holds, and it is used for the
		// later server checks.
		getter = UCUtils.getInstance().getToken();
		GoodDetailActivity detail = detail(id);
		click(detail, R.id.get_or_send_btn);
		EvaluateActivity rate = next(detail, EvaluateActivity.class);
		assertEquals("对赠送者评价", ((TextView) rate.findViewById(R.id.evaluate_tv_type)).getText().toString());
		// Four stars with no text is refused with 请添写描述, read straight from the shadow.
		click(rate, R.id.evaluate_iv_four);
		click(rate, R.id.evaluate_tv_publish);
		assertEquals("请添写描述", ShadowToast.getTextOfLatestToast());
		// The publish waits until `mImages` is set, so the photo goes out with the rating and
		// `fetch` can later return the same bytes.
		byte[] photo = takeAvatar(rate, R.id.evaluate_iv_camera);
		idleUntil(() -> field(rate, "mImages") != null);
		((EditText) rate.findViewById(R.id.evaluate_tv_content)).setText("东西很好，谢谢");
		click(rate, R.id.evaluate_tv_publish);
		assertEquals("评价成功", latestToast());
		assertTrue(rate.isFinishing());

		// The owner reaches the rating through the main screen: the settings tab, then my info's
		// rating entry, then the tab for ratings by others, which should list exactly one.
		logInApp("13600000011", "secret1");
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.bottom_bar_set).performClick();
		idleUntil(() -> MainScreenTest.shown(main) instanceof MyInfoFragment);
		main.findViewById(R.id.myinfo_appraise).performClick();
		idleUntil(() -> MainScreenTest.shown(main) instanceof AppraiseFragment);
		main.findViewById(R.id.appraise_tv_other).performClick();
		ListView ratings = ((PullToRefreshListView) main.findViewById(R.id.appraise_pull_refresh_list)).getRefreshableView();
		idleUntil(() -> ratings.getAdapter().getCount() == 1);
		Appraise rating = (Appraise) ratings.getAdapter().getItem(0);
		assertEquals(4, rating.StarNum);
		assertEquals("东西很好，谢谢", rating.Remark);
		assertArrayEquals(photo, fetch(rating.Images));

		// The owner rates back with five stars; afterwards the owner sees 5, the getter sees 7,
		// and the first comment in the getter's list shows 5 stars.
		GoodDetailActivity owner = detail(id);
		click(owner, R.id.get_or_send_btn);
		EvaluateActivity rateBack = next(owner, EvaluateActivity.class);
		assertEquals("对领取者评价", ((TextView) rateBack.findViewById(R.id.evaluate_tv_type)).getText().toString());
		click(rateBack, R.id.evaluate_iv_five);
		((EditText) rateBack.findViewById(R.id.evaluate_tv_content)).setText("守时");
		click(rateBack, R.id.evaluate_tv_publish);
		assertEquals("评价成功", latestToast());
		assertEquals(5, detailFor(UCUtils.getInstance().getToken(), id).getIntValue("DetailStatus"));
		assertEquals(7, detailFor(getter, id).getIntValue("DetailStatus"));
		assertEquals(5, api("Comment/getList", getter, "UserID", "0", "Type", "2").getJSONArray("data").getJSONObject(0).getIntValue("StarNum"));
	}

	@Test
	public void theDetailButtonRefusesWhatCannotBeDone() {
		int id = publish(account("13600000013", "secret3", "老陈"), "椅子", "510100");
		// No one is logged in yet, so the click shows the login toast and opens `LoginActivity`.
		GoodDetailActivity guest = detail(id);
		click(guest, R.id.get_or_send_btn);
		assertEquals("亲~ 登录后才能领取哦", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), awaitStarted(guest).getComponent().getClassName());

		logInApp("13600000013", "secret3");
		GoodDetailActivity owner = detail(id);
		click(owner, R.id.get_or_send_btn);
		// The owner has no askers yet, so giving is refused with a toast.
		assertEquals("还没有领取者，找一个领取者吧", ShadowToast.getTextOfLatestToast());

		account("13600000014", "secret4", "小林");
		logInApp("13600000014", "secret4");
		GoodDetailActivity asker = detail(id);
		// The ask is made on the server after the screen has loaded, so the click meets an
		// existing ask and is refused.
		ask(UCUtils.getInstance().getToken(), id, "想要");
		click(asker, R.id.get_or_send_btn);
		assertEquals("你已经领取过了", latestToast());
	}

	@Test
	public void theGiftGridEndsItsRefreshWhenTheLoadFailsOrTheSessionHasEnded() throws Exception {
		account("13600000009", "secret9", "小周");
		logInApp("13600000009", "secret9");
		MainActivity main = start(MainActivity.class);
		main.replaceFragment(R.id.main_frame, new ZengPinFragment());
		// Waits for the first `Good/myGoodList` answer and for loading to stop, so the offline
		// pull below starts from a quiet grid.
		idleUntil(() -> MainScreenTest.shown(main) instanceof ZengPinFragment && answered("Good/myGoodList") == 1);
		PullToRefreshGridView pull = main.findViewById(R.id.pull_refresh_list);
		idleUntil(() -> !loading(pull));
		// The pull runs while offline; the test expects it to stop loading despite the failed load
		// before the network comes back.
		online(false);
		pull(pull, true);
		online(true);
		// A fresh login for the same account, made outside the app, comes just before the 领取 tab
		// load; the test then expects that load to end and `LoginActivity` to start.
		api("User/login", null, "Mobile", "13600000009", "Pwd", "secret9");
		main.findViewById(R.id.text_lingqu).performClick();
		idleUntil(() -> answered("Good/myFreeGetList") == 1 && !loading(pull));
		assertEquals(LoginActivity.class.getName(), awaitStarted(main).getComponent().getClassName());
	}

	@Test
	public void theOtherVersionGoodScreensOpenAndListOwnGoods() {
		String token = account("13600000009", "secret9", "小周");
		publish(token, "电饭煲", "510100");
		logInApp("13600000009", "secret9");
		ZengPinActivity zengPin = start(ZengPinActivity.class, new Intent(RuntimeEnvironment.getApplication(), ZengPinActivity.class));
		GridView grid = ((PullToRefreshGridView) zengPin.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Without an extra, this screen's grid lists the account's own goods: here the single good
		// just published.
		idleUntil(() -> grid.getAdapter().getCount() == 1);
		assertEquals("电饭煲", ((Good) grid.getAdapter().getItem(0)).Name);
		// With the `ZengPin` extra set to 200, the 领取 tab must read 我领取的.
		ZengPinActivity got = start(ZengPinActivity.class, new Intent(RuntimeEnvironment.getApplication(), ZengPinActivity.class).putExtra("ZengPin", 200));
		assertEquals("我领取的", ((TextView) got.findViewById(R.id.text_lingqu)).getText().toString());

		MainActivity main = start(MainActivity.class);
		main.replaceFragment(R.id.main_frame, new ZengPinFragment());
		idleUntil(() -> MainScreenTest.shown(main) instanceof ZengPinFragment && MainScreenTest.findGrid(main).getAdapter().getCount() == 1);
		// The category fragment replaces the grid in the same frame; its header title is checked.
		main.replaceFragment(R.id.main_frame, new ZengPinTypeFragment());
		idleUntil(() -> MainScreenTest.shown(main) instanceof ZengPinTypeFragment);
		assertEquals("赠品类别", ((TextView) main.findViewById(R.id.head_title_tv)).getText().toString());
	}
}
