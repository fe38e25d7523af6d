package com.gallanor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import com.gallanor.app.activity.CityList;
import com.gallanor.app.activity.LoginActivity;
import com.gallanor.app.activity.MainActivity;
import com.gallanor.app.dao.DBSQLiteOpenHelper;
import com.gallanor.app.dao.SysResouresDaoImpl;
import com.gallanor.app.demain.Good;
import com.gallanor.app.fragment.MsgFragment;
import com.gallanor.app.fragment.MyInfoFragment;
import com.gallanor.app.utils.SPUtils;
import com.gallanor.pullrefresh.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MainScreenTest extends AppTestBase {

	static GridView findGrid(MainActivity main) {
		return ((PullToRefreshGridView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
	}

	@Test
	public void findListsTheGoodsOfTheStoredCity() {
		String token = account("13800000003", "secret3", "阿强");
		publish(token, "旧书架", "510100");
		publish(token, "台灯", "510100");
		publish(token, "自行车", "110100");
		SPUtils.put("CITY_CODE", "510100");
		SPUtils.put("CITY_NAME", "成都市");
		MainActivity main = start(MainActivity.class);
		GridView grid = findGrid(main);
		idleUntil(() -> grid.getAdapter().getCount() == 2);
		Set<String> names = new HashSet<>();
		for (int i = 0; i < 2; i++)
			names.add(((Good) grid.getAdapter().getItem(i)).Name);
		assertEquals(new HashSet<>(Arrays.asList("旧书架", "台灯")), names);
		assertEquals("成都市", ((TextView) main.findViewById(R.id.head_left_tv)).getText().toString());
	}

	@Test
	public void tabsSwitchFragmentsAndMessagesAndPublishingNeedLogin() {
		MainActivity main = start(MainActivity.class);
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
	public void cityHeaderOpensTheCityList() {
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.head_left_tv).performClick();
		Intent next = awaitStarted(main);
		assertEquals(CityList.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void startUpStoresTheSettingsAndShowsAnOfferedUpdate() {
		server.data.put("appVersion", "1.1");
		start(MainActivity.class);
		SysResouresDaoImpl settings = new SysResouresDaoImpl();
		DBSQLiteOpenHelper db = new DBSQLiteOpenHelper(RuntimeEnvironment.getApplication());
		idleUntil(() -> settings.getSysResouresByType(db.getReadableDatabase(), 2).size() == 5);
		assertEquals(3, settings.getSysResouresByType(db.getReadableDatabase(), 1).size());
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals("版本已经更新，请检查版本更新！", shadowOf(notice).getMessage().toString());
	}
}
