/*
 * Serializable holder of an int Sex, a NickName and a HeadLogo string.
 */
package com.gallanor.app.entity;

import java.io.Serializable;

public class AmendUser  implements Serializable {

	private static final long serialVersionUID = 1L;

	public int Sex;
	
	public String NickName;
	
	public String HeadLogo;
}
