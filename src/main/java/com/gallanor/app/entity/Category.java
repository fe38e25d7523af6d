/*
 * Serializable record of ID, Sort, Name and a boxed IsUsed that may be null.
 */
package com.gallanor.app.entity;

import java.io.Serializable;

public class Category  implements Serializable {

	private static final long serialVersionUID = 1L;
	public int ID;
	public int Sort;
	public String Name;
	public Boolean IsUsed;
	
}
