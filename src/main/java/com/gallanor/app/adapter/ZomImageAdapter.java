/*
 * Pages over ZoomImageView instances built in advance, detaching each one from any old parent
 * before the superclass adds it.
 */
package com.gallanor.app.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.gallanor.app.view.ZoomImageView;

import java.util.List;

/**
 * 大图浏览; 图片控件在前一个界面里已建好, 可能还挂在上次打开的界面上
 */
public class ZomImageAdapter extends CommonPagerAdapter {
	private List<ZoomImageView> mImageViews;

	public ZomImageAdapter(List<ZoomImageView> imageViews, Context context) {
		mImageViews = imageViews;
		setData(imageViews);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ZoomImageView imageView = mImageViews.get(position);
		// addView throws when the child already has a parent, so an image still attached elsewhere
		// is removed first.
		if (imageView.getParent() != null) {
			((ViewGroup) imageView.getParent()).removeView(imageView);
		}
		return super.instantiateItem(container, position);
	}
}
