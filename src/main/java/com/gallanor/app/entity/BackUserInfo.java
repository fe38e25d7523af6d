/*
 * Serializable snapshot of a user's profile and counters, held in public fields with no accessors.
 * StarLevel is a float, so it can hold fractions, while every counter is an int.
 */
package com.gallanor.app.entity;

import java.io.Serializable;

public class BackUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public float StarLevel;
	public int Integral;
	public int FreezeIntegral;
	public int GoodNumber;
	public int GetGoodNumber;
	public int CommentNumber;
	public int ComentNumberAtMe;
	public int ComentNumberAtTa;
	public int ID;
	public int Sex;
	public String Mobile;
	public String NickName;
	public String HeadLogo;
	
	/**
	 * Lists all thirteen fields in declaration order, a null string shown as null.
	 */
	@Override
	public String toString() {
		return "BackUserInfo [StarLevel=" + StarLevel + ", Integral="
				+ Integral + ", FreezeIntegral=" + FreezeIntegral
				+ ", GoodNumber=" + GoodNumber + ", GetGoodNumber="
				+ GetGoodNumber + ", CommentNumber=" + CommentNumber
				+ ", ComentNumberAtMe=" + ComentNumberAtMe
				+ ", ComentNumberAtTa=" + ComentNumberAtTa + ", ID=" + ID
				+ ", Sex=" + Sex + ", Mobile=" + Mobile + ", NickName="
				+ NickName + ", HeadLogo=" + HeadLogo + "]";
	}


}
