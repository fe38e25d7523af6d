/*
 * Serializable record of one reply: its ID, the GoodID it belongs to, its text and three time
 * strings.
 */
package com.gallanor.app.entity;

import java.io.Serializable;

public class GallanorSecreta implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public int ID;
	public int GoodID;//商品ID,隐藏信息内，隐藏对哪一个信息有作用
	public String Content;//回帖内容
	public String CreateTime;//回帖时间
	public String CreateTimeStr;//发帖时间字符串，绝对时间
	public String CreateTimeFriendStr;//发帖时间字符串，量天距离
	
}
