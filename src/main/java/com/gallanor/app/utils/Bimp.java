/*
 * Draws an image into a new width-by-height bitmap clipped to a rounded rectangle with the given
 * corner radius; the Bitmap overload wraps its argument in a BitmapDrawable and delegates.
 */
package com.gallanor.app.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片处理: 缩放到给定大小并切成圆角
 */
public class Bimp {

	public static Bitmap createFramedPhoto(int width, int height, Bitmap image, int radius) {
		return createFramedPhotoDrawable(width, height, new BitmapDrawable(image), radius);
	}

	public static Bitmap createFramedPhotoDrawable(int width, int height, Drawable image, int radius) {
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		RectF outerRect = new RectF(0, 0, width, height);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		// The white shape is only a mask: when the layer saved with the SRC_IN paint is restored,
		// image pixels survive only where this shape was drawn.
		canvas.drawRoundRect(outerRect, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The image is stretched to the full output size, so its aspect ratio is not kept.
		image.setBounds(0, 0, width, height);
		canvas.saveLayer(outerRect, paint);
		image.draw(canvas);
		canvas.restore();
		return output;
	}
}
