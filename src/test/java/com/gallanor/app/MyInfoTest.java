/*
 * Tests the profile tab and the screens it leads to: its counts, rating and avatar, its lists of
 * published and received goods, and its two lists of ratings. myInfo builds one shared history on
 * the test server, with goods published, given, rated and asked for and an avatar uploaded. It
 * then logs the app in and opens the profile tab, and the fields it fills let the tests compare
 * IDs. Other tests cover the profile while logged out and after the session has ended elsewhere.
 */
package com.gallanor.app;

import static com.gallanor.app.BrowseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gallanor.app.activity.GoodDetailActivity;
import com.gallanor.app.activity.LoginActivity;
import com.gallanor.app.activity.MainActivity;
import com.gallanor.app.activity.PersonHomePageAcitivy;
import com.gallanor.app.activity.SetActivity;
import com.gallanor.app.demain.Good;
import com.gallanor.app.entity.Appraise;
import com.gallanor.app.fragment.AppraiseFragment;
import com.gallanor.app.fragment.GetFragment;
import com.gallanor.app.fragment.MyInfoFragment;
import com.gallanor.app.fragment.PublishFragment;
import com.gallanor.app.utils.UCUtils;
import com.gallanor.pullrefresh.PullToRefreshGridView;
import com.gallanor.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public class MyInfoTest extends AppTestBase {
	/**
	 * Tokens of the profile's owner and of the other user.
	 */
	String me, other;
	/**
	 * published ends as the last of the 11 goods, the one given away; got is the lamp the other
	 * user gave.
	 */
	int published, got;

	/** I published 11 goods and gave the first to 小美, who rated me; she gave me one, which we both rated; I ask for a third. */
	MainActivity myInfo() throws Exception {
		me = account("13800000031", "secret1", "阿强");
		other = account("13800000032", "secret2", "小美");
		for (int i = 1; i <= 11; i++)
			published = publish(me, "物品" + i, "510100");
		give(me, other, published);
		api("Comment/comment", other, "GoodID", String.valueOf(published), "StarNum", "4", "Remark", "很守约");
		got = publish(other, "台灯", "510100");
		give(other, me, got);
		api("Comment/comment", me, "GoodID", String.valueOf(got), "StarNum", "5", "Remark", "谢谢");
		api("Comment/comment", other, "GoodID", String.valueOf(got), "StarNum", "4", "Remark", "很准时");
		ask(me, publish(other, "自行车", "510100"), "我想要");
		// A 40 by 30 PNG is served as me.png and set as the owner's avatar, so the avatar shown
		// can be recognised by its 40 px width.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		server.uploads.put("me.png", png.toByteArray());
		api("User/updateUserMsg", me, "HeadLogo", "http://m.host.example/files/me.png");
		logInApp("13800000031", "secret1");
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.bottom_bar_set).performClick();
		// A name on screen means the profile's answer has been shown.
		idleUntil(() -> MainScreenTest.shown(main) instanceof MyInfoFragment && !text(main, R.id.myinfo_name).isEmpty());
		return main;
	}

	@Test
	public void myInfoShowsMyCountsRatingAndAvatarAndOpensMyPageAndSettings() throws Exception {
		MainActivity main = myInfo();
		assertEquals("阿强", text(main, R.id.myinfo_name));
		// 11 published, 1 received, and 2 ratings about the owner. Both of those ratings are 4
		// stars, which matches the rating of 4 below.
		assertEquals("11", text(main, R.id.myinfo_pulish_count));
		assertEquals("1", text(main, R.id.myinfo_get_count));
		assertEquals("2", text(main, R.id.myinfo_appraise_count));
		assertEquals("1", text(main, R.id.myinfo_credit_integral));
		assertEquals("1", text(main, R.id.myinfo_frozen_integral));
		assertEquals(4f, ((RatingBar) main.findViewById(R.id.myinfo_ratingbar)).getRating(), 0);
		ImageView avatar = main.findViewById(R.id.myinfo_photo);
		// The width checks that the uploaded image is what gets shown.
		idleUntil(() -> avatar.getDrawable() != null && avatar.getDrawable().getIntrinsicWidth() == 40);
		avatar.performClick();
		Intent page = awaitStarted(main);
		assertEquals(PersonHomePageAcitivy.class.getName(), page.getComponent().getClassName());
		// The avatar opens the owner's own page, with the user ID behind the app's token.
		assertEquals(userId(UCUtils.getInstance().getToken()), page.getIntExtra("UserId", 0));
		main.findViewById(R.id.myinfo_set).performClick();
		assertEquals(SetActivity.class.getName(), awaitStarted(main).getComponent().getClassName());
	}

	@Test
	public void myInfoOpensTheLoginOnceAndShowsTheProfileOnceLoggedIn() throws Exception {
		account("13800000031", "secret1", "阿强");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.bottom_bar_set).performClick();
		idleUntil(() -> MainScreenTest.shown(main) instanceof MyInfoFragment);
		// The login screen is started once; the second lookup finds nothing further.
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertNull(nextStarted(main));
		// Back from the login screen, after longer than the 10 s the logged-out profile answer is kept.
		idleUntil(() -> answerKept("User/getOneMessage"));
		logInApp("13800000031", "secret1");
		forgetAnswers();
		// After the login, and with the kept answers dropped, resuming the same screen reloads the
		// profile and shows the name.
		controller.pause().resume();
		idleUntil(() -> "阿强".equals(text(main, R.id.myinfo_name)));
	}

	@Test
	public void myRatingsAndGoodsListsEndTheirLoadWhenTheSessionHasEnded() {
		account("13800000031", "secret1", "阿强");
		logInApp("13800000031", "secret1");
		api("User/login", null, "Mobile", "13800000031", "Pwd", "secret1");
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.bottom_bar_set).performClick();
		idleUntil(() -> MainScreenTest.shown(main) instanceof MyInfoFragment);
		main.findViewById(R.id.myinfo_appraise).performClick();
		// With the session ended elsewhere, each list must still get one answer and end its
		// loading.
		idleUntil(() -> MainScreenTest.shown(main) instanceof AppraiseFragment && answered("Comment/getList") == 1
				&& !loading((PullToRefreshListView) main.findViewById(R.id.appraise_pull_refresh_list)));
		// Popping returns to the profile so that its received-goods entry can be tapped.
		main.getSupportFragmentManager().popBackStackImmediate();
		main.findViewById(R.id.myinfo_get).performClick();
		idleUntil(() -> MainScreenTest.shown(main) instanceof GetFragment && answered("Good/myFreeGetList") == 1
				&& !loading((PullToRefreshGridView) main.findViewById(R.id.pull_refresh_list)));
	}

	static Good good(GridView grid, int position) {
		return (Good) grid.getAdapter().getItem(position);
	}

	@Test
	public void myGoodsListWhatIPublishedPageByPageAndWhatIGotAndOpenOne() throws Exception {
		MainActivity main = myInfo();
		main.findViewById(R.id.myinfo_publish).performClick();
		idleUntil(() -> MainScreenTest.shown(main) instanceof PublishFragment);
		PullToRefreshGridView pull = main.findViewById(R.id.pull_refresh_list);
		GridView grid = pull.getRefreshableView();
		idleUntil(() -> grid.getCount() == 10 && grid.getChildCount() > 0);
		// Newest first: the last published good leads the first page of 10.
		assertEquals(published, good(grid, 0).ID);
		grid.setSelection(9);
		// The pull up needs the last row actually in view, so the test waits for the layout.
		idleUntil(() -> grid.getLastVisiblePosition() == 9);
		pull(pull, false);
		idleUntil(() -> grid.getCount() == 11);
		// The second page adds the first published good, at position 10.
		assertEquals("物品1", good(grid, 10).Name);
		// This tab shows the goods received, here only the lamp.
		main.findViewById(R.id.text_lingqu).performClick();
		idleUntil(() -> grid.getCount() == 1 && grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent detail = awaitStarted(main);
		assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(got, detail.getIntExtra("goodid", 0));

		main.getSupportFragmentManager().popBackStackImmediate();
		main.findViewById(R.id.myinfo_get).performClick();
		idleUntil(() -> MainScreenTest.shown(main) instanceof GetFragment);
		GridView gotGrid = ((PullToRefreshGridView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		idleUntil(() -> gotGrid.getCount() == 1);
		assertEquals("台灯", good(gotGrid, 0).Name);
		// From the received list, the other tab shows the first page of published goods again.
		main.findViewById(R.id.text_fabu).performClick();
		idleUntil(() -> gotGrid.getCount() == 10);
		assertEquals(published, good(gotGrid, 0).ID);
	}

	/** The count that stands beside a ratings tab. */
	static String besideTab(MainActivity main, int tab) {
		// The count sits in the same parent as its tab, as the very next child.
		ViewGroup tabs = (ViewGroup) main.findViewById(tab).getParent();
		return ((TextView) tabs.getChildAt(tabs.indexOfChild(main.findViewById(tab)) + 1)).getText().toString();
	}

	@Test
	public void myRatingsListThoseByMeAndThoseAboutMe() throws Exception {
		MainActivity main = myInfo();
		main.findViewById(R.id.myinfo_appraise).performClick();
		idleUntil(() -> MainScreenTest.shown(main) instanceof AppraiseFragment);
		// 1 rating by the owner and 2 about the owner.
		assertEquals("1", besideTab(main, R.id.appraise_tv_my));
		assertEquals("2", besideTab(main, R.id.appraise_tv_other));
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.appraise_pull_refresh_list)).getRefreshableView();
		idleUntil(() -> list.getCount() == 1);
		assertEquals("谢谢", ((Appraise) list.getItemAtPosition(0)).Remark);
		main.findViewById(R.id.appraise_tv_other).performClick();
		// The about-me tab shows both of the other user's ratings. Waiting on the second remark
		// makes sure this tab's list has replaced the first one.
		idleUntil(() -> list.getCount() == 2 && "很守约".equals(((Appraise) list.getItemAtPosition(1)).Remark));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("很守约", text(row, R.id.appraise_remark));
	}
}
