/*
 * Robolectric tests for browsing goods and people. They cover a good's detail with its photos,
 * messages and map marker, a person's page with their goods and paged ratings, reports on goods
 * and users, private letters, dialogs that must survive a rotation, and a goods grid that pages
 * and ends a failed refresh. Each test builds its accounts, goods, asks and ratings through the
 * server's API, logs the app in when needed, starts a screen and waits with idleUntil for answers
 * that arrive on other threads. refuse and online(false) make chosen calls fail, so the tests can
 * check that toasts appear and loads end.
 */
package com.gallanor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.gallanor.app.activity.CategoryActivity;
import com.gallanor.app.activity.GoodDetailActivity;
import com.gallanor.app.activity.LetterActivity;
import com.gallanor.app.activity.MainActivity;
import com.gallanor.app.activity.PersonHomePageAcitivy;
import com.gallanor.app.activity.ReportActivity;
import com.gallanor.app.activity.ReportThingActivity;
import com.gallanor.app.activity.ShowBigImageActivity;
import com.gallanor.app.demain.Good;
import com.gallanor.app.fragment.IssureFragment;
import com.gallanor.app.utils.Constant;
import com.gallanor.app.utils.UCUtils;
import com.gallanor.app.view.HorizontalListView;
import com.gallanor.pullrefresh.PullToRefreshGridView;
import com.gallanor.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BrowseTest extends AppTestBase {

	/**
	 * Text of a TextView found under any view, such as a list row built by an adapter.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Opens a good's detail and returns once its name is filled in, meaning the detail answer has
	 * arrived.
	 */
	GoodDetailActivity openDetail(int goodId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class).putExtra("goodid", goodId);
		GoodDetailActivity detail = start(GoodDetailActivity.class, intent);
		ListView messages = ((PullToRefreshListView) detail.findViewById(R.id.msg_lv)).getRefreshableView();
		idleUntil(() -> !text(detail, R.id.good_name_tv).isEmpty());
		return detail;
	}

	@Test
	@Config(shadows = PushAndLocationTest.OneAddressGeocoder.class)
	public void goodDetailShowsTheGoodItsPhotosMessagesAndPlace() throws Exception {
		String owner = account("13800000011", "secret1", "阿强");
		String asker = account("13800000012", "secret2", "小美");
		account("13800000013", "secret3", "老王");
		// Two PNGs of different sizes, 40x30 and 20x50, joined by a comma into the good's image
		// list; the widths later tell the two photos apart.
		String images = photo("p1.png", 40, 30) + "," + photo("p2.png", 20, 50);
		// The extra name-value pairs replace publish's defaults for images, position and pick-up
		// way.
		int id = publish(owner, "旧书架", "510100", "ImageList", images, "GetLat", "30.01", "GetLon", "104.0", "GetTypeName", "约定地点");
		ask(asker, id, "我想要");
		logInApp("13800000013", "secret3");
		// The viewer stands at 30, 104 and the good at 30.01, 104.0: 0.01 degree of latitude is
		// about 1.11 km, the distance checked below.
		AppContex.HeaderArg.Lat = 30;
		AppContex.HeaderArg.Lon = 104;

		GoodDetailActivity detail = openDetail(id);
		ListView messages = ((PullToRefreshListView) detail.findViewById(R.id.msg_lv)).getRefreshableView();
		// One ask gives two rows, and the ask itself is the row at position 1.
		assertEquals(2, messages.getAdapter().getCount());
		assertEquals("旧书架", text(detail, R.id.good_name_tv));
		assertEquals("阿强", text(detail, R.id.user_name_tv));
		assertEquals("天府广场", text(detail, R.id.good_getaddress_tv));
		assertEquals("1.11km", text(detail, R.id.good_location_tv));
		assertEquals("旧书架，九成新", text(detail, R.id.good_description_tv));
		assertEquals("约定地点", text(detail, R.id.good_gettype_tv));
		View ask = messages.getAdapter().getView(1, null, messages);
		assertEquals("我想要", text(ask, R.id.get_msg_tv));
		assertEquals("小美", text(ask, R.id.get_name_tv));
		// A logged-in viewer who is not the asker gets a click listener on the message row; logged
		// out, the same row has none.
		assertTrue(ask.findViewById(R.id.msg_linear).hasOnClickListeners());

		BaiduMap map = ((MapView) detail.findViewById(R.id.bmapView)).getMap();
		// The marker is placed after the place is looked up, so the test waits for exactly one.
		idleUntil(() -> map.getMarkers().size() == 1);
		LatLng place = map.getMarkers().get(0).getPosition();
		assertEquals(30.01, place.latitude, 1e-9);
		assertEquals(104.0, place.longitude, 1e-9);

		ViewPager pager = detail.findViewById(R.id.good_logo_vp);
		assertEquals(2, pager.getAdapter().getCount());
		// The second photo must be loaded before its page is shown and clicked.
		idleUntil(() -> Constant.zoomlist.get(1).getDrawable() != null);
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		Map<Integer, Intent> opened = new HashMap<>();
		// Each page child is clicked and its intent is stored under its position extra, because
		// the child order need not match the page order.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			Intent big = awaitStarted(detail);
			opened.put(big.getIntExtra("position", -1), big);
		}
		ShowBigImageActivity big = start(ShowBigImageActivity.class, opened.get(1));
		ViewPager bigPager = big.findViewById(R.id.showbigimage_vp);
		assertEquals(1, bigPager.getCurrentItem());
		assertEquals(2, bigPager.getAdapter().getCount());
		// The zoomable view at index 1 of Constant.zoomlist now sits inside the big pager, so the
		// two screens share those views. Its width of 20 shows it holds the second photo.
		assertEquals(bigPager, Constant.zoomlist.get(1).getParent());
		assertEquals(20, Constant.zoomlist.get(1).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void theDetailsRefreshEndsWhenTheGoodIsRefusedOrTheConnectionDrops() throws Exception {
		int id = publish(account("13800000011", "secret1", "阿强"), "旧书架", "510100");
		// Code 44 makes the detail call answer with a refusal whose message, "服务器忙", the screen
		// shows as a toast.
		refuse("Good/getGoodDetail", 44);
		GoodDetailActivity detail = start(GoodDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class).putExtra("goodid", id));
		PullToRefreshListView refresh = detail.findViewById(R.id.msg_lv);
		assertEquals("服务器忙", latestToast());
		// The refused load must not leave the list in its refreshing state.
		assertFalse(loading(refresh));
		refuse("Good/getGoodDetail", 0);
		// With the connection dropped, pull itself fails if the drag starts no load or if the
		// failed refresh has not ended within idleUntil's 10 s.
		pull(refresh, true);
	}

	@Test
	public void aLoggedOutViewerSeesTheMessagesWithoutReplyAndIsToldWhenThePlaceIsNotFound() {
		String owner = account("13800000011", "secret1", "阿强");
		String asker = account("13800000012", "secret2", "小美");
		int id = publish(owner, "旧书架", "510100");
		ask(asker, id, "我想要");
		GoodDetailActivity detail = openDetail(id);
		ListView messages = ((PullToRefreshListView) detail.findViewById(R.id.msg_lv)).getRefreshableView();
		assertEquals(2, messages.getAdapter().getCount());
		View ask = messages.getAdapter().getView(1, null, messages);
		assertEquals("我想要", text(ask, R.id.get_msg_tv));
		// Logged out, the message row has no click listener, so no reply can be started.
		assertFalse(ask.findViewById(R.id.msg_linear).hasOnClickListeners());
		// Without the single-address geocoder shadow the place lookup finds nothing, which the
		// screen reports by toast while the map stays without markers.
		assertEquals("抱歉，未能找到结果", latestToast());
		assertTrue(((MapView) detail.findViewById(R.id.bmapView)).getMap().getMarkers().isEmpty());
	}

	@Test
	public void theOwnerCopiesTheNumberOfTheOneTheGoodWentTo() {
		String owner = account("13800000011", "secret1", "阿强");
		String asker = account("13800000012", "secret2", "小美");
		int id = publish(owner, "旧书架", "510100");
		// After the good is given, the owner's message row shows the receiver's mobile number.
		give(owner, asker, id);
		logInApp("13800000011", "secret1");
		GoodDetailActivity detail = openDetail(id);
		ListView messages = ((PullToRefreshListView) detail.findViewById(R.id.msg_lv)).getRefreshableView();
		assertEquals(2, messages.getAdapter().getCount());
		View ask = messages.getAdapter().getView(1, null, messages);
		assertEquals("13800000012", text(ask, R.id.get_mobile_tv));
		ask.findViewById(R.id.get_linkmode_ll).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The call-or-copy dialog is a fragment added after the looper idles. Its copy choice puts
		// the number on the clipboard.
		DialogFragment callOrClip = (DialogFragment) detail.getFragmentManager().findFragmentByTag("callOrClip");
		callOrClip.getDialog().findViewById(R.id.call_or_clip_clip_tv).performClick();
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("13800000012", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	PersonHomePageAcitivy openPerson(int userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonHomePageAcitivy.class).putExtra("UserId", userId);
		PersonHomePageAcitivy page = start(PersonHomePageAcitivy.class, intent);
		// A person's page counts as loaded once the name is filled in.
		idleUntil(() -> !text(page, R.id.personhome_tv_name).isEmpty());
		return page;
	}

	@Test
	public void aPersonsPageShowsTheProfileGoodsAndRatingsWithTheirPhotos() throws Exception {
		String owner = account("13800000011", "secret1", "阿强");
		String getter = account("13800000012", "secret2", "小美");
		account("13800000013", "secret3", "老王");
		int given = publish(owner, "旧书架", "510100");
		publish(owner, "台灯", "510100");
		give(owner, getter, given);
		String images = photo("r1.png", 40, 30) + "," + photo("r2.png", 20, 50);
		// Only the one who got the good rates it, here with 4 stars, a remark and two photos.
		api("Comment/comment", getter, "GoodID", String.valueOf(given), "StarNum", "4", "Remark", "很守约", "Images", images);
		logInApp("13800000013", "secret3");

		PersonHomePageAcitivy page = openPerson(userId(owner));
		assertEquals("阿强", text(page, R.id.personhome_tv_name));
		// 2 matches the owner's two published goods, 1 the single rating, and the bar shows its 4
		// stars.
		assertEquals("2", text(page, R.id.personhome_tv_distancenum));
		assertEquals("1", text(page, R.id.personhome_tv_appraisenum));
		assertEquals(4f, ((RatingBar) page.findViewById(R.id.personhome_ratingbar)).getRating(), 0);
		GridView goods = ((PullToRefreshGridView) page.findViewById(R.id.person_pull_refresh_list)).getRefreshableView();
		// The goods grid loads apart from the profile, so it is awaited separately. The newest
		// good comes first.
		idleUntil(() -> goods.getCount() == 2);
		assertEquals("台灯", ((Good) goods.getItemAtPosition(0)).Name);

		page.findViewById(R.id.personhome_rl_appraise).performClick();
		ListView ratings = ((PullToRefreshListView) page.findViewById(R.id.person_pull_refresh_lv)).getRefreshableView();
		// Tapping the rating tab fills the second pull list with the ratings.
		idleUntil(() -> ratings.getCount() == 1);
		assertEquals(View.VISIBLE, ratings.getVisibility());
		View rating = ratings.getAdapter().getView(0, null, ratings);
		assertEquals("很守约", text(rating, R.id.appraise_remark));
		ListAdapter photos = ((HorizontalListView) rating.findViewById(R.id.appraise_logo_lv)).getAdapter();
		assertEquals(2, photos.getCount());
		// Tapping a rating's second photo opens the big-image screen at position 1.
		photos.getView(1, null, null).findViewById(R.id.item_logo_iv).performClick();
		Intent big = awaitStarted(page);
		assertEquals(ShowBigImageActivity.class.getName(), big.getComponent().getClassName());
		assertEquals(1, big.getIntExtra("position", -1));
		idleUntil(() -> Constant.zoomlist.get(1).getDrawable() != null);
		assertEquals(20, Constant.zoomlist.get(1).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void ratingsAboutAPersonRefreshAndPageByPullingAndTheAvatarWaitsForTheProfile() throws Exception {
		String owner = account("13800000011", "secret1", "阿强");
		String getter = account("13800000012", "secret2", "小美");
		// Eleven rated goods are one more than the ten rows the first page shows.
		for (int i = 1; i <= 11; i++) {
			int given = publish(owner, "物品" + i, "510100");
			give(owner, getter, given);
			api("Comment/comment", getter, "GoodID", String.valueOf(given), "StarNum", "4", "Remark", "好" + i);
		}
		PersonHomePageAcitivy page = openPerson(userId(owner));
		page.findViewById(R.id.personhome_rl_appraise).performClick();
		PullToRefreshListView pull = page.findViewById(R.id.person_pull_refresh_lv);
		ListView ratings = pull.getRefreshableView();
		idleUntil(() -> ratings.getCount() == 10);
		// Selecting row 9 brings the last row into view, which the pull-up needs to claim the
		// drag.
		ratings.setSelection(9);
		pull(pull, false);
		// The load-more appends the eleventh rating.
		assertEquals(11, ratings.getCount());
		ratings.setSelection(0);
		pull(pull, true);
		// Back at the top, a refresh replaces the list with the first page of ten.
		assertEquals(10, ratings.getCount());

		int getterId = userId(getter);
		// The profile call is refused before the page opens, so the profile never loads.
		refuse("User/getOneMessage", 44);
		PersonHomePageAcitivy unknown = start(PersonHomePageAcitivy.class, new Intent(RuntimeEnvironment.getApplication(), PersonHomePageAcitivy.class).putExtra("UserId", getterId));
		unknown.findViewById(R.id.personhome_iv_logo).performClick();
		assertEquals("信息未加载全请稍等！", latestToast());
		// The avatar tap only shows a toast and starts no screen while the profile is missing.
		assertNull(nextStarted(unknown));
	}

	@Test
	public void onTheirOwnPageAUserCanNeitherWriteToNorReportThemselves() {
		int me = userId(account("13800000011", "secret1", "阿强"));
		logInApp("13800000011", "secret1");
		PersonHomePageAcitivy page = openPerson(me);
		page.findViewById(R.id.personhome_rl_letter).performClick();
		assertEquals("不能跟自己私信", latestToast());
		page.findViewById(R.id.personhome_rl_report).performClick();
		assertEquals("不能举报自己", latestToast());
		// Neither refusal starts a screen.
		assertNull(nextStarted(page));
	}

	@Test
	@Config(shadows = PushAndLocationTest.OneAddressGeocoder.class)
	public void reportingAGoodSendsTheChosenReasonWhichTheServerKeeps() {
		String owner = account("13800000011", "secret1", "阿强");
		account("13800000013", "secret3", "老王");
		int id = publish(owner, "旧书架", "510100");
		logInApp("13800000013", "secret3");
		GoodDetailActivity detail = openDetail(id);
		View more = detail.findViewById(R.id.good_describe_bottom_dialog_iv);
		idleUntil(() -> more.getVisibility() == View.VISIBLE);
		more.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment menu = (DialogFragment) detail.getFragmentManager().findFragmentByTag("bottomdialog");
		// This menu item opens the report screen for a viewer, while for the owner it deletes the
		// good (see the rotation test).
		menu.getDialog().findViewById(R.id.good_detail_delect_tv).performClick();
		Intent report = awaitStarted(detail);
		assertEquals(ReportThingActivity.class.getName(), report.getComponent().getClassName());

		// The reasons come with the settings that the main screen loads; without them the screen closes.
		assertTrue(start(ReportThingActivity.class, report).isFinishing());
		assertTrue(ShadowToast.showedToast("请检查....."));
		storeSettings();

		ReportThingActivity reporting = start(ReportThingActivity.class, report);
		assertEquals("旧书架", text(reporting, R.id.report_name));
		reporting.findViewById(R.id.report_wuli_ll).performClick();
		// Clearing the toasts makes latestToast wait for the report's own toast.
		ShadowToast.reset();
		reporting.findViewById(R.id.report_bt_report).performClick();
		assertEquals("举报成功", latestToast());
		assertTrue(reporting.isFinishing());
		Map<String, Object> kept = server.reports.get(0);
		assertEquals(id, kept.get("UOrGID"));
		// A report on a good is sent as type 2, and one on a user as type 1 (checked in the next
		// test). The comment is the reason of the row clicked.
		assertEquals(2, kept.get("Type"));
		assertEquals("物品与描述不符", kept.get("Comment"));
	}

	@Test
	public void reportingAUserSendsTheReasonAndALoggedOutReportIsRefused() {
		int other = userId(account("13800000011", "secret1", "阿强"));
		account("13800000013", "secret3", "老王");
		PersonHomePageAcitivy page = openPerson(other);
		page.findViewById(R.id.personhome_rl_report).performClick();
		Intent report = awaitStarted(page);
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		storeSettings();

		// Logged out, the report is refused by toast, the screen stays open and the server keeps
		// no report.
		ReportActivity refused = start(ReportActivity.class, report);
		assertEquals("阿强", text(refused, R.id.report_name));
		refused.findViewById(R.id.report_bt_report).performClick();
		assertEquals("请先登录", latestToast());
		assertFalse(refused.isFinishing());
		assertTrue(server.reports.isEmpty());

		logInApp("13800000013", "secret3");
		ShadowToast.reset();
		ReportActivity reporting = start(ReportActivity.class, report);
		reporting.findViewById(R.id.linearLayout3).performClick();
		reporting.findViewById(R.id.report_bt_report).performClick();
		assertEquals("举报成功", latestToast());
		Map<String, Object> kept = server.reports.get(0);
		assertEquals(other, kept.get("UOrGID"));
		assertEquals(1, kept.get("Type"));
		assertEquals("没有按约赠送/领取物品", kept.get("Comment"));
	}

	@Test
	public void lettersBetweenTwoUsersLoadAndASentOneIsSeenByBoth() {
		String other = account("13800000011", "secret1", "阿强");
		int otherId = userId(other);
		String me = account("13800000013", "secret3", "老王");
		int myId = userId(me);
		// The other user writes first, so the list opens with one letter, shown in the sender's
		// layout with the user's own layout hidden.
		api("PrivateLetter/sendLetter", other, "ToUserID", String.valueOf(myId), "Comment", "书架还要吗");
		logInApp("13800000013", "secret3");
		PersonHomePageAcitivy page = openPerson(otherId);
		page.findViewById(R.id.personhome_rl_letter).performClick();
		Intent open = awaitStarted(page);
		assertEquals(LetterActivity.class.getName(), open.getComponent().getClassName());

		LetterActivity letters = start(LetterActivity.class, open);
		assertEquals("阿强", text(letters, R.id.letter_tv_name));
		ListView list = letters.findViewById(R.id.letter_listview);
		idleUntil(() -> list.getAdapter() != null && list.getCount() == 1);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("书架还要吗", text(first, R.id.letter_item_tv_sender_chatcontent));
		assertEquals(View.GONE, first.findViewById(R.id.letter_my_rl).getVisibility());

		// With the input still empty, sending is refused by toast.
		letters.findViewById(R.id.letter_btn_send).performClick();
		assertEquals("发送内容不能为空", latestToast());
		((EditText) letters.findViewById(R.id.letter_et_sendmessage)).setText("要的，明天来拿");
		ShadowToast.reset();
		letters.findViewById(R.id.letter_btn_send).performClick();
		assertEquals("提交成功", latestToast());
		assertEquals(2, list.getCount());
		// The sent letter is appended at index 1 in the user's own layout.
		assertEquals("要的，明天来拿", text(list.getAdapter().getView(1, null, list), R.id.letter_item_tv_user_chatcontent));

		logInApp("13800000011", "secret1");
		// Opened from the other side, with the first user's id as AtUserId, both letters show, and
		// the new one is in the sender's layout there.
		LetterActivity theirs = start(LetterActivity.class, new Intent(RuntimeEnvironment.getApplication(), LetterActivity.class).putExtra("AtUserId", myId));
		ListView theirList = theirs.findViewById(R.id.letter_listview);
		idleUntil(() -> theirList.getAdapter() != null && theirList.getCount() == 2);
		assertEquals("要的，明天来拿", text(theirList.getAdapter().getView(1, null, theirList), R.id.letter_item_tv_sender_chatcontent));
	}

	/** Opens a good's page, on which a dialog is then shown and the screen rotated. */
	ActivityController<GoodDetailActivity> detailScreen(int goodId) {
		// Returns the controller rather than the activity, so that rotated can recreate the
		// screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class).putExtra("goodid", goodId);
		ActivityController<GoodDetailActivity> screen = Robolectric.buildActivity(GoodDetailActivity.class, intent).setup();
		idleUntil(() -> !text(screen.get(), R.id.good_name_tv).isEmpty());
		return screen;
	}

	/** The dialog a rotated screen shows again under the tag. */
	static Dialog rotated(ActivityController<GoodDetailActivity> screen, String tag) {
		// Idling before recreate lets the dialog fragment be added; idling after lets the restored
		// one show again in the new activity, where it is then looked up.
		shadowOf(Looper.getMainLooper()).idle();
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		return ((DialogFragment) screen.get().getFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	@Test
	@Config(shadows = PushAndLocationTest.OneAddressGeocoder.class)
	public void theDetailScreensDialogsComeBackAfterARotationWithWhatTheyHeld() {
		String owner = account("13800000011", "secret1", "阿强");
		String asker = account("13800000012", "secret2", "小美");
		int given = publish(owner, "台灯", "510100");
		give(owner, asker, given);
		int id = publish(owner, "旧书架", "510100");
		ask(asker, id, "我想要");
		logInApp("13800000011", "secret1");
		ActivityController<GoodDetailActivity> screen = detailScreen(given);
		ListView messages = ((PullToRefreshListView) screen.get().findViewById(R.id.msg_lv)).getRefreshableView();
		messages.getAdapter().getView(1, null, messages).findViewById(R.id.get_linkmode_ll).performClick();
		// Copying after the rotation still gives the receiver's number, so the restored dialog
		// kept it.
		rotated(screen, "callOrClip").findViewById(R.id.call_or_clip_clip_tv).performClick();
		ClipboardManager clipboard = (ClipboardManager) screen.get().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("13800000012", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		screen = detailScreen(id);
		messages = ((PullToRefreshListView) screen.get().findViewById(R.id.msg_lv)).getRefreshableView();
		// The owner tapping an ask opens the reply dialog under the "bottomdialog" tag.
		messages.getAdapter().getView(1, null, messages).findViewById(R.id.msg_linear).performClick();
		Dialog reply = rotated(screen, "bottomdialog");
		((EditText) reply.findViewById(R.id.msgreply_et_sendmessage)).setText("明天来拿");
		reply.findViewById(R.id.msgreply_btn_send).performClick();
		ListView shown = ((PullToRefreshListView) screen.get().findViewById(R.id.msg_lv)).getRefreshableView();
		idleUntil(() -> shown.getAdapter().getCount() == 3);
		// The reply is appended as a third row, prefixed with "回复 " and the asker's nickname.
		assertEquals("回复 小美:明天来拿", text(shown.getAdapter().getView(2, null, shown), R.id.get_msg_tv));

		screen.get().findViewById(R.id.good_describe_bottom_dialog_iv).performClick();
		Dialog edit = rotated(screen, "bottomdialog");
		ShadowToast.reset();
		edit.findViewById(R.id.good_detail_delect_tv).performClick();
		assertEquals("删除成功", latestToast());
		// Deleting leaves one of the owner's two goods on the server.
		assertEquals(1, api("Good/myGoodList", UCUtils.getInstance().getToken(), "userID", "0").getJSONArray("data").size());
	}

	@Test
	public void theOtherVersionsGoodsListPagesOnWithoutRepeatsAndEndsAFailedRefresh() throws Exception {
		String token = account("13800000011", "secret1", "阿强");
		for (int i = 1; i <= 11; i++)
			publish(token, "物品" + i, "510100");
		logInApp("13800000011", "secret1");
		MainActivity main = start(MainActivity.class);
		main.replaceFragment(R.id.main_frame, new IssureFragment());
		// Eleven goods give a first page of ten once the fragment is swapped in.
		idleUntil(() -> MainScreenTest.shown(main) instanceof IssureFragment && MainScreenTest.findGrid(main).getCount() == 10);
		PullToRefreshGridView pull = main.findViewById(R.id.pull_refresh_list);
		GridView grid = pull.getRefreshableView();
		grid.setSelection(9);
		// A scroll coming to rest at the bottom can start a load-more by itself, and no drag is
		// claimed while a load runs, so the test waits for the grid to settle first.
		idleUntil(() -> grid.getLastVisiblePosition() == 9 && !loading(pull));
		pull(pull, false);
		Set<String> names = new HashSet<>();
		for (int i = 0; i < grid.getCount(); i++)
			names.add(((Good) grid.getItemAtPosition(i)).Name);
		assertEquals(11, grid.getCount());
		// Eleven distinct names over eleven items show the second page repeats nothing from the
		// first.
		assertEquals(11, names.size());
		grid.setSelection(0);
		online(false);
		// With the cached answers forgotten, the refresh's GET has to reach the network and fails.
		// pull returns only once the failed refresh has ended.
		forgetAnswers();
		pull(pull, true);
	}

	@Test
	public void aLetterSentWhenTheEarlierOnesCouldNotBeLoadedIsShown() throws Exception {
		int other = userId(account("13800000011", "secret1", "阿强"));
		account("13800000013", "secret3", "老王");
		logInApp("13800000013", "secret3");
		// The earlier letters are refused, so the screen opens with a toast and an empty list.
		refuse("PrivateLetter/getRecordList", 44);
		LetterActivity letters = start(LetterActivity.class, new Intent(RuntimeEnvironment.getApplication(), LetterActivity.class).putExtra("AtUserId", other));
		assertEquals("服务器忙", latestToast());
		((EditText) letters.findViewById(R.id.letter_et_sendmessage)).setText("书架还要吗");
		ShadowToast.reset();
		letters.findViewById(R.id.letter_btn_send).performClick();
		assertEquals("提交成功", latestToast());
		ListView list = letters.findViewById(R.id.letter_listview);
		// The sent letter is still added, leaving exactly one row.
		assertEquals(1, list.getCount());
	}

	@Test
	public void theOtherVersionsGoodsListAndCategoryScreenOpen() {
		String token = account("13800000011", "secret1", "阿强");
		publish(token, "旧书架", "510100");
		logInApp("13800000011", "secret1");
		MainActivity main = start(MainActivity.class);
		main.replaceFragment(R.id.main_frame, new IssureFragment());
		idleUntil(() -> MainScreenTest.shown(main) instanceof IssureFragment && MainScreenTest.findGrid(main).getCount() == 1);
		assertEquals("发布赠品", text(main, R.id.head_title_tv));
		CategoryActivity category = start(CategoryActivity.class);
		assertEquals(View.VISIBLE, category.findViewById(R.id.book_category_tv).getVisibility());
	}
}
