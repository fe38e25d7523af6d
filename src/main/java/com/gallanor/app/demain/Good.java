/*
 * Summary record for one listed good: its category, logo and status, where it is to be collected,
 * and the owner's profile. Two helpers turn the raw numbers into display text. getDistanceDesc
 * formats the float distance, and getStatusDesc maps the Status code to a label.
 */
package com.gallanor.app.demain;

import java.io.Serializable;

public class Good extends BaseEnty implements Serializable {
	private static final long serialVersionUID = 1L;

	public int ID;
	public String Name;
	public int CategoryID;
	public String Logo;
	
	public int Status;//状态(0:删除，1:未赠之，2:已赠予)
	public int GMStatus;//赠予时的匹配状况(0:未匹配，1:已匹配)
	
	public String CreateTime;
	public double GetLon;
	public double GetLat;
	public String GetAddress;
	public int UserID;
	public String NickName;
	public String HeaderLogo;
	public int Sex;
	
	/**
	 * Read as metres by getDistanceDesc.
	 */
	public float Distance;
	public String Description;
	public String CreateTimeStr;
	public String CreateTimeFriendStr;

	public String GetCityCode;
	
	public int GetTypeID;
	public String GetTypeName;

	/**
	 * Holds the image list as a single string, not a List.
	 */
	public String ImageList;

	@Override
	public String toString() {
		return "Good [ID=" + ID + ", Name=" + Name + ", CategoryID="
				+ CategoryID + ", Logo=" + Logo + ", Status=" + Status
				+ ", GMStatus=" + GMStatus + ", CreateTime=" + CreateTime
				+ ", GetLon=" + GetLon + ", GetLat=" + GetLat + ", GetAddress="
				+ GetAddress + ", UserID=" + UserID + ", NickName=" + NickName
				+ ", HeaderLogo=" + HeaderLogo + ", Sex=" + Sex + ", Distance="
				+ Distance + ", Description=" + Description
				+ ", CreateTimeStr=" + CreateTimeStr
				+ ", CreateTimeFriendStr=" + CreateTimeFriendStr
				+ ", GetCityCode=" + GetCityCode + ", GetTypeID=" + GetTypeID
				+ ", GetTypeName=" + GetTypeName + "]";
	}

	/**
	 * Cuts the distance to whole metres and compares that value with 1000. 850.7 gives "850m".
	 * 1234 fails the test, so the unrounded value is divided instead: 1.234 is shown as "1.2km". A
	 * negative distance stays in the metre branch.
	 */
	public String getDistanceDesc() {
		int metres = (int) Distance;
		if (metres < 1000) {
			return metres + "m";
		} else {
			return String.format("%.1f", Distance / 1000) + "km";
		}
	}
	
	/**
	 * A code outside 0 to 2 keeps the initial label.
	 */
	public String getStatusDesc() {
		String desc = "未知";
		switch(Status){
		case 0:
			desc = "已失效";
			break;
		case 1:
			desc = "赠送中";
			break;
		case 2:
			desc = "已赠送";
			break;
		}
		return desc;
	}

}
