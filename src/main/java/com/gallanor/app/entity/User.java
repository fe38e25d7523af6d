package com.gallanor.app.entity;

public class User {
	
	/*****获取验证码实体***********/
	public String mobileCode;// 手机号码(String)
	public String verifyCodeToken;// 验证码令牌(String)
	/*****获取注册实体**************/
	public String Sex;// 性别(1：男，2：女)
	public String NickName;// 昵称(String)
	public String Mobile;// 手机号码(String)
	public String HeadLogo;// 头像地址(String)
	/*****获取缓存信息实体****************/
	// 商品排行
	public String rank="10000";
	// 分类ID，0表示全部
	public String category="0";
	// 上一页最后一条记录的ID标识符，首次请求为0
	public String lastid;
	// 类别：老的 =》 新的 = 0；新的 =》老的 = 1；
	public String sort;
	public int ID;
	public String Token;//Token

}
