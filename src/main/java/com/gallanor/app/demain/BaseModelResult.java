/*
 * Result whose payload is a single T, alongside the inherited status.
 */
package com.gallanor.app.demain;

public class BaseModelResult<T> extends BaseResult {

	/**
	 * data里是Entity对象
	 */
	private static final long serialVersionUID = 1L;

	public T data;
}
