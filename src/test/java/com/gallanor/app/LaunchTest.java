package com.gallanor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.gallanor.app.activity.LoginActivity;
import com.gallanor.app.activity.MainActivity;
import com.gallanor.app.activity.WelComeActivity;
import com.gallanor.app.activity.WelComeActivity1;
import com.gallanor.app.dao.CitysDaoImpl;
import com.gallanor.app.dao.DBSQLiteOpenHelper;
import com.gallanor.app.utils.UCUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** The start: the launcher's welcome, then login for a new user or the main screen for a logged-in one. */
public class LaunchTest extends AppTestBase {

	private Intent launch() {
		// As on a device, the welcome's 3 s animation runs with the clock (not all at once on creation),
		// and the cities it asks for at creation are usually stored before it ends.
		ShadowChoreographer.setPaused(true);
		WelComeActivity welcome = start(WelComeActivity.class);
		DBSQLiteOpenHelper db = new DBSQLiteOpenHelper(RuntimeEnvironment.getApplication());
		idleUntil(() -> !new CitysDaoImpl().findAll(db.getReadableDatabase()).isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = awaitStarted(welcome);
		System.out.println("The app landed on " + next.getComponent().getShortClassName());
		return next;
	}

	@Test
	public void firstRunSavesDeviceReportsInstallFillsCitiesAndLandsOnLogin() {
		Intent next = launch();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		String device = UCUtils.getInstance().getAppUUID();
		assertFalse(device.isEmpty());
		idleUntil(() -> server.log.contains("installed on device " + device + " (1 devices)"));
		DBSQLiteOpenHelper db = new DBSQLiteOpenHelper(RuntimeEnvironment.getApplication());
		idleUntil(() -> new CitysDaoImpl().findAll(db.getReadableDatabase()).size() == 9);
		assertTrue(UCUtils.getInstance().getIsGuide());
	}

	@Test
	public void citiesAnsweredOnlyAfterTheWelcomeHasEndedAreStoredOnce() throws InterruptedException {
		// A slow network: both the creation's and the animation's end's requests are answered late.
		synchronized (server) {
			start(WelComeActivity.class);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		}
		idleUntil(() -> answered("Region/getRegionList") == 2);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(9, new CitysDaoImpl().findAll(new DBSQLiteOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()).size());
	}

	@Test
	public void aDeviceOnDatabaseVersionTwoUpgradesAndStarts() {
		// A version 2 database already has the column that the upgrade to version 2 added.
		SQLiteDatabase old = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("gallanor").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		old.execSQL("alter table citys add account integer");
		old.setVersion(2);
		old.close();
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void theOtherVersionsWelcomeShowsItsGuideOnFirstRun() {
		WelComeActivity1 welcome = start(WelComeActivity1.class);
		assertEquals(3, ((ViewPager) welcome.findViewById(R.id.welcome_vp)).getAdapter().getCount());
	}

	@Test
	public void loggedInUserLandsOnMain() {
		account("13800000001", "secret1", "小明");
		logInApp("13800000001", "secret1");
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}
}
