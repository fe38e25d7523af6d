/*
 * A plain holder for one private message: the avatar address and the message text, as public
 * fields with getters.
 */
package com.gallanor.app.entity;

/**
 * 一条私信, 同RecordDetails
 */
public class PrivateLetter {
	public String HeadLogo;// 头像地址
	public String Comment;// 通信内容

	public String getHeadLogo() {
		return HeadLogo;
	}

	public String getComment() {
		return Comment;
	}
}
