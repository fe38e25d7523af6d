/*
 * A ViewPager with no behavior of its own; the two-argument constructor is the one used when the
 * view is inflated from XML.
 */
package com.gallanor.app.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 赠品详情头部的图片ViewPager
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
