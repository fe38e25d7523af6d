/*
 * Decodes images from content URIs at a bounded size, reads their bounds, EXIF rotation and
 * compress format, and turns bitmaps into bytes. getSuitableBitmap is the core step. Both
 * showBitmap overloads run it, write the result to a file, then decode that file again as RGB_565.
 * getBitmapRect supplies image bounds to the crop step in PhotoPicker.
 */
package com.gallanor.app.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public final class LocalBitmap {
	

	/**
	 * Turns the EXIF orientation tag into clockwise degrees. Only the 90, 180 and 270 tags give a
	 * non-zero value. Normal, flipped, missing or unreadable data all return 0. Unlike the other
	 * methods, this one needs an instance.
	 */
	public int getCameraPhotoOrientation(Context context, Uri imageUri,
			String imagePath) {
		int rotate = 0;
		try {

			context.getContentResolver().notifyChange(imageUri, null);
			File imageFile = new File(imagePath);

			int orientation = new ExifInterface(imageFile.getAbsolutePath())
					.getAttributeInt(ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rotate;
	}
	// 显示图片
	public static Bitmap showBitmap(Context context, Uri imgUri)
			throws IOException {
		Bitmap bmp = getSuitableBitmap(context, imgUri,
				480, 360);
		String filepath = Environment.getExternalStorageDirectory()
				+ File.separator + "freething" + File.separator + "temp.jpg";
		FileUtils.saveImage(filepath, bmp);
		Bitmap bitmap = null;
		try {
			InputStream is = new FileInputStream(filepath);
			Options opt = new Options();
			// RGB_565 uses 2 bytes per pixel instead of 4, halving memory. The sample size of 1
			// keeps the saved file's full size.
			opt.inTempStorage = new byte[100 * 1024];
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inSampleSize = 1;
			opt.inInputShareable = true;
			bitmap = BitmapFactory.decodeStream(is, null, opt);
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Same as the first overload, but caps the image at 1440x1080 and writes to the caller's path.
	 */
	public static Bitmap showBitmap(Context context, Uri imgUri,
			String filepath) throws IOException {
		Bitmap bmp = getSuitableBitmap(context, imgUri,
				1440, 1080);
		FileUtils.saveImage(filepath, bmp);
		Bitmap bitmap = null;
		try {
			InputStream is = new FileInputStream(filepath);
			Options opt = new Options();
			opt.inTempStorage = new byte[100 * 1024];
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inSampleSize = 1;
			opt.inInputShareable = true;
			bitmap = BitmapFactory.decodeStream(is, null, opt);
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	// 重尺寸图片
	public static Bitmap resizeBitmap(Context context, Bitmap bmp, int width,
			int height) {
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}

	// 得到适合尺寸的图片 大尺寸导致oom
	public static Bitmap getSuitableBitmap(Context context, Uri uri,
			int maxwidth, int maxheight) throws IOException {
		boolean resize = false;
		int outHeight = 0;
		int outWidth = 0;
		ContentResolver cr = context.getContentResolver();
		Options opt = new Options();
		opt.inJustDecodeBounds = true;
		InputStream is = cr.openInputStream(uri);
		// Returns no pixels while inJustDecodeBounds is set; only opt.outWidth and outHeight are
		// filled.
		Bitmap bmp = BitmapFactory.decodeStream(is, null,
				opt);
		is.close();
		int heightScale = (int) Math.ceil((float) opt.outHeight
				/ (float) maxheight);
		int widthScale = (int) Math.ceil((float) opt.outWidth
				/ (float) maxwidth);
		if (heightScale > 1 || widthScale > 1) {
			resize = true;
			if (heightScale > widthScale) {
				opt.inSampleSize = heightScale;
				outHeight = maxheight;
				double rate = (float) maxheight / (float) opt.outHeight;
				outWidth = (int) Math.ceil(opt.outWidth * rate);
			} else {
				opt.inSampleSize = widthScale;
				outWidth = maxwidth;
				double rate = (float) maxwidth / (float) opt.outWidth;
				outHeight = (int) Math.ceil(opt.outHeight * rate);
			}
		}
		// Must be cleared, or the second decode would again return only bounds.
		opt.inJustDecodeBounds = false;
		is = cr.openInputStream(uri);
		bmp = BitmapFactory.decodeStream(is, null, opt);
		is.close();
		if (resize)
			bmp = Bitmap.createScaledBitmap(bmp, outWidth, outHeight, true);
		return bmp;
	}

	/**
	 * Reads only the image's width and height. If the read fails, the rect stays empty (0,0,0,0)
	 * and is still returned.
	 */
	public static Rect getBitmapRect(Context context, Uri imgUri) {

		Rect rect = new Rect();
		try {
			Options opt = new Options();
			opt.inJustDecodeBounds = true;
			ContentResolver cr = context.getContentResolver();
			InputStream is = cr.openInputStream(imgUri);
			BitmapFactory.decodeStream(is, null, opt);
			is.close();
			rect.set(0, 0, opt.outWidth, opt.outHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rect;
	}

	public static byte[] getBytes(Bitmap bmp) {
		return getBytes(bmp, CompressFormat.JPEG);
	}

	/**
	 * Compresses at quality 100; PNG ignores the quality value.
	 */
	public static byte[] getBytes(Bitmap bmp, CompressFormat format) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bmp.compress(format, 100, bos);
		return bos.toByteArray();
	}

	/**
	 * Finds the file path in the media store's DATA column, then picks the format from its
	 * extension. The cursor is closed in finally even when the query or column lookup throws.
	 */
	public static CompressFormat getCompressFormat(Context context, Uri imgUri) {
		String filename = null;
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(imgUri, proj, null,
					null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			filename = cursor.getString(column_index);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return getCompressFormat(filename);

	}

	/**
	 * Only an extension of "png", in any case, gives PNG; everything else gives JPEG. For example,
	 * "a.PNG" gives PNG, while ".png" gives JPEG because the dot is at index 0, and "photo" with
	 * no dot also gives JPEG.
	 */
	public static CompressFormat getCompressFormat(String filename) {
		CompressFormat format = CompressFormat.JPEG;

		int index = filename.lastIndexOf('.');
		if (index > 0) {
			String ext = filename.substring(index + 1).toLowerCase(
					Locale.getDefault());
			if (ext.equals("png"))
				format = CompressFormat.PNG;
		}
		return format;
	}
}
