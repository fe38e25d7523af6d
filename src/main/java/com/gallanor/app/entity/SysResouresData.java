/*
 * Serializable entry of an ID, a name and an int CType; toString prints all three.
 */
package com.gallanor.app.entity;

import java.io.Serializable;

public class SysResouresData  implements Serializable {

	private static final long serialVersionUID = 1L;

	public int ID;

	public String Name;

	public int CType;

	@Override
	public String toString() {
		return "SysResouresData [ID=" + ID + ", Name=" + Name + ", CType="
				+ CType + "]";
	}
	
}
