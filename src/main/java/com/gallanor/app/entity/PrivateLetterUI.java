/*
 * Plain holder, not Serializable, for one letter thread: a time string, distance, position, a sent
 * flag and a list of PrivateLetter items, each behind a getter and setter. Distance, Lon and Lat
 * are int, so they hold only whole numbers, unlike the float fields of RecordList.
 */
package com.gallanor.app.entity;

import java.util.List;

public class PrivateLetterUI {
	private String LastTimeFriendStr;// 最近时间字符串
	private int Distance;// 距离
	private int Lon;// 经度
	private int Lat;// 纬度
	private boolean HasSend;// 是否已发送
	private List<PrivateLetter> list;// 通信内容结合

	public String getLastTimeFriendStr() {
		return LastTimeFriendStr;
	}

	public void setLastTimeFriendStr(String lastTimeFriendStr) {
		LastTimeFriendStr = lastTimeFriendStr;
	}

	public int getDistance() {
		return Distance;
	}

	public void setDistance(int distance) {
		Distance = distance;
	}

	public int getLon() {
		return Lon;
	}

	public void setLon(int lon) {
		Lon = lon;
	}

	public int getLat() {
		return Lat;
	}

	public void setLat(int lat) {
		Lat = lat;
	}

	public boolean isHasSend() {
		return HasSend;
	}

	public void setHasSend(boolean hasSend) {
		HasSend = hasSend;
	}

	public List<PrivateLetter> getList() {
		return list;
	}

	/**
	 * Stores the given list reference, so later changes to that list show through getList.
	 */
	public void setList(List<PrivateLetter> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		return "PrivateLetterUI [LastTimeFriendStr=" + LastTimeFriendStr
				+ ", Distance=" + Distance + ", Lon=" + Lon + ", Lat=" + Lat
				+ ", HasSend=" + HasSend + ", list=" + list + "]";
	}

}
