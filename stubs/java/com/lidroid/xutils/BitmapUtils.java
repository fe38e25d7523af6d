// Stand-in for xUtils 2 BitmapUtils: hands loading to Universal Image Loader (set up by the app); an ImageView
// gets the image, any other view gets it as background.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BitmapUtils {
	private int loadingImage;
	private int loadFailedImage;

	/**
	 * The context is ignored here. xUtils' BitmapUtils uses it to place its caches, while this one
	 * leaves caching to Universal Image Loader's options.
	 */
	public BitmapUtils(Context context) {
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public void display(View container, String uri) {
		display(container, uri, null);
	}

	public void display(final View container, final String uri, final BitmapLoadCallBack<View> callBack) {
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImage)
				.showImageOnFail(loadFailedImage)
				.showImageForEmptyUri(loadFailedImage)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new BitmapDisplayer() {
					@Override
					public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
						imageAware.setImageBitmap(bitmap);
						if (callBack != null) {
							callBack.onLoadCompleted(container, uri, bitmap, new BitmapDisplayConfig(),
									loadedFrom == LoadedFrom.MEMORY_CACHE ? BitmapLoadFrom.MEMORY_CACHE
											: loadedFrom == LoadedFrom.DISC_CACHE ? BitmapLoadFrom.DISK_CACHE
													: BitmapLoadFrom.URI);
						}
					}
				})
				.build();
		ImageLoader.getInstance().displayImage(uri, new ViewAware(container) {
			@Override
			protected void setImageDrawableInto(Drawable drawable, View view) {
				if (view instanceof ImageView) {
					((ImageView) view).setImageDrawable(drawable);
				} else {
					view.setBackground(drawable);
				}
			}

			@Override
			protected void setImageBitmapInto(Bitmap bitmap, View view) {
				if (view instanceof ImageView) {
					((ImageView) view).setImageBitmap(bitmap);
				} else {
					view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
				}
			}
		}, options, callBack == null ? null : new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				callBack.onLoadFailed(container, uri, options.getImageOnFail(container.getResources()));
			}
		});
	}
}
