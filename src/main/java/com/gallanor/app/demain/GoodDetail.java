/*
 * Full view of one good: the list fields of Good plus the owner's mobile, GetNum, a separate
 * DetailStatus and the messages attached to the good. It is shaped as a bean, with get and set
 * pairs over public fields, so callers can use either form.
 */
package com.gallanor.app.demain;

import java.util.List;

public class GoodDetail extends BaseEnty {
	private static final long serialVersionUID = 1L;
	
	public int UserID;
	
	public String Mobile;
	
	public String Description;
	public String ImageList;
	
	/**
	 * Plain count with no rule attached.
	 */
	public int GetNum;
	
	public int ID;
	public String Name;
	public int CategoryID;
	public String Logo;
	
	public int Status;//状态(0:删除，1:未赠之，2:已赠予)
	
	/**
	 * Kept apart from Status and GMStatus, so changing one of the three does not change the
	 * others.
	 */
	public int DetailStatus;// 显示匹配等状态
	public int GMStatus;//赠予时的匹配状况(0:未匹配，1:已匹配)
	
	public String CreateTime;
	public double GetLon;
	public double GetLat;
	public String GetAddress;
	public String NickName;
	public String HeaderLogo;
	public int Sex;
	
	/**
	 * Declared double here, while Good declares Distance as float.
	 */
	public double Distance;
	public String CreateTimeStr;
	public String CreateTimeFriendStr;
	public int GetTypeID;
	public String GetTypeName;
	
	/**
	 * The messages attached to this good, each a full Msg. The list is held as given, and toString
	 * prints it through each Msg's own toString.
	 */
	public List<Msg> MsgList;

	/**
	 * Each pair below reads or writes the public field of the same name directly. No checks or
	 * conversions are done, so a setter and a direct assignment have the same effect.
	 */
	public int getGetTypeID() {
		return GetTypeID;
	}
	public void setGetTypeID(int getTypeID) {
		GetTypeID = getTypeID;
	}
	public String getGetTypeName() {
		return GetTypeName;
	}
	public void setGetTypeName(String getTypeName) {
		GetTypeName = getTypeName;
	}
	public int getUserID() {
		return UserID;
	}
	public void setUserID(int userID) {
		UserID = userID;
	}
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String mobile) {
		Mobile = mobile;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getImageList() {
		return ImageList;
	}
	public void setImageList(String imageList) {
		ImageList = imageList;
	}
	public int getGetNum() {
		return GetNum;
	}
	public void setGetNum(int getNum) {
		GetNum = getNum;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public int getCategoryID() {
		return CategoryID;
	}
	public void setCategoryID(int categoryID) {
		CategoryID = categoryID;
	}
	public String getLogo() {
		return Logo;
	}
	public void setLogo(String logo) {
		Logo = logo;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public int getGMStatus() {
		return GMStatus;
	}
	public void setGMStatus(int gMStatus) {
		GMStatus = gMStatus;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public double getGetLon() {
		return GetLon;
	}
	public void setGetLon(double getLon) {
		GetLon = getLon;
	}
	public double getGetLat() {
		return GetLat;
	}
	public void setGetLat(double getLat) {
		GetLat = getLat;
	}
	public String getGetAddress() {
		return GetAddress;
	}
	public void setGetAddress(String getAddress) {
		GetAddress = getAddress;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getHeaderLogo() {
		return HeaderLogo;
	}
	public void setHeaderLogo(String headerLogo) {
		HeaderLogo = headerLogo;
	}
	public int getSex() {
		return Sex;
	}
	public void setSex(int sex) {
		Sex = sex;
	}
	public double getDistance() {
		return Distance;
	}
	public void setDistance(double distance) {
		Distance = distance;
	}
	public String getCreateTimeStr() {
		return CreateTimeStr;
	}
	public void setCreateTimeStr(String createTimeStr) {
		CreateTimeStr = createTimeStr;
	}
	public String getCreateTimeFriendStr() {
		return CreateTimeFriendStr;
	}
	public void setCreateTimeFriendStr(String createTimeFriendStr) {
		CreateTimeFriendStr = createTimeFriendStr;
	}
	public List<Msg> getMsgList() {
		return MsgList;
	}
	public void setMsgList(List<Msg> msgList) {
		MsgList = msgList;
	}
	/**
	 * Static accessor for the serialization constant, which is 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	@Override
	public String toString() {
		return "GoodDetail [UserID=" + UserID + ", Mobile=" + Mobile
				+ ", Description=" + Description + ", ImageList=" + ImageList
				+ ", GetNum=" + GetNum + ", ID=" + ID + ", Name=" + Name
				+ ", CategoryID=" + CategoryID + ", Logo=" + Logo + ", Status="
				+ Status + ", GMStatus=" + GMStatus + ", CreateTime="
				+ CreateTime + ", GetLon=" + GetLon + ", GetLat=" + GetLat
				+ ", GetAddress=" + GetAddress + ", NickName=" + NickName
				+ ", HeaderLogo=" + HeaderLogo + ", Sex=" + Sex + ", Distance="
				+ Distance + ", CreateTimeStr=" + CreateTimeStr
				+ ", CreateTimeFriendStr=" + CreateTimeFriendStr + ", MsgList="
				+ MsgList + "]";
	}
	
}
