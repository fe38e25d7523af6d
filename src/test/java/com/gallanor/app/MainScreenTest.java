/*
 * Checks the main screen's tabs and its find grid against the test server, after publishing goods
 * and storing a city code and name that pick what the grid shows. Pulls on the grid page it or
 * reload it. The static helpers reach the grid inside its pull-to-refresh wrapper, the fragment in
 * the main frame and a good by position, and other test classes reuse them. Further tests cover
 * the login gates on publishing and messages, choosing a city from the city list, and the settings
 * and update notice handled at start-up.
 */
package com.gallanor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import com.gallanor.app.activity.CityList;
import com.gallanor.app.activity.GoodDetailActivity;
import com.gallanor.app.activity.LoginActivity;
import com.gallanor.app.activity.MainActivity;
import com.gallanor.app.dao.DBSQLiteOpenHelper;
import com.gallanor.app.dao.SysResouresDaoImpl;
import com.gallanor.app.demain.Good;
import com.gallanor.app.fragment.MsgFragment;
import com.gallanor.app.fragment.MyInfoFragment;
import com.gallanor.app.utils.SPUtils;
import com.gallanor.app.view.MyLetterListView;
import com.gallanor.pullrefresh.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

public class MainScreenTest extends AppTestBase {

	static GridView findGrid(MainActivity main) {
		return ((PullToRefreshGridView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
	}

	static Good good(GridView grid, int position) {
		return (Good) grid.getAdapter().getItem(position);
	}

	@Test
	public void findListsPagesAndSortsTheGoodsOfTheStoredCityAndOpensOne() {
		String token = account("13800000003", "secret3", "阿强");
		// Eleven plain goods plus the lamp make 12 in city 510100, so a first page of 10 leaves 2
		// for the next; the bicycle in 110100 must never appear.
		for (int i = 1; i <= 11; i++)
			publish(token, "物品" + i, "510100");
		int near = publish(token, "台灯", "510100", "GetTypeID", "2", "GetLat", "0.01", "GetLon", "0.01", "GetAddress", "春熙路");
		publish(token, "自行车", "110100");
		// With the device at 0,0, the lamp at 0.01,0.01 is the nearest good, and the test expects
		// it at position 0.
		AppContex.HeaderArg.Lat = AppContex.HeaderArg.Lon = 0;
		SPUtils.put("CITY_CODE", "510100");
		SPUtils.put("CITY_NAME", "成都市");
		MainActivity main = start(MainActivity.class);
		PullToRefreshGridView pull = main.findViewById(R.id.pull_refresh_list);
		GridView grid = pull.getRefreshableView();
		idleUntil(() -> grid.getAdapter().getCount() == 10);
		assertEquals("成都市", ((TextView) main.findViewById(R.id.head_left_tv)).getText().toString());
		assertEquals(near, good(grid, 0).ID);
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals("春熙路", ((TextView) row.findViewById(R.id.find_address_tv)).getText().toString());

		// The last row of the first page has to be in view for the pull up to ask for more.
		grid.setSelection(9);
		pull(pull, false);
		Set<String> names = new HashSet<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.add(good(grid, i).Name);
		assertEquals(12, names.size());
		// The load-more request carries the ID of row 9, the last of the first page, as lastid.
		// The trailing comma keeps, say, lastid=1 from matching lastid=12.
		assertTrue(server.log.toString().contains("lastid=" + good(grid, 9).ID + ","));
		int last = good(grid, 11).ID;
		grid.setSelection(11);
		pull(pull, false);
		// A pull past the last of the 12 sends the last ID and adds nothing, so the count stays
		// 12. The pull down afterwards reloads only a first page of 10.
		assertTrue(server.log.toString().contains("lastid=" + last + ","));
		assertEquals(12, grid.getAdapter().getCount());
		grid.setSelection(0);
		pull(pull, true);
		assertEquals(10, grid.getAdapter().getCount());

		main.findViewById(R.id.find_type_tv).performClick();
		// The type filter drops the lamp, which was published with type 2, so the grid refills
		// with ten goods of type 1.
		idleUntil(() -> grid.getAdapter().getCount() == 10 && good(grid, 0).ID != near);
		for (int i = 0; i < 10; i++)
			assertEquals(1, good(grid, i).GetTypeID);
		main.findViewById(R.id.find_area_tv).performClick();
		idleUntil(() -> grid.getAdapter().getCount() == 10 && good(grid, 0).ID == near);

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent detail = awaitStarted(main);
		assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(near, detail.getIntExtra("goodid", 0));
	}

	@Test
	public void tabsSwitchFragmentsAndMessagesAndPublishingNeedLogin() {
		MainActivity main = start(MainActivity.class);
		// Logged out, the publish button both shows the toast and opens the login screen, and so
		// does the messages tab. The profile tab still shows its fragment.
		main.findViewById(R.id.head_right_ll).performClick();
		assertEquals("亲~登录之后才能发布赠品哦", latestToast());
		assertEquals(LoginActivity.class.getName(), awaitStarted(main).getComponent().getClassName());
		main.findViewById(R.id.bottom_bar_zengpin).performClick();
		assertEquals(LoginActivity.class.getName(), awaitStarted(main).getComponent().getClassName());
		main.findViewById(R.id.bottom_bar_set).performClick();
		idleUntil(() -> shown(main) instanceof MyInfoFragment);

		account("13800000004", "secret4", "阿珍");
		logInApp("13800000004", "secret4");
		MainActivity loggedIn = start(MainActivity.class);
		loggedIn.findViewById(R.id.bottom_bar_zengpin).performClick();
		idleUntil(() -> shown(loggedIn) instanceof MsgFragment);
	}

	@Test
	public void theMessagesTabOpensOnceTheUserHasLoggedInFromIt() {
		// Unlike the test above, this one keeps the same main screen across the login, so the
		// messages tab must check the login state again on each click.
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.bottom_bar_zengpin).performClick();
		assertEquals(LoginActivity.class.getName(), awaitStarted(main).getComponent().getClassName());
		account("13800000004", "secret4", "阿珍");
		logInApp("13800000004", "secret4");
		main.findViewById(R.id.bottom_bar_zengpin).performClick();
		idleUntil(() -> shown(main) instanceof MsgFragment);
	}

	@Test
	public void aCityChosenFromTheListIsStoredAndFindFollowsIt() {
		String token = account("13800000003", "secret3", "阿强");
		publish(token, "旧书架", "510100");
		publish(token, "自行车", "110100");
		SPUtils.put("CITY_CODE", "510100");
		// Built by hand so the test can pause and resume this same screen after the city is
		// chosen.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// Waits until the city table can resolve 北京 and the grid shows the one good of 510100.
		idleUntil(() -> AppContex.getContext().getCityCodeByCityName("北京") != null && findGrid(main).getCount() == 1);
		main.findViewById(R.id.head_left_tv).performClick();
		Intent next = awaitStarted(main);
		assertEquals(CityList.class.getName(), next.getComponent().getClassName());

		CityList cities = start(CityList.class, next);
		ListView list = cities.findViewById(R.id.city_list);
		assertEquals(9, list.getAdapter().getCount());
		MyLetterListView letters = cities.findViewById(R.id.cityLetterListView);
		long t = SystemClock.uptimeMillis();
		// The touch lands halfway down the 23rd of 26 equal bands of the letter bar, which the
		// test expects to be W. The list then selects position 7.
		letters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 22.5f / 26, 0));
		TextView overlay = cities.findViewById(R.id.overlay);
		assertEquals("W", overlay.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(7, list.getSelectedItemPosition());
		((EditText) cities.findViewById(R.id.et)).setText("北");
		// Typing 北 filters the nine cities down to one.
		assertEquals(1, list.getAdapter().getCount());
		// Choosing that city stores its name and code, sets RESULT_OK and closes the list.
		list.performItemClick(null, 0, 0);
		assertEquals("北京市", SPUtils.get("CITY_NAME", ""));
		assertEquals("110100", SPUtils.get("CITY_CODE", ""));
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		assertTrue(cities.isFinishing());

		// Pausing and resuming makes the main screen reread the stored city. The grid then holds
		// only the bicycle of 110100, and the header shows the new name.
		controller.pause().resume();
		idleUntil(() -> findGrid(main).getCount() == 1 && "自行车".equals(((Good) findGrid(main).getItemAtPosition(0)).Name));
		assertEquals("北京市", ((TextView) main.findViewById(R.id.head_left_tv)).getText().toString());
	}

	@Test
	public void startUpStoresTheSettingsAndShowsAnOfferedUpdate() {
		// Offering version 1.1 from the server is what brings up the update notice checked below.
		server.data.put("appVersion", "1.1");
		start(MainActivity.class);
		SysResouresDaoImpl settings = new SysResouresDaoImpl();
		DBSQLiteOpenHelper db = new DBSQLiteOpenHelper(RuntimeEnvironment.getApplication());
		// Start-up stores the server's settings in the local database, here 5 of type 2 and 3 of
		// type 1.
		idleUntil(() -> settings.getSysResouresByType(db.getReadableDatabase(), 2).size() == 5);
		assertEquals(3, settings.getSysResouresByType(db.getReadableDatabase(), 1).size());
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals("版本已经更新，请检查版本更新！", shadowOf(notice).getMessage().toString());
	}
}
