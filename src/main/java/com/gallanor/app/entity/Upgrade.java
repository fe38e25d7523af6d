/*
 * Serializable update answer: an IsNeedUpdate flag, a description, a string version and a download
 * URL.
 */
package com.gallanor.app.entity;

import java.io.Serializable;

public class Upgrade implements Serializable {
	private static final long serialVersionUID = 1L;
	
    public boolean IsNeedUpdate;
	
	public String Description;
	
	public String Version;
	
	public String DownloadUrl;
}
