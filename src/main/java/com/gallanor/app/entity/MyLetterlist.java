/*
 * Serializable row pairing a UserID with an AtUser's ID, sex, nickname and logo, an unread count,
 * last-time strings and a comment.
 */
package com.gallanor.app.entity;

import java.io.Serializable;

public class MyLetterlist implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int UserID;
	
	public int NoReadNum;
	
	public int AtUserID;
	
	public int AtUserSex;
	
	public String AtUserNickName;
	
	public String AtUserHeadLogo;
	
	public String LastTime;
	
	public String LastTimeFriendStr;
	
	public String Comment;

}
