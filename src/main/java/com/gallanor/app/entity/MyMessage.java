/*
 * Serializable record of one message between a sender and a receiver about a GoodID, with status,
 * sender details, position, text, time strings and distance. All fields are public and there are
 * no accessors.
 */
package com.gallanor.app.entity;

import java.io.Serializable;

public class MyMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	public int ID;
	public int SenderID;//发送方
	public int ReceiverID;//接收方
	public int GoodID;//相关商品ID
	public int MsgStatus;//状态1：接收中；2：已自取；3：撤销；4：超时；5：已送达；
	public int SenderSex;//性别(1：男；2：女)（发送者）
	public double Lon;//经度
	public double Lat;//纬度
	public String Content;//通讯内容
	public String CreateTime;//消息生成时间
	public String SenderName;//发送方昵称
	public String SenderLogo;//发送方头像
	public String SenderMobile;//发送方手机号码（发送方同意交换联方式后才返回）
	public String CreateTimeStr;//发帖时间字符串，绝对时间
	public String CreateTimeFriendStr;//发帖时间字符串，量天距离
	/**
	 * Distance is a float while Lon and Lat are double, so it keeps less precision than the
	 * coordinates.
	 */
	public float Distance;// 距离
	
	
	/**
	 * Prints all sixteen fields in declaration order.
	 */
	@Override
	public String toString() {
		return "MyMessage [ID=" + ID + ", SenderID=" + SenderID
				+ ", ReceiverID=" + ReceiverID + ", GoodID=" + GoodID
				+ ", MsgStatus=" + MsgStatus + ", SenderSex=" + SenderSex
				+ ", Lon=" + Lon + ", Lat=" + Lat + ", Content=" + Content
				+ ", CreateTime=" + CreateTime + ", SenderName=" + SenderName
				+ ", SenderLogo=" + SenderLogo + ", SenderMobile="
				+ SenderMobile + ", CreateTimeStr=" + CreateTimeStr
				+ ", CreateTimeFriendStr=" + CreateTimeFriendStr + ", Distance="
				+ Distance + "]";
	}

	
	
}
