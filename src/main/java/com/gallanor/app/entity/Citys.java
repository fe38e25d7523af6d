/*
 * Serializable city record with an ID, a code, a name in two forms, a short English name and
 * FChar, all public.
 */
package com.gallanor.app.entity;

import java.io.Serializable;

public class Citys implements Serializable {

	private static final long serialVersionUID = 1L;

	public int ID;
	public String Code;
	public String Name;
	public String NameEn;
	public String ShortNameEn;
	public String FChar;
	/**
	 * Prints every field in declaration order.
	 */
	@Override
	public String toString() {
		return "Citys [ID=" + ID + ", Code=" + Code + ", Name=" + Name
				+ ", NameEn=" + NameEn + ", ShortNameEn=" + ShortNameEn
				+ ", FChar=" + FChar + "]";
	}
	
}
