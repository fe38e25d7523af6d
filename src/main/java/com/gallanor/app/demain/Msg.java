/*
 * One message about a good. It holds the sender and receiver ids, the sender's profile and
 * location, the content and creation time, and the reply author. The MsgStatus, CStatus and MType
 * codes carry the state, image flag and kind of message.
 */
package com.gallanor.app.demain;

public class Msg extends BaseEnty {
	private static final long serialVersionUID = 1L;
	public int ID;
	/**
	 * 发送者ID
	 */
	public int SenderID;
	/**
	 * 接收者ID
	 */
	public int ReceiverID;
	/**
	 * 物品ID
	 */
	public int GoodID;
	
	/**
	 * 状态(0:删除，1：未，2：已)
	 * 主动发起算2，待确认时算1，确认了重置0
	 */
	public int MsgStatus;
	/**
	 * Position tied to the message, with Lon first and Lat second, the same order as Good's GetLon
	 * and GetLat.
	 */
	public double Lon;
	public double Lat;
	public String Content;
	public String CreateTime;
	public String SenderName;
	public String SenderLogo;
	public String SenderMobile;
	/**
	 * ChatImgStatus(1:附带图片 0：不附带)
	 */
	public int CStatus;
	public int SenderSex;
	
	/**
	 * Double, as in GoodDetail, not float as in Good.
	 */
	public double Distance;
	
	public int MType;//0:普通消息，1:点对点音频消息
	
	/**
	 * 留言回复者id
	 */
	public int ReplyUserID;
	
	/**
	 * 回复者姓名
	 */
	public String ReplyUserName;
	
	/**
	 * 易读的时间格式化
	 */
	public String CreateTimeStr;
	
	/**
	 * Second preformatted time string, carried as given next to CreateTimeStr.
	 */
	public String CreateTimeFriendStr;
	
	@Override
	public String toString() {
		return "Msg [ID=" + ID + ", SenderID=" + SenderID + ", ReceiverID="
				+ ReceiverID + ", GoodID=" + GoodID + ", MsgStatus="
				+ MsgStatus + ", Lon=" + Lon + ", Lat=" + Lat + ", Content="
				+ Content + ", CreateTime=" + CreateTime + ", SenderName="
				+ SenderName + ", SenderLogo=" + SenderLogo
				+ ", SenderMobile=" + SenderMobile + ", CStatus=" + CStatus
				+ ", SenderSex=" + SenderSex + ", Distance=" + Distance
				+ ", MType=" + MType + ", ReplyUserID=" + ReplyUserID
				+ ", ReplyUserName=" + ReplyUserName + ", CreateTimeStr="
				+ CreateTimeStr + ", CreateTimeFriendStr="
				+ CreateTimeFriendStr + "]";
	}
	
}
