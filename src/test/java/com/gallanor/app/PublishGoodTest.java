/*
 * Exercises the publish-good screen against the test server: adding photos by camera and album,
 * deleting them, picking an address and a pick-up way, and then seeing the good in the find grid
 * and the owner's list. Editing and deleting an existing good from its detail screen, refusals for
 * empty fields and the filtering of pick-up ways from the local database are covered too. A
 * geocoder shadow pins every lookup to one place, and the @Before method clears static photo state
 * and sets a fixed header location. Results on other screens are delivered by hand with
 * receiveResult, since each screen is started on its own.
 */
package com.gallanor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gallanor.app.activity.GeoCoderDemo;
import com.gallanor.app.activity.GoodDetailActivity;
import com.gallanor.app.activity.ImgFileListActivity;
import com.gallanor.app.activity.MainActivity;
import com.gallanor.app.activity.PhotoActivity;
import com.gallanor.app.activity.PublishGoodActivity;
import com.gallanor.app.dao.DBSQLiteOpenHelper;
import com.gallanor.app.dao.SysResouresDaoImpl;
import com.gallanor.app.demain.Good;
import com.gallanor.app.entity.SysResouresData;
import com.gallanor.app.fragment.MyInfoFragment;
import com.gallanor.app.fragment.PublishFragment;
import com.gallanor.app.utils.Constant;
import com.gallanor.app.utils.SPUtils;
import com.gallanor.app.utils.UCUtils;
import com.gallanor.pullrefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Installs the geocoder shadow for every test in the class.
 */
@Config(shadows = PublishGoodTest.ChunxiRoadGeocoder.class)
public class PublishGoodTest extends AppTestBase {

	/** The device's geocoder, finding every address at one place, and that place at every point (so the detail screen shows no not-found toast in a later test). */
	@Implements(Geocoder.class)
	public static class ChunxiRoadGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Ignores the coordinates and reuses the name lookup, so reverse lookups land on the
			// same place.
			return getFromLocationName("春熙路", maxResults);
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			// Returns one address at 30.66, 104.08 for any name; the published good is later
			// expected at latitude 30.66.
			Address address = new Address(Locale.CHINA);
			address.setLatitude(30.66);
			address.setLongitude(104.08);
			return Collections.singletonList(address);
		}
	}

	@Before
	public void atTheSquareInChengdu() {
		// The photo lists are static and outlive a test whose screens are not destroyed.
		PhotoActivity.bitmap.clear();
		// The statics in Constant are reset too, so values left by an earlier test can't reach
		// this one.
		Constant.bmp = null;
		Constant.drr = null;
		Constant.isIntent = false;
		// The album test writes its pictures under the external storage directory, which is
		// reported as mounted here.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppContex.HeaderArg.Code = "510100";
		// Sets the header address; the empty-field test clears it to see the screen refuse a
		// missing address.
		AppContex.HeaderArg.Address = "四川省成都市天府广场";
		AppContex.HeaderArg.Lat = 30.67;
		AppContex.HeaderArg.Lon = 104.06;
	}

	/**
	 * Writes an all-black RGB JPEG of the given size; the two sizes used later let the uploads be
	 * told apart by their dimensions.
	 */
	private static File jpeg(File dir, String name, int width, int height) throws Exception {
		File file = new File(dir, name);
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void backTo(ActivityController<?> screen) {
		// Runs the lifecycle a screen goes through when one opened on top of it closes, so
		// whatever the publish screen does on coming back runs before the next check.
		screen.pause().stop().restart().start().resume();
	}

	@Test
	public void aPublishedGoodWithPhotosAddressAndPickUpWayShowsInFindAndTheOwnersList() throws Exception {
		account("13700000001", "secret1", "阿美");
		logInApp("13700000001", "secret1");
		storeSettings();
		// A publish screen opened and closed before leaves this one's photos alone.
		Robolectric.buildActivity(PublishGoodActivity.class).setup().destroy();
		ActivityController<PublishGoodActivity> controller = Robolectric.buildActivity(PublishGoodActivity.class).setup();
		PublishGoodActivity publish = controller.get();
		type(publish, R.id.good_name_et, "儿童自行车");
		type(publish, R.id.good_describe_et, "16寸，骑了一年");
		// Read by reflection as a live reference, so the idle loops below see uploads being added
		// to it.
		List<String> uploaded = field(publish, "urList");

		takePhoto(publish, R.id.publish_camera);
		idleUntil(() -> uploaded.size() == 1);
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dcim.mkdirs();
		// One landscape and one portrait picture, to match against the uploaded sizes at the end.
		File[] picked = { jpeg(dcim, "a.jpg", 40, 30), jpeg(dcim, "b.jpg", 30, 40) };
		byte[] pickedBytes = Files.readAllBytes(picked[0].toPath());
		GridView grid = publish.findViewById(R.id.noScrollgridview);
		shadowOf(publish).setCurrentFocus(publish.findViewById(R.id.good_describe_et));
		// With one photo in the grid, position 1 is the cell after it, which opens the
		// photo-source dialog.
		grid.performItemClick(null, 1, 0);
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.form_album_tv).performClick();
		ImgFileListActivity files = start(ImgFileListActivity.class, awaitStarted(publish));
		List<String> paths = field(files, "paths");
		ListView list = files.findViewById(R.id.listView1);
		// Selects each picked file by its index in the picker's path list.
		for (File file : picked)
			list.performItemClick(null, paths.indexOf(file.getPath()), 0);
		files.findViewById(R.id.imgfilelist_ok_tv).performClick();
		backTo(controller);
		// One camera upload plus two album uploads.
		idleUntil(() -> uploaded.size() == 3);

		// Opens the first photo, the camera shot, in the viewer and deletes it. The remaining two
		// photos plus one more cell make the count of 3.
		grid.performItemClick(null, 0, 0);
		PhotoActivity photo = start(PhotoActivity.class, awaitStarted(publish));
		photo.findViewById(R.id.photo_del_tv).performClick();
		backTo(controller);
		assertEquals(3, grid.getAdapter().getCount());

		publish.findViewById(R.id.good_address_et).performClick();
		Intent pickAddress = awaitStarted(publish);
		GeoCoderDemo geo = start(GeoCoderDemo.class, pickAddress);
		type(geo, R.id.searchkey, "成都市春熙路");
		geo.findViewById(R.id.geocoder_tv_save).performClick();
		// The address screen was started separately, so its result is handed back to the publish
		// screen by hand.
		shadowOf(publish).receiveResult(pickAddress, shadowOf(geo).getResultCode(), shadowOf(geo).getResultIntent());
		publish.findViewById(R.id.publish_tv_gettype).performClick();
		ListView ways = (ListView) this.<PopupWindow>field(publish, "mPopupWindow").getContentView();
		// Picks the second pick-up way, whose name is expected later as GetTypeName.
		ways.performItemClick(null, 1, 0);
		publish.findViewById(R.id.publish_good_tv).performClick();
		assertEquals("发布成功", latestToast());
		assertTrue(publish.isFinishing());
		// The screen uploads scaled copies and deletes them when it closes; the picked photos stay as they were.
		controller.destroy();
		assertArrayEquals(pickedBytes, Files.readAllBytes(picked[0].toPath()));
		assertTrue(picked[1].exists());

		// Stores the city code the main screen's find list is loaded for.
		SPUtils.put("CITY_CODE", "510100");
		MainActivity main = start(MainActivity.class);
		GridView find = MainScreenTest.findGrid(main);
		idleUntil(() -> find.getAdapter().getCount() == 1);
		Good good = (Good) find.getAdapter().getItem(0);
		assertEquals("儿童自行车", good.Name);
		assertEquals("成都市春熙路", good.GetAddress);
		assertEquals(30.66, good.GetLat, 1e-9);
		assertEquals("约定地点", good.GetTypeName);
		// ImageList is comma-separated with the logo as its first entry. Two entries remain after
		// the deletion, and their sizes match the two album pictures, so the camera shot is the
		// one left out.
		String[] images = good.ImageList.split(",");
		assertEquals(images[0], good.Logo);
		assertEquals(2, images.length);
		Set<String> sizes = new HashSet<>();
		for (String image : images) {
			BufferedImage upload = ImageIO.read(new ByteArrayInputStream(fetch(image)));
			sizes.add(upload.getWidth() + "x" + upload.getHeight());
		}
		assertEquals(new HashSet<>(Arrays.asList("40x30", "30x40")), sizes);

		// Opens the account tab, then the user's published list, which must hold the same good.
		main.findViewById(R.id.bottom_bar_set).performClick();
		idleUntil(() -> MainScreenTest.shown(main) instanceof MyInfoFragment);
		main.findViewById(R.id.myinfo_publish).performClick();
		idleUntil(() -> MainScreenTest.shown(main) instanceof PublishFragment && MainScreenTest.findGrid(main).getAdapter().getCount() == 1);
		assertEquals("儿童自行车", ((Good) MainScreenTest.findGrid(main).getAdapter().getItem(0)).Name);
	}

	@Test
	public void aPhotoDeletedBeforeItsUploadReturnsIsLeftOutOfTheGood() throws Exception {
		account("13700000004", "secret4", "阿美");
		logInApp("13700000004", "secret4");
		storeSettings();
		PublishGoodActivity publish = start(PublishGoodActivity.class);
		type(publish, R.id.good_name_et, "台灯");
		type(publish, R.id.good_describe_et, "能用");
		GridView grid = publish.findViewById(R.id.noScrollgridview);
		// The server answers no upload until the photo is deleted.
		synchronized (server) {
			takePhoto(publish, R.id.publish_camera);
			// Builds the first cell's view from the adapter and clicks its delete button.
			grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_grida_bt).performClick();
		}
		idleUntil(() -> server.log.toString().contains("/api/FileUpload/SaveFile"));
		// Lets the upload's answer arrive, then runs what it posted to the main thread.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the one non-photo cell is left, and no upload URL was kept.
		assertEquals(1, grid.getAdapter().getCount());
		assertTrue(this.<List<String>>field(publish, "urList").isEmpty());
		publish.findViewById(R.id.publish_good_tv).performClick();
		assertEquals("请给您的赠品添加照片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deletingAPhotoOfAnEditedGoodWhoseOtherPhotoFailedToLoadDropsThatPhoto() throws Exception {
		String token = account("13700000005", "secret5", "小吴");
		// One photo address can't be loaded, while the other points to a real picture on the test
		// server.
		String gone = "https://m.host.example/files/gone.jpg", shelf = photo("shelf.png", 40, 30);
		int id = publish(token, "旧书架", "510100", "Logo", gone, "ImageList", gone + "," + shelf);
		logInApp("13700000005", "secret5");
		storeSettings();
		Good good = api("Good/getGoodDetail", token, "goodid", String.valueOf(id)).getJSONObject("data").toJavaObject(Good.class);
		PublishGoodActivity edit = start(PublishGoodActivity.class, new Intent(RuntimeEnvironment.getApplication(), PublishGoodActivity.class).putExtra("good", good));
		GridView grid = edit.findViewById(R.id.noScrollgridview);
		// The grid counts two cells, one fewer than the two photos plus the extra cell, so the
		// photo that failed to load is not shown.
		idleUntil(() -> grid.getAdapter().getCount() == 2);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_grida_bt).performClick();
		edit.findViewById(R.id.publish_good_tv).performClick();
		assertEquals("更改赠品信息成功", latestToast());
		// Deleting the shown photo leaves only the unloaded one in the saved ImageList.
		assertEquals(gone, api("Good/getGoodDetail", token, "goodid", String.valueOf(id)).getJSONObject("data").getString("ImageList"));
	}

	@Test
	public void pickUpWaysLeaveOutMeetingInPersonAndCallPostExpress() {
		account("13700000006", "secret6", "老赵");
		logInApp("13700000006", "secret6");
		// Five ways of CType 1 with ids 1 to 5; the second name appears three times.
		List<SysResouresData> ways = new ArrayList<>();
		for (String name : new String[] { "上门自取", "见面领取", "见面领取", "邮寄领取", "见面领取" }) {
			SysResouresData way = new SysResouresData();
			way.ID = ways.size() + 1;
			way.Name = name;
			way.CType = 1;
			ways.add(way);
		}
		new SysResouresDaoImpl().insert(new DBSQLiteOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase(), ways);
		PublishGoodActivity publish = start(PublishGoodActivity.class);
		publish.findViewById(R.id.publish_tv_gettype).performClick();
		ListView shown = (ListView) this.<PopupWindow>field(publish, "mPopupWindow").getContentView();
		// Only the first way and the fourth one are shown, the fourth under a different name, and
		// every copy of the second is left out.
		assertEquals(2, shown.getCount());
		assertEquals("上门自取", ((SysResouresData) shown.getItemAtPosition(0)).Name);
		assertEquals("快递", ((SysResouresData) shown.getItemAtPosition(1)).Name);
	}

	@Test
	public void publishingRefusesAnEmptyFieldWithTheScreensToast() {
		// Without a header address the screen has no address to start with, so the address check
		// can be reached.
		AppContex.HeaderArg.Address = null;
		account("13700000002", "secret2", "老赵");
		logInApp("13700000002", "secret2");
		storeSettings();
		PublishGoodActivity publish = start(PublishGoodActivity.class);
		// The pick-up way defaults to the first way's name.
		assertEquals("上门自取", ((TextView) publish.findViewById(R.id.publish_tv_gettype)).getText().toString());
		// The fields are refused in order: name, address, description, then photos.
		publish.findViewById(R.id.publish_good_tv).performClick();
		assertEquals("赠品名不能为空", ShadowToast.getTextOfLatestToast());
		type(publish, R.id.good_name_et, "台灯");
		publish.findViewById(R.id.publish_good_tv).performClick();
		assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
		publish.findViewById(R.id.good_address_et).performClick();
		Intent pickAddress = awaitStarted(publish);
		GeoCoderDemo geo = start(GeoCoderDemo.class, pickAddress);
		// The address screen refuses an empty search key with its own toast.
		geo.findViewById(R.id.geocoder_tv_save).performClick();
		assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
		type(geo, R.id.searchkey, "九眼桥");
		geo.findViewById(R.id.geocoder_tv_save).performClick();
		shadowOf(publish).receiveResult(pickAddress, shadowOf(geo).getResultCode(), shadowOf(geo).getResultIntent());
		publish.findViewById(R.id.publish_good_tv).performClick();
		assertEquals("请描述您的赠品", ShadowToast.getTextOfLatestToast());
		type(publish, R.id.good_describe_et, "能用");
		publish.findViewById(R.id.publish_good_tv).performClick();
		assertEquals("请给您的赠品添加照片", ShadowToast.getTextOfLatestToast());
		// None of the refused attempts reached the server.
		assertEquals(0, api("Good/myGoodList", UCUtils.getInstance().getToken(), "userID", "0").getJSONArray("data").size());
	}

	@Test
	public void theOwnerEditsAGoodAndThenDeletesItFromItsDetail() {
		String token = account("13700000003", "secret3", "小吴");
		String photo = "http://m.host.example/files/shelf.jpg";
		// Publishes directly through the API so the test starts from an existing good owned by the
		// logged-in account.
		int id = api("Good/publishGood", token, "Name", "旧书架", "Description", "五层", "Logo", photo, "ImageList", photo, "GetLon", "104.06",
				"GetLat", "30.67", "GetAddress", "天府广场", "GetCityCode", "510100", "GetTypeID", "1", "GetTypeName", "上门自取").getIntValue("data");
		logInApp("13700000003", "secret3");
		storeSettings();
		GoodDetailActivity detail = start(GoodDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class).putExtra("goodid", id));
		// Waits until the detail screen has loaded the good before opening its menu.
		idleUntil(() -> field(detail, "good") != null);
		detail.findViewById(R.id.good_describe_bottom_dialog_iv).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.good_detail_update_tv) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.good_detail_update_tv).performClick();
		Intent editing = awaitStarted(detail);
		PublishGoodActivity edit = start(PublishGoodActivity.class, editing);
		assertEquals("旧书架", ((EditText) edit.findViewById(R.id.good_name_et)).getText().toString());
		assertEquals("天府广场", ((TextView) edit.findViewById(R.id.good_address_et)).getText().toString());
		type(edit, R.id.good_name_et, "旧书架（白色）");
		ShadowToast.reset();
		edit.findViewById(R.id.publish_good_tv).performClick();
		assertEquals("更改赠品信息成功", latestToast());
		// A successful edit sets result code 110, which is passed back to the detail screen by
		// hand with no data.
		assertEquals(110, shadowOf(edit).getResultCode());
		shadowOf(detail).receiveResult(editing, shadowOf(edit).getResultCode(), null);
		// Reads the name from the first row of the detail list, built from its adapter, until the
		// refreshed name shows.
		TextView name = (TextView) ((ListView) ((PullToRefreshListView) detail.findViewById(R.id.msg_lv)).getRefreshableView()).getAdapter()
				.getView(0, null, null).findViewById(R.id.good_name_tv);
		idleUntil(() -> name.getText().toString().equals("旧书架（白色）"));
		JSONObject saved = api("Good/getGoodDetail", token, "goodid", String.valueOf(id)).getJSONObject("data");
		// The edit kept the photo and the coordinates it was published with.
		assertEquals(photo, saved.getString("ImageList"));
		assertEquals(30.67, saved.getDoubleValue("GetLat"), 1e-9);
		assertEquals(104.06, saved.getDoubleValue("GetLon"), 1e-9);

		detail.findViewById(R.id.good_describe_bottom_dialog_iv).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.good_detail_delect_tv) != null);
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.good_detail_delect_tv).performClick();
		assertEquals("删除成功", latestToast());
		assertTrue(detail.isFinishing());
		// After the delete, the good is gone from the owner's list and from the city's nearby
		// list.
		assertEquals(0, api("Good/myGoodList", UCUtils.getInstance().getToken(), "userID", "0").getJSONArray("data").size());
		assertEquals(0, api("Good/getNearByCityCode", null, "cityCode", "510100").getJSONArray("data").size());
	}
}
