/*
 * Binds each Appraise record to a review row. The row shows the reviewer's round avatar, a
 * friendly time string, the remark, a five-icon star rating and a horizontal strip of attached
 * pictures. It extends CommonAdapter and supplies convert, which takes the row's views from the
 * ViewHolder and fills them. The picture strip gets its own HorizontalListViewAdapter, built from
 * the comma-separated Images string.
 */
package com.gallanor.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.gallanor.app.entity.Appraise;
import com.gallanor.app.view.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.xc.xcskin.view.XCRoundImageView;

import java.util.List;

/**
 * 我的评价adapter
 * 
 */
public class AppraiseAdapter extends CommonAdapter<Appraise> {
	private Context context;
	/**
	 * Holds the strip adapter built for the most recently bound row; each convert call replaces
	 * it.
	 */
	private HorizontalListViewAdapter adapter;
	private DisplayImageOptions options;

	public AppraiseAdapter(Context context, List<Appraise> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		this.context = context;
		// Failed loads show R.drawable.mascot. Images are cached in memory and on disk and decoded
		// as RGB_565, which uses two bytes per pixel instead of four for ARGB_8888.
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.mascot).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void convert(ViewHolder helper, Appraise item, int position) {
		ImageView iv_star1 = helper.getView(R.id.appraise_ig_start1);
		ImageView iv_star2 = helper.getView(R.id.appraise_ig_start2);
		ImageView iv_star3 = helper.getView(R.id.appraise_ig_start3);
		ImageView iv_star4 = helper.getView(R.id.appraise_ig_start4);
		ImageView iv_star5 = helper.getView(R.id.appraise_ig_start5);

		XCRoundImageView iv_photo = helper.getView(R.id.appraise_photo);
		TextView tv_time = helper.getView(R.id.appraise_tv_time);
		TextView tv_remark = helper.getView(R.id.appraise_remark);

		tv_time.setText(item.CreateTimeFriendStr);
		tv_remark.setText(item.Remark);
		// The suffix "@200" is appended to HeadLogo before the URL goes to the shared image
		// loader.
		AppContex.getContext().imageLoader.displayImage(item.HeadLogo+"@200",iv_photo,options);

		// StarNum sets how many leading icons get R.drawable.star; the rest get star_null. For
		// example, 3 fills the first three and empties the last two. Values outside 0 to 5 leave
		// the five icons as they were.
		switch (item.StarNum) {
		case 0:
			iv_star1.setImageResource(R.drawable.star_null);
			iv_star2.setImageResource(R.drawable.star_null);
			iv_star3.setImageResource(R.drawable.star_null);
			iv_star4.setImageResource(R.drawable.star_null);
			iv_star5.setImageResource(R.drawable.star_null);
			break;
		case 1:
			iv_star1.setImageResource(R.drawable.star);
			iv_star2.setImageResource(R.drawable.star_null);
			iv_star3.setImageResource(R.drawable.star_null);
			iv_star4.setImageResource(R.drawable.star_null);
			iv_star5.setImageResource(R.drawable.star_null);
			break;
		case 2:
			iv_star1.setImageResource(R.drawable.star);
			iv_star2.setImageResource(R.drawable.star);
			iv_star3.setImageResource(R.drawable.star_null);
			iv_star4.setImageResource(R.drawable.star_null);
			iv_star5.setImageResource(R.drawable.star_null);
			break;
		case 3:
			iv_star1.setImageResource(R.drawable.star);
			iv_star2.setImageResource(R.drawable.star);
			iv_star3.setImageResource(R.drawable.star);
			iv_star4.setImageResource(R.drawable.star_null);
			iv_star5.setImageResource(R.drawable.star_null);
			break;
		case 4:
			iv_star1.setImageResource(R.drawable.star);
			iv_star2.setImageResource(R.drawable.star);
			iv_star3.setImageResource(R.drawable.star);
			iv_star4.setImageResource(R.drawable.star);
			iv_star5.setImageResource(R.drawable.star_null);
			break;
		case 5:
			iv_star1.setImageResource(R.drawable.star);
			iv_star2.setImageResource(R.drawable.star);
			iv_star3.setImageResource(R.drawable.star);
			iv_star4.setImageResource(R.drawable.star);
			iv_star5.setImageResource(R.drawable.star);
			break;
		default:
			break;
		}

		HorizontalListView lv = helper.getView(R.id.appraise_logo_lv);
		// Visibility is reset first because a reused row may have been made invisible for an
		// earlier item without pictures.
		lv.setVisibility(View.VISIBLE);
		if (item.Images != null && item.Images.length() > 0) {
			// For example, "a.jpg,b.jpg" yields two entries, one thumbnail each in the strip.
			String[] strings = item.Images.split(",");
			adapter = new HorizontalListViewAdapter(context, strings);
			lv.setAdapter(adapter);
		} else {
			// INVISIBLE rather than GONE keeps the strip's space in the row when there are no
			// pictures.
			lv.setVisibility(View.INVISIBLE);
		}

	}

}
