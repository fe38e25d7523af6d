/*
 * Base result that carries only a ClientStatus; subclasses add the data payload.
 */
package com.gallanor.app.demain;

public class BaseResult extends BaseEnty {

	private static final long serialVersionUID = 1L;

	public ClientStatus status;
	
}
