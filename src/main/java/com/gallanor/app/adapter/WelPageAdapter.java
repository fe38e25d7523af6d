package com.gallanor.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 欢迎页图片
 */
public class WelPageAdapter extends PagerAdapter {
	private List<ImageView> mImgList;

	public WelPageAdapter(List<ImageView> imgList) {
		mImgList = imgList;
	}

	@Override
	public int getCount() {
		return mImgList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = mImgList.get(position);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
