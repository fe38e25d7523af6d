/*
 * An Application subclass that, when the process starts, sets up two image loaders, opens the
 * local city database, starts JPush and a periodic location client, and exposes itself through a
 * static instance. Each location fix flows from MyLocationListener into the static HeaderArg
 * fields, with the city name turned into a code by a database lookup. HeaderArg's static block
 * reads the instance through getContext, so HeaderArg must not be touched before onCreate has
 * assigned mInstance. Its defaults, such as zero coordinates and an unknown city, stand until the
 * first fix arrives.
 */
package com.gallanor.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.Display;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.gallanor.app.dao.CitysDaoImpl;
import com.gallanor.app.dao.DBSQLiteOpenHelper;
import com.gallanor.app.utils.StringUtils;
import com.gallanor.app.utils.UCUtils;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.URLEncoder;

public class AppContex extends Application {
	public BitmapUtils bitmapUtils;
	public ImageLoader imageLoader;
	public LocationClient mLocationClient;
	public GeofenceClient mGeofenceClient;
	public MyLocationListener mMyLocationListener;
	public Vibrator mVibrator;
	private DBSQLiteOpenHelper db;
	private CitysDaoImpl citysDaoImpl;
	SQLiteDatabase sdb;
	private static AppContex mInstance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// This is set first so that getContext, and through it getNetWorkInfi and HeaderArg's
		// static setup, see this instance and not null.
		mInstance = this;
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(configuration);
		bitmapUtils = new BitmapUtils(this);
		// The same default head drawable serves as both the placeholder while loading and the
		// fallback on failure.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.defaulthead);
		bitmapUtils.configDefaultLoadingImage(R.drawable.defaulthead);
		db = new DBSQLiteOpenHelper(this);
		// A single readable database is opened here and kept for the life of the app;
		// getCityCodeByCityName reuses it for every lookup.
		sdb = db.getReadableDatabase();
		citysDaoImpl = new CitysDaoImpl();

		// init runs last because the location client it starts calls back into
		// getCityCodeByCityName, which needs citysDaoImpl and sdb to exist already.
		init();
	}

	private void init() {
		// 设置极光推送
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this); // 初始化 JPush
		// The id read here at startup is stored in UCUtils; AppReceiver later stores a delivered
		// id through the same setter.
		UCUtils.getInstance().setRegistrationID(JPushInterface.getRegistrationID(this));
		// 设置定位
		SDKInitializer.initialize(this);
		mLocationClient = new LocationClient(this); // 声明LocationClient类
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
		mGeofenceClient = new GeofenceClient(this);
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("gcj02");
		// The value is in milliseconds, so 3000000 ms gives one periodic request every 50 minutes.
		option.setScanSpan(3000000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix overwrites the shared header fields, replacing the placeholders set in
			// HeaderArg's static block.
			HeaderArg.Address = location.getAddrStr();
			HeaderArg.City = location.getCity();
			HeaderArg.Lat = location.getLatitude();
			HeaderArg.Lon = location.getLongitude();
			HeaderArg.Code = getCityCodeByCityName(location.getCity());
		}

	}

	public String getCityCodeByCityName(String cityName) {

		// This finds the city row through the database opened in onCreate and returns its Code
		// field.
		return citysDaoImpl.find(sdb, cityName).Code;
	}

	public PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// An empty PackageInfo is used when the lookup fails, so callers such as HeaderArg.Version
		// still get an object; versionName is then null.
		if (info == null)
			info = new PackageInfo();
		return info;
	}

	/***
	 * 获取网络连接信息
	 */
	public static NetworkInfo getNetWorkInfi() {
		// This depends on the static instance, so it works only after onCreate; it returns null
		// when there is no active network, and HeaderArg checks for that.
		ConnectivityManager connectMgr = (ConnectivityManager) AppContex.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectMgr.getActiveNetworkInfo();
	}

	public static AppContex getContext() {
		return mInstance;
	}

	/**
	 * These static holders carry request header values; the static block fills device-derived
	 * defaults once, on first access, and the location listener later overwrites the position
	 * fields.
	 */
	@SuppressLint("DefaultLocale")
	public static class HeaderArg {
		public static String UserID;
		public static String RegistrationID;
		public static int CustomerId = 800;
		/**
		 * 设备名称: Return the end-user-visible name for the end product.
		 */
		public static String Model = android.os.Build.MODEL;
		/**
		 * 版本号
		 */
		public static String Version = AppContex.getContext().getPackageInfo().versionName;
		/**
		 * 系统版本 The user-visible version string.
		 */
		public static String SystemVersion = android.os.Build.VERSION.RELEASE;
		/**
		 * 供应商或代理商标识符
		 */
		public static String Agency;
		/**
		 * 网络类型
		 */
		public static String AccessMode;
		/**
		 * 设备的分辨率
		 */
		public static String ScreenSize;
		/**
		 * 经度
		 */
		public static double Lon;
		/**
		 * 纬度
		 */
		public static double Lat;
		/**
		 * 城市
		 */
		public static String City;
		/**
		 * 城市代码
		 */
		public static String Code;
		public static String Address;
		static {
			if (StringUtils.isEmpty(UserID)){
				UserID = UCUtils.getInstance().getAppUUID();
			}
			RegistrationID = UCUtils.getInstance().getRegistrationID();
			Agency = "99";
			NetworkInfo info = getNetWorkInfi();
			if (info != null) {
				AccessMode = info.getTypeName();
			}
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// The screen size is formatted as width*height, for example 1080*1920, and then
			// URL-encoded.
			ScreenSize = URLEncoder.encode(String.format("%d*%d", display.getWidth(), display.getHeight()));
			Lon = 0;
			Lat = 0;
			// These are placeholders until the first location fix replaces them.
			City = "未知";
			Code = "000000";
			Address = URLEncoder.encode("gps定位中");
		}

	}

	@Override
	public String toString() {
		return "AppContex [bitmapUtils=" + bitmapUtils + ", imageLoader=" + imageLoader + ", mLocationClient=" + mLocationClient + ", mGeofenceClient=" + mGeofenceClient + ", mMyLocationListener=" + mMyLocationListener + ", mVibrator=" + mVibrator + ", db=" + db + ", citysDaoImpl=" + citysDaoImpl + ", sdb=" + sdb
				+ "]";
	}
}
