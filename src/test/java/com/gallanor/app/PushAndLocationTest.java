/*
 * Checks that an opened push notification starts the main screen with the type from its extras,
 * and that the main screen opens the messages tab or the secretary screen for that type. It also
 * checks that a location fix fills the shared header fields through the device geocoder, and that
 * the H5 link encodes its address and model query values. Notifications are sent as broadcasts and
 * the started intent is collected from the application shadow; the fix is fed through the location
 * manager shadow.
 */
package com.gallanor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.gallanor.app.activity.GallanorSecretaryActivity;
import com.gallanor.app.activity.MainActivity;
import com.gallanor.app.activity.MsgActivity;
import com.gallanor.app.entity.Data;
import com.gallanor.app.fragment.FindFragment;
import com.gallanor.app.fragment.MsgFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import cn.jpush.android.api.JPushInterface;

public class PushAndLocationTest extends AppTestBase {

	/** The device's geocoder, knowing one address. */
	@Implements(Geocoder.class)
	public static class OneAddressGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setLocality("成都市");
			address.setAddressLine(0, "四川省成都市天府广场");
			return Collections.singletonList(address);
		}
	}

	@Test
	public void openedNotificationOpensMainWithItsType() {
		Application app = RuntimeEnvironment.getApplication();
		// Category and package address the broadcast to the app's own receivers; the extras JSON
		// carries type 1.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.gallanor.app")
				.setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":1}"));
		Intent[] started = new Intent[1];
		// The array holds the intent found inside the lambda, since a lambda can't assign a local
		// variable.
		idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
		// The JSON type arrives as the mtype extra.
		assertEquals(1, started[0].getIntExtra("mtype", -1));

		account("13800000005", "secret5", "小李");
		logInApp("13800000005", "secret5");
		MainActivity main = start(MainActivity.class, started[0]);
		idleUntil(() -> MainScreenTest.shown(main) instanceof MsgFragment);
		main.findViewById(R.id.head_right_ll).performClick();
		assertEquals(MsgActivity.class.getName(), awaitStarted(main).getComponent().getClassName());
		// With mtype 0 the main screen starts the secretary screen and then settles on the find
		// tab.
		MainActivity secretary = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("mtype", 0));
		assertEquals(GallanorSecretaryActivity.class.getName(), awaitStarted(secretary).getComponent().getClassName());
		idleUntil(() -> MainScreenTest.shown(secretary) instanceof FindFragment);
	}

	@Test
	public void openedNotificationWithoutExtraJsonStillOpensMain() {
		Application app = RuntimeEnvironment.getApplication();
		// Sends only a notification id, with no extras JSON, which must still open the main
		// screen.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.gallanor.app")
				.setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
		Intent[] started = new Intent[1];
		idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
	}

	@Test
	@Config(shadows = OneAddressGeocoder.class)
	public void aFixSetsTheHeaderLocationAndCityCode() {
		AppContex app = AppContex.getContext();
		start(MainActivity.class);
		// Waits until city names can be looked up, so the fix below can be turned into a city
		// code.
		idleUntil(() -> app.getCityCodeByCityName("成都") != null);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.67);
		fix.setLongitude(104.06);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// The header city comes from the shadow's locality, the address from its first address
		// line, and the coordinates from the fix.
		app.mLocationClient.start();
		idleUntil(() -> "成都市".equals(AppContex.HeaderArg.City));
		assertEquals("510100", AppContex.HeaderArg.Code);
		assertEquals("四川省成都市天府广场", AppContex.HeaderArg.Address);
		assertEquals(30.67, AppContex.HeaderArg.Lat, 1e-9);
		assertEquals(104.06, AppContex.HeaderArg.Lon, 1e-9);
	}

	@Test
	public void theH5LinkKeepsAnAddressAndModelWithSpacesAndSigns() {
		// A space, '#' and '&' would cut off or split the query if left unencoded, so reading them
		// back with getQueryParameter shows they were encoded.
		Data.setAddress("人民南路 2 段 #18 & 附楼");
		Data.setModel("Redmi Note 4");
		Data.setUrl("");
		Uri link = Uri.parse(Data.getUrl());
		assertEquals("人民南路 2 段 #18 & 附楼", link.getQueryParameter("address"));
		assertEquals("Redmi Note 4", link.getQueryParameter("model"));
	}
}
