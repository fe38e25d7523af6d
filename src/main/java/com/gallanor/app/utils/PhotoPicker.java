/*
 * Starts the system camera, gallery picker and crop activities, and names the cache files their
 * results go to. A typical flow starts capture or pick, then calls startZoom with the returned
 * URI. The caller's onActivityResult tells the steps apart by the three request codes. Capture
 * writes to tmp_photo.jpg and crop to tmp_photo_crop.jpg, both in the external cache dir. The
 * Fragment overloads send results to that fragment instead of its activity.
 */
package com.gallanor.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.gallanor.app.activity.ImgFileListActivity;

import java.io.File;

public class PhotoPicker {

	public static final int PHOTO_CAPTURE_REQUEST = 1000;

	public static final int PHOTO_PICK_REQUEST = 1001;

	public static final int PHOTO_ZOOM_REQUEST = 1002;

	private static final String PHOTO_NAME = "tmp_photo.jpg";

	public static final String PHOTO_RECT_NAME = "tmp_photo_crop.jpg";

	/**
	 * Same file that startCapture tells the camera to write, given as a plain path.
	 */
	public static String getCachePhotoPath(Context context) {

		File dir = context.getExternalCacheDir();
		File file = new File(dir, PHOTO_NAME);
		return file.getPath();
	}

	public static Uri getCachePhotoUri(Context context) {

		File dir = context.getExternalCacheDir();
		File file = new File(dir, PHOTO_NAME);
		Uri imgUri = Uri.fromFile(file);
		return imgUri;
	}

	public static Uri getCacheRectPhotoUri(Context context) {

		File dir = context.getExternalCacheDir();
		File file = new File(dir, PHOTO_RECT_NAME);
		Uri imgUri = Uri.fromFile(file);
		return imgUri;
	}
	/**
	 * Opens the in-app picker without asking for a result. startPick uses the system picker and
	 * returns through PHOTO_PICK_REQUEST.
	 */
	public static void startImgFileList(Activity activity) {
		
		Intent intent = new Intent();
        intent.setClass(activity, ImgFileListActivity.class);
        
        activity.startActivity(intent);
	}
	/**
	 * The chosen image's URI comes back in the result intent under PHOTO_PICK_REQUEST.
	 */
	public static void startPick(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, PHOTO_PICK_REQUEST);
	}

	/**
	 * Asks for a square crop whose side is the smallest of the window's shorter side and the
	 * image's shorter side. Example: a 1080x1920 window and a 3000x4000 image give 1080, while a
	 * 600x800 image gives 600. If the image bounds cannot be read, the side is 0.
	 */
	public static void startZoom(Activity activity, Uri uri) {
		Rect rect = SysUtils.getWindowRect(activity);
		Rect bmpRect = LocalBitmap.getBitmapRect(activity, uri);
		int w = Math.min(rect.width(), rect.height());
		int h = Math.min(bmpRect.width(), bmpRect.height());
		int ww = Math.min(w, h);
		w = ww;
		h = ww;
		Uri imgUri = PhotoPicker.getCacheRectPhotoUri(activity);
		// The crop output is written to the cache crop URI rather than returned as data.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("output", imgUri);
		// 1:1的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// 裁剪后的大小
		intent.putExtra("outputX", w);
		intent.putExtra("outputY", h);
		activity.startActivityForResult(intent, PHOTO_ZOOM_REQUEST);
	}

	public static void startPick(Fragment fragment) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		fragment.startActivityForResult(intent, PHOTO_PICK_REQUEST);
	}

	/**
	 * Same as the Activity version, taking the window, bounds and cache dir from the fragment's
	 * activity.
	 */
	public static void startZoom(Fragment fragment, Uri uri) {
		Rect rect = SysUtils.getWindowRect(fragment.getActivity());
		Rect bmpRect = LocalBitmap.getBitmapRect(fragment.getActivity(), uri);
		int w = Math.min(rect.width(), rect.height());
		int h = Math.min(bmpRect.width(), bmpRect.height());
		int ww = Math.min(w, h);
		w = ww;
		h = ww;
		Uri imgUri = PhotoPicker.getCacheRectPhotoUri(fragment.getActivity());
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("output", imgUri);
		// 1:1的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// 裁剪后的大小
		intent.putExtra("outputX", w);
		intent.putExtra("outputY", h);
		fragment.startActivityForResult(intent, PHOTO_ZOOM_REQUEST);
	}

	/**
	 * The photo is written straight to the cache URI, so the result intent is not needed to find
	 * it.
	 */
	public static void startCapture(Activity activity) {
		Uri imgUri = getCachePhotoUri(activity);
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
		activity.startActivityForResult(intent, PHOTO_CAPTURE_REQUEST);
	}

	public static void startCapture(Fragment fragment) {
		Uri imgUri = getCachePhotoUri(fragment.getActivity());
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
		fragment.startActivityForResult(intent, PHOTO_CAPTURE_REQUEST);
	}

}
