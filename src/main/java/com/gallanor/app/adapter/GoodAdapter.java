/*
 * Binds each Good to a home-list row from find_item_thingintroduce. The row shows the name,
 * friendly time, address, distance and status text, plus the good's picture and the poster's round
 * avatar. Distance and status strings come from Good's own getDistanceDesc and getStatusDesc. Both
 * images are loaded through the shared image loader with one set of display options.
 */
package com.gallanor.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.gallanor.app.demain.Good;
import com.gallanor.app.view.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.xc.xcskin.view.XCRoundImageView;

import java.util.List;

/**
 * 首页listView 物品adapter
 * 
 */
public class GoodAdapter extends CommonAdapter<Good> {

	/**
	 * Failed loads show R.drawable.mascot. Results are cached in memory and on disk and decoded as
	 * RGB_565.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.mascot).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	public GoodAdapter(Context context, List<Good> mDatas) {
		super(context, mDatas, R.layout.find_item_thingintroduce);
	}

	@Override
	public void convert(ViewHolder helper, Good item, int position) {
		SelectableRoundedImageView logo = helper
				.getView(R.id.find_goods_imageview);
		XCRoundImageView head_logo = helper.getView(R.id.find_head_imageview);

		TextView name = helper.getView(R.id.find_goodsname_text);
		TextView time = helper.getView(R.id.find_time_tv);
		TextView address = helper.getView(R.id.find_address_tv);
		TextView status = helper.getView(R.id.find_status_tv);
		TextView distince = helper.getView(R.id.find_distince_tv);

		name.setText(item.Name);
		time.setText(item.CreateTimeFriendStr);
		address.setText(item.GetAddress);
		distince.setText(item.getDistanceDesc());
		status.setText(item.getStatusDesc());

		// Sets a local icon before the remote HeaderLogo load is started.
		head_logo.setImageResource(R.drawable.icon);

		// The picture and avatar URLs get "@250" and "@200" appended before loading.
		AppContex.getContext().imageLoader.displayImage(item.Logo + "@250", logo,options);
		AppContex.getContext().imageLoader.displayImage(item.HeaderLogo + "@200", head_logo,options);
	}

}
