/*
 * Profile of the signed-in user: the token, nickname, avatar, sex code and mobile number.
 */
package com.gallanor.app.demain;

public class UserInfo extends BaseEnty{

	private static final long serialVersionUID = 1L;
	
	/***
	 * token是用户审核判断通过
	 */
	public String Token;

	/***
	 * 昵称
	 */
	public String NickName;
	
	/***
	 * 头像
	 */
	public String HeadLogo;
	
	/***
	 * 性别
	 */
	public int Sex;
	
	/***
	 * 手机号码
	 */
	public String Mobile;
	
}
