/*
 * Serializable record of one rating: who wrote it, which item it rates, a star count, a remark,
 * images and two time strings. Every field is public and also has a getter and setter, so direct
 * access and the accessors read and write the same state.
 */
package com.gallanor.app.entity;

import java.io.Serializable;

public class Appraise implements Serializable {

	private static final long serialVersionUID = 1L;

	public int ID;
	public int UserID;
	public String HeadLogo;
	public String CreateTime;
	public String CreateTimeFriendStr;
	public int GoodID;
	public int StarNum;
	public String Remark;
	public String Images;
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public int getUserID() {
		return UserID;
	}
	public void setUserID(int userID) {
		UserID = userID;
	}
	public String getHeadLogo() {
		return HeadLogo;
	}
	public void setHeadLogo(String headLogo) {
		HeadLogo = headLogo;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getCreateTimeFriendStr() {
		return CreateTimeFriendStr;
	}
	public void setCreateTimeFriendStr(String createTimeFriendStr) {
		CreateTimeFriendStr = createTimeFriendStr;
	}
	public int getGoodID() {
		return GoodID;
	}
	public void setGoodID(int goodID) {
		GoodID = goodID;
	}
	public int getStarNum() {
		return StarNum;
	}
	public void setStarNum(int starNum) {
		StarNum = starNum;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	public String getImages() {
		return Images;
	}
	public void setImages(String images) {
		Images = images;
	}
	/**
	 * Static and returns the fixed value 1; it is not tied to any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	/**
	 * Prints every instance field in declaration order; a null string shows as the text null.
	 */
	@Override
	public String toString() {
		return "Appraise [ID=" + ID + ", UserID=" + UserID + ", HeadLogo="
				+ HeadLogo + ", CreateTime=" + CreateTime
				+ ", CreateTimeFriendStr=" + CreateTimeFriendStr + ", GoodID="
				+ GoodID + ", StarNum=" + StarNum + ", Remark=" + Remark
				+ ", Images=" + Images + "]";
	}
	
}
