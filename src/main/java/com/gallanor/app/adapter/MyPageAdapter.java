package com.gallanor.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallanor.app.activity.ShowBigImageActivity;

import java.util.List;

/**
 * 赠品详情的图片; 点击一张打开大图(Constant.zoomlist)
 */
public class MyPageAdapter extends PagerAdapter {
	private Context mContext;
	private List<ImageView> mImageViews;

	public MyPageAdapter(Context context, List<ImageView> imageViews) {
		mContext = context;
		mImageViews = imageViews;
	}

	@Override
	public int getCount() {
		return mImageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = mImageViews.get(position);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShowBigImageActivity.class);
				intent.putExtra("position", position);
				mContext.startActivity(intent);
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
