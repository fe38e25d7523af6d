/*
 * Serializable record of one message in a thread: its ID, the owner, sender and target user IDs,
 * an IsSend flag, a logo and the text; toString prints each field.
 */
package com.gallanor.app.entity;

import java.io.Serializable;

public class RecordDetails implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public int ID;
	public int UserID;//帖子所属人
	public int FromUserID;//问答发起人
	public int ToUserID;//问答对眼，在主存信息中，携带次字段为空
	public boolean IsSend; //通信内容是消息创建人发出，true：相反
	public String HeadLogo; //头像地址
	public String Comment;// 通信内容
	@Override
	public String toString() {
		return "RecordDetails [ID=" + ID + ", UserID="
				+ UserID + ", FromUserID=" + FromUserID + ", ToUserID="
				+ ToUserID + ", IsSend=" + IsSend + ", HeadLogo="
				+ HeadLogo + ", Comment=" + Comment + "]";
	}
	
}
