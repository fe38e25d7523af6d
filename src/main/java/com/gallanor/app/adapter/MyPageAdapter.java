/*
 * Pages through image views as CommonPagerAdapter does, and makes each page open
 * ShowBigImageActivity with that page's index.
 */
package com.gallanor.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallanor.app.activity.ShowBigImageActivity;

import java.util.List;

/**
 * 赠品详情的图片; 点击一张打开大图(Constant.zoomlist)
 */
public class MyPageAdapter extends CommonPagerAdapter {
	private Context mContext;

	public MyPageAdapter(Context context, List<ImageView> imageViews) {
		mContext = context;
		setData(imageViews);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// The superclass adds the view to the container; a new click listener replaces the old one
		// each time the page is instantiated.
		View imageView = (View) super.instantiateItem(container, position);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShowBigImageActivity.class);
				// The page index travels as the "position" extra.
				intent.putExtra("position", position);
				mContext.startActivity(intent);
			}
		});
		return imageView;
	}
}
