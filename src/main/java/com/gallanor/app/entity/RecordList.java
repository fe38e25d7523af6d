/*
 * Serializable thread holder with a time string, float distance and position, a HasSend flag and a
 * list of RecordDetails; toString prints the list through its own toString.
 */
package com.gallanor.app.entity;

import java.io.Serializable;
import java.util.List;

public class RecordList implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String LastTimeFriendStr;
	public float Distance;// 距离
	public float Lon;// 经度
	public float Lat;// 纬度
	public boolean HasSend; //是否已发送
	public List<RecordDetails> list;// 通信内容结合
	@Override
	public String toString() {
		return "RecordList [LastTimeFriendStr=" + LastTimeFriendStr
				+ ", Distance=" + Distance + ", Lon=" + Lon
				+ ", Lat=" + Lat + ", HasSend=" + HasSend + ", list=" + list
				+ "]";
	}
	
}
