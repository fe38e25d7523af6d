package com.gallanor.app.demain;

import java.io.Serializable;

/**
 * Outcome of a request. code 1 is success; message describes other codes.
 */
public class ClientStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 返回码 1:成功 其它为失败 0精确到类型 如1000:该资源已存在，2000:传递参数错误
	 */
	public int code;

	/**
	 * 返回码或失败描述
	 */
	public String message;

}
