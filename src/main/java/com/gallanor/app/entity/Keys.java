/*
 * String constants, each equal to its own name, for use as keys; the class holds no state and has
 * no methods.
 */
package com.gallanor.app.entity;

public class Keys {

	public final static String UPDATE_INSTALL_TIME = "UPDATE_INSTALL_TIME";
	
	public final static String INSTALL_TIME = "INSTALL_TIME";
	
	public final static String CITY_NAME = "CITY_NAME";
	
	public final static String CITY_CODE = "CITY_CODE";
	
	public final static String SWITCH_NOTIF = "SWITCH_NOTIF";
	
	public final static String SWITCH_LETTER = "SWITCH_LETTER";
	
	public final static String MSG="MSG";
	
}
