/*
 * App-wide constants and mutable static fields that any class can read or overwrite. The static
 * lists, user, select flag and currentLVPosition hold one shared copy for the whole process. Any
 * screen that sets them changes what every other reader sees. The int codes fall into groups:
 * photo request codes, result codes and event status values. Status values are spread across 0 to
 * 10 rather than numbered in group order, so compare them only by name.
 */
package com.gallanor.app.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import com.gallanor.app.AppConfig;
import com.gallanor.app.entity.User;
import com.gallanor.app.view.ZoomImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Constant {

	/**
	 * Inner class used only as a namespace for push message type codes, read as
	 * Constant.PushMessageType.SYSTEMMSG and so on.
	 */
	public class PushMessageType {
		public static final int SYSTEMMSG=0;
		public static final int GETMSG=1;
		public static final int PRIVATELETTER=2;
		public static final int NEARBY=3;
	}
	public static List<ImageView> list;
	public static List<Bitmap> bmp;
	public static List<ZoomImageView> zoomlist;
	public static List<String> drr;
	public static boolean isIntent = false;
	public static User user = null;
	public static ArrayList<String> filelist;
	public static final String IMAGE_FILE_LOCATION = "file:///"
			+ AppConfig.DEFAULT_SAVE_IMAGE_PATH + "temp.jpg";
	/**
	 * Worked out once, when the class loads, from the external storage root at that moment.
	 */
	public static final String APP_INSTALL_LOCATION = Environment.getExternalStorageDirectory().getPath() + File.separator + "Gallanor" + File.separator + "Gallanor.apk";
	public static final int TAKE_PHOTO = 1;
	public static final int CROP_PHOTO = 2;
	public static final int FROM_ALBUM = 3;
	public static int select;

	public static final int PUBLISH_PHONE = 0;
	public static final int SUCCESS_OK = 88;
	public static final int SUCCESS_ERROR = 44;
	public static final int DELECT_SUCCESS = 120;

	public static final String GOOD_DEFINITION = "@250";
	public static final String HEAD_DEFINITION = "@200";
	public static final int PORTRAIT_PHONE = 1;// 上传手机头像
	
	public static final int RESULT_FRESH=110;//刷新标志
	/**
	 * 事件包状态
	 */
	//公共事件
	public static final int LOSE_EFFICACY= 0;	//失效
	//猎物事件
	public static final int SENDING = 1;		//（猎物）发布中
	public static final int SENDED = 3;			//（猎物）已发布	
	public static final int SENDED_NOCANCEL = 9;
	public static final int GETTING = 8;		//（猎物）已接单未评
	public static final int GOT_NOCOMMENT = 6;	//（猎物）已完成未评论
	public static final int GOT = 7;			//（猎物）已完成已评论
	public static final int GOT_NOCOMMENT_NOCANCEL = 10;
	//工人事件
	public static final int OWNER_SENDING = 2;	//（工人）发布中（被其他人接单）
	public static final int SENDED_COMMENT = 4;	//（工人）已发布未评论
	
	
	/**
	 * Starts at -1 and holds no position until some code assigns one.
	 */
	public static  int currentLVPosition = -1;
	public static final int SEND_OK = 5;
}
