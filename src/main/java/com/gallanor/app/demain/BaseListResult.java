/*
 * Result whose payload is a list of T, alongside the inherited status.
 */
package com.gallanor.app.demain;

import java.util.List;

public class BaseListResult<T> extends BaseResult {

	/**
	 * 	如果是list集合
	 */
	private static final long serialVersionUID = 1L;

	public List<T> data;
}
