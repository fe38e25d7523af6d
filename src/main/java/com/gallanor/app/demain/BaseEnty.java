/*
 * Common Serializable base for the app's entity and result classes.
 */
package com.gallanor.app.demain;

import java.io.Serializable;

public class BaseEnty implements Serializable{
	/**
	 * 如果实现序列化需要此定义
	 */
	private static final long serialVersionUID = 1L;
}
