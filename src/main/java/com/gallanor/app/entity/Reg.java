package com.gallanor.app.entity;

import java.io.Serializable;

/**
 * 注册实体
 */
public class Reg implements Serializable {
	/**
	 * Sex is an int here but a String in User, so the value must be converted when moving it
	 * between them.
	 */
	private static final long serialVersionUID = 1L;
	/** 手机号码 */
	public String Mobile;
	/** 手机验证码 */
	public String MobileCode;
	/** 登录密码 */
	public String Pwd;
	/** 确认密码 */
	public String ConfirmPwd;
	/** 验证码ID */
	public String VerifyCodeToken;
	/** 头像地址,SDK 已进行数据保存操作直接字符串返回 */
	public String HeadLogo;
	/** 生理性别 */
	public int Sex;
	/** 昵称 */
	public String NickName;
}
