/*
 * Serializable holder of an int Version, an IsNeedUpdate flag and a list of SysResouresData
 * entries.
 */
package com.gallanor.app.entity;

import java.io.Serializable;
import java.util.List;

public class SysResoures  implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public int Version;
	
	public boolean IsNeedUpdate;
	
	public List<SysResouresData> List;
}
