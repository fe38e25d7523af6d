package com.gallanor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gallanor.app.dao.DBSQLiteOpenHelper;
import com.gallanor.app.dao.SysResouresDaoImpl;
import com.gallanor.app.demain.UserInfo;
import com.gallanor.app.entity.SysResouresData;
import com.gallanor.app.utils.PhotoPicker;
import com.gallanor.app.utils.UCUtils;
import com.gallanor.pullrefresh.PullToRefreshBase;
import com.lidroid.xutils.HttpUtils;

import standin.ApiServer;

/** Starts the stand-in API server for each test and gives the helpers the jobs' tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = new ApiServer().start();
		// AppConfig keeps the picture folder of the first test that reads it: the device's storage stays put.
		ShadowEnvironment.setExternalStorageDirectory(Files.createDirectories(Paths.get("target", "external-storage").toAbsolutePath()));
		// xUtils keeps GET answers in a cache shared by the whole process; each test starts afresh.
		forgetAnswers();
	}

	/** xUtils' cache of GET answers, keyed by URL (its threads use it under its own lock). */
	private static Map<?, ?> answers() throws ReflectiveOperationException {
		Field cache = HttpUtils.class.getDeclaredField("httpCache");
		cache.setAccessible(true);
		return (Map<?, ?>) cache.get(null);
	}

	/** Empties xUtils' cache of GET answers, so the next GETs reach the server. */
	protected static void forgetAnswers() throws ReflectiveOperationException {
		Map<?, ?> answers = answers();
		synchronized (answers) {
			answers.clear();
		}
	}

	/** Whether xUtils keeps a GET answer on an API path (as "User/getOneMessage"). */
	protected static boolean answerKept(String path) {
		try {
			Map<?, ?> answers = answers();
			synchronized (answers) {
				return answers.keySet().toString().contains("/api/" + path);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Sends the app's HTTP and HTTPS to the server, or (offline) to a port where nothing listens, so that every request fails. */
	protected void online(boolean online) throws IOException {
		if (online) {
			server.proxyHere();
			return;
		}
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
			System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}

	/** How many requests on an API path (as "Good/myGoodList") the server has answered. */
	protected int answered(String path) {
		int count = 0;
		for (String line : server.log.toArray(new String[0]))
			if (line.contains(" /api/" + path + " "))
				count++;
		return count;
	}

	/** Whether a pull-to-refresh list still shows a refresh or a load-more under way. */
	protected static boolean loading(PullToRefreshBase<?> list) {
		try {
			Field refreshing = PullToRefreshBase.class.getDeclaredField("mPullRefreshing");
			Field loadingMore = PullToRefreshBase.class.getDeclaredField("mPullLoading");
			refreshing.setAccessible(true);
			loadingMore.setAccessible(true);
			return refreshing.getBoolean(list) || loadingMore.getBoolean(list);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Drags a pull-to-refresh list down (refresh) or up (load more); the load it starts is under way on return. */
	protected static void drag(PullToRefreshBase<?> list, boolean down) {
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		float top = 10, bottom = list.getHeight() - 10, from = down ? top : bottom, to = down ? bottom : top;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, action == MotionEvent.ACTION_DOWN ? from : to, 0));
		if (!loading(list))
			throw new AssertionError("the drag started no load");
	}

	@After
	public void stopServer() throws Exception {
		// Answers still under way (a screen's geocoding) arrive now, not in the next test.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
	}

	/** Runs the main looper until the condition holds (answers arrive on other threads), at most 10 s. */
	protected void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Calls the stand-in server directly (as another device would) and returns its envelope. */
	protected JSONObject api(String path, String token, String... nameValues) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < nameValues.length; i += 2)
				form.append(i == 0 ? "" : "&").append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/" + path).openConnection(Proxy.NO_PROXY);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			if (token != null)
				c.setRequestProperty("token", token);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** From now on the server answers the path with the code and a message, or for code 0 drops the connection unanswered. */
	protected void refuse(String path, int code) throws ReflectiveOperationException {
		forgetAnswers();
		Map<String, ApiServer.Route> routes = field(server, "routes");
		routes.put(path.toLowerCase(), call -> {
			if (code == 0)
				throw new IllegalStateException("connection dropped");
			throw new ApiServer.Refusal(code, "服务器忙");
		});
	}

	/** Drags the list down (refresh) or up (load more) and waits until the load has ended. */
	protected void pull(PullToRefreshBase<?> view, boolean down) {
		drag(view, down);
		idleUntil(() -> !loading(view));
	}

	/** The last SMS code the server printed for a mobile. */
	protected String smsCode(String mobile) {
		String code = null;
		Matcher m = Pattern.compile("SMS to " + mobile + ": code (\\d{6})").matcher(String.join("\n", server.log));
		while (m.find())
			code = m.group(1);
		return code;
	}

	/** Makes an account through the server's own register path and returns its login token. */
	protected String account(String mobile, String pwd, String nickName) {
		String token = api("User/sendMobileCode", null, "type", "1", "mobile", mobile).getString("data");
		api("User/reg", null, "Mobile", mobile, "Pwd", pwd, "ConfirmPwd", pwd, "NickName", nickName, "Sex", "1",
				"VerifyCodeToken", token, "MobileCode", smsCode(mobile), "HeadLogo", "");
		return api("User/login", null, "Mobile", mobile, "Pwd", pwd).getJSONObject("data").getString("Token");
	}

	/** Logs the app in as LoginActivity does on success. */
	protected void logInApp(String mobile, String pwd) {
		UserInfo user = api("User/login", null, "Mobile", mobile, "Pwd", pwd).getObject("data", UserInfo.class);
		UCUtils.getInstance().savaMobile(mobile);
		UCUtils.getInstance().saveLoginUser(user);
		UCUtils.getInstance().savaToken(user.Token);
	}

	/** Publishes a good through the server's API and returns its id; later name-value pairs replace the defaults. */
	protected int publish(String token, String name, String cityCode, String... more) {
		String[] fields = { "Name", name, "Description", name + "，九成新", "Logo", "http://m.host.example/files/none.jpg",
				"ImageList", "", "GetLon", "104.06", "GetLat", "30.67", "GetAddress", "天府广场", "GetCityCode", cityCode,
				"GetTypeID", "1", "GetTypeName", "上门自取" };
		String[] all = Arrays.copyOf(fields, fields.length + more.length);
		System.arraycopy(more, 0, all, fields.length, more.length);
		return api("Good/publishGood", token, all).getIntValue("data");
	}

	/** The asker asks for the good, as the detail screen's button does. */
	protected void ask(String asker, int goodId, String content) {
		api("Good/freeGetGood", asker, "goodID", String.valueOf(goodId), "content", content);
	}

	/** The asker asks for the good and its owner gives it to them. */
	protected void give(String owner, String asker, int goodId) {
		ask(asker, goodId, "我想要");
		JSONObject ask = api("Good/getGoodDetail", owner, "goodid", String.valueOf(goodId)).getJSONObject("data").getJSONArray("MsgList").getJSONObject(0);
		api("Good/giveGood", owner, "msgid", ask.getString("ID"), "status", "1");
	}

	protected int userId(String token) {
		return api("User/getOneMessage", token, "userID", "0").getJSONObject("data").getIntValue("ID");
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Waits for the next activity the given one starts and returns its intent. */
	protected Intent awaitStarted(Activity activity) {
		Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = nextStarted(activity)) != null);
		return next[0];
	}

	/** Reads a private field of a screen (to wait for what it keeps from an answer). */
	@SuppressWarnings("unchecked")
	protected <T> T field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Fetches a file the server serves, as the app's image loader would. */
	protected byte[] fetch(String url) throws Exception {
		return new URL(url).openConnection().getInputStream().readAllBytes();
	}

	/** Puts a PNG of the given size among the server's files and returns its address. */
	protected String photo(String name, int width, int height) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
		server.uploads.put(name, png.toByteArray());
		return "http://m.host.example/files/" + name;
	}

	/** The device's media provider, as far as a camera intent needs it: it scans a file and names it by its path. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		// @formatter:off
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		// @formatter:on
	}

	/**
	 * Picks an avatar through the screen's photo dialog: the camera and then the cropper answer with a small
	 * JPEG where the screen reads it. Returns the file the screen then uploads.
	 */
	protected byte[] takeAvatar(Activity screen, int avatarId) throws Exception {
		takePhoto(screen, avatarId);
		return Files.readAllBytes(Paths.get(AppConfig.DEFAULT_SAVE_IMAGE_PATH, "temp.jpg"));
	}

	/** Takes a photo through the photo dialog that the given view opens, as takeAvatar does. */
	protected void takePhoto(Activity screen, int viewId) throws Exception {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		screen.findViewById(viewId).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.selfie_tv) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.selfie_tv).performClick();
		Intent capture = awaitStarted(screen);
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(PhotoPicker.getCachePhotoPath(screen)));
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
		Intent crop = awaitStarted(screen);
		ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(PhotoPicker.getCacheRectPhotoUri(screen).getPath()));
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
	}

	/** Stores the server's settings rows (pick-up ways, cancel reasons) as MainActivity does at start. */
	protected void storeSettings() {
		new SysResouresDaoImpl().insert(new DBSQLiteOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase(),
				server.data.getJSONArray("config").toJavaList(SysResouresData.class));
	}

	protected String latestToast() {
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	protected Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
