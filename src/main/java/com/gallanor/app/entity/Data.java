/*
 * Keeps device, user, channel and location values in static fields shared across the process and
 * turns them into the query string of an h5 page link. Callers set the values first, then call
 * setUrl to build the link, then read it with getUrl. The link is a snapshot: a value changed
 * later does not reach getUrl until setUrl runs again. Every value starts as an empty string, so
 * an unset one still appears, as "lat=&" for example.
 */
package com.gallanor.app.entity;

import android.net.Uri;

/**
 * 与h5交互数据
 */
public class Data {
	/**
	 * h5链接
	 */
	private static String url = "";
	/**
	 * 用户标识
	 */
	private static String customerId = "";
	/**
	 * 设备型号
	 */
	private static String model = "";
	/**
	 * 屏幕尺寸
	 */
	private static String screenSize = "";
	/**
	 * app版本号
	 */
	private static String version = "";
	/**
	 * 操作系统版本
	 */
	private static String systemVersion = "";
	/**
	 * 帐号ID
	 */
	private static String userID = "";
	/**
	 * 渠道来源
	 */
	private static String agency = "";
	/**
	 * 接入方式
	 */
	private static String accessMode = "";
	/**
	 * 经度
	 */
	private static String lon = "";
	/**
	 * 纬度
	 */
	private static String lat = "";
	/**
	 * 地址
	 */
	private static String address = "";
	/**
	 * Returns the link built by the most recent setUrl call, or an empty string if setUrl has not
	 * run yet.
	 */
	public static String getUrl() {
		return url;
	}
	/**
	 * The stored link is made only from getBaseUrl and the current static values, so the value
	 * assigned on the first line is replaced right after by the built link.
	 */
	public static void setUrl(String url) {
		Data.url = url;
		// Every pair ends in '&', so the result ends with '&', for example base +
		// "customerId=7&model=X&...&address=Y&". The pairs keep this fixed order, and each value is
		// URL-encoded, so a space, '&' or '#' in it stays inside its own pair.
		Data.url = getBaseUrl()+"customerId="+Uri.encode(customerId)+"&"+"model="+Uri.encode(model)+"&"+
				"screenSize="+Uri.encode(screenSize)+"&"+"version="+Uri.encode(version)+"&"+
				"systemVersion="+Uri.encode(systemVersion)+"&"+"userID="+Uri.encode(userID)+"&"+
				"agency="+Uri.encode(agency)+"&"+"accessMode="+Uri.encode(accessMode)+"&"+
				"lon="+Uri.encode(lon)+"&"+"lat="+Uri.encode(lat)+"&"+"address="+Uri.encode(address)+"&";
	}
	/**
	 * 获取h5链接前缀
	 */
	public static String getBaseUrl(){
		// The prefix already ends with '&', so setUrl appends the first pair straight after it.
		return "http://h5.app.example/?app=h5&";
	}
	public static String getCustomerId() {
		return customerId;
	}
	/**
	 * None of these setters rebuilds url; call setUrl afterwards for a new value to show in the
	 * link.
	 */
	public static void setCustomerId(String customerId) {
		Data.customerId = customerId;
	}
	public static String getModel() {
		return model;
	}
	public static void setModel(String model) {
		Data.model = model;
	}
	public static String getScreenSize() {
		return screenSize;
	}
	public static void setScreenSize(String screenSize) {
		Data.screenSize = screenSize;
	}
	public static String getVersion() {
		return version;
	}
	public static void setVersion(String version) {
		Data.version = version;
	}
	public static String getSystemVersion() {
		return systemVersion;
	}
	public static void setSystemVersion(String systemVersion) {
		Data.systemVersion = systemVersion;
	}
	public static String getUserID() {
		return userID;
	}
	public static void setUserID(String userID) {
		Data.userID = userID;
	}
	public static String getAgency() {
		return agency;
	}
	public static void setAgency(String agency) {
		Data.agency = agency;
	}
	public static String getAccessMode() {
		return accessMode;
	}
	public static void setAccessMode(String accessMode) {
		Data.accessMode = accessMode;
	}
	public static String getLon() {
		return lon;
	}
	public static void setLon(String lon) {
		Data.lon = lon;
	}
	public static String getLat() {
		return lat;
	}
	public static void setLat(String lat) {
		Data.lat = lat;
	}
	public static String getAddress() {
		return address;
	}
	public static void setAddress(String address) {
		Data.address = address;
	}
}
