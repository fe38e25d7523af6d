/*
 * Serializable system message record: ID, related GoodID, text and three time strings, all in
 * public fields.
 */
package com.gallanor.app.entity;

import java.io.Serializable;

public class MySysMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int ID;
	
	public int GoodID;//相关商品ID
	
	public String Content;//通讯内容
	
	public String CreateTime;//消息生成时间

	public String CreateTimeStr;//发帖时间字符串，绝对时间
	
	public String CreateTimeFriendStr;//发帖时间字符串，量天距离
}
