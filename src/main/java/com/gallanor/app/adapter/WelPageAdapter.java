/*
 * Welcome-screen pager: a CommonPagerAdapter over the given image views, with no extra behavior.
 */
package com.gallanor.app.adapter;

import android.widget.ImageView;

import java.util.List;

/**
 * 欢迎页图片
 */
public class WelPageAdapter extends CommonPagerAdapter {

	public WelPageAdapter(List<ImageView> imgList) {
		setData(imgList);
	}
}
