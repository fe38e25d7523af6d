package com.gallanor.app;

import android.os.Environment;

import java.io.File;

/**
 * Save path is fixed at class load and ends with a separator, so names append directly.
 */
public class AppConfig {
	/** 官方网站 **/
	public static final String WEBSITE = "http://site.example/";

	/** App版权申明 **/
	public static final String COPYRIGHT = "Example Corp 版权所有 Copyright © 2015 ";

	/** 保存图片的路径 **/
	public static final String DEFAULT_SAVE_IMAGE_PATH = Environment.getExternalStorageDirectory() + File.separator + "freething" + File.separator;
}
