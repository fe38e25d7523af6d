/*
 * Supplies the thumbnail strip for a fixed array of image URLs, one ImageView row per string,
 * loaded through bitmapUtils with "@400" appended. Tapping a thumbnail rebuilds the static
 * Constant.zoomlist with one ZoomImageView per URL, each loaded through the image loader with
 * "@1600" appended. It then starts ShowBigImageActivity with the tapped index as the "position"
 * extra. selectIndex marks one row as selected.
 */
package com.gallanor.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.gallanor.app.activity.ShowBigImageActivity;
import com.gallanor.app.utils.Constant;
import com.gallanor.app.utils.QLog;
import com.gallanor.app.view.ZoomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class HorizontalListViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * -1 means no row is selected until setSelectIndex is called.
	 */
	private int selectIndex = -1;
	private String[] strings;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.mascot).cacheInMemory(true)
		.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();


	public HorizontalListViewAdapter(Context context, String[] strings) {
		mContext = context;
		this.strings = strings;
		mInflater=( LayoutInflater )mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// strings must not be null; an empty array gives an empty strip.
		return strings.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the URL at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null){
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.item_horizontalv_itemappraise,null);
			holder.mImage=(ImageView)convertView.findViewById(R.id.item_logo_iv);
			convertView.setTag(holder);
		}else{  
            holder=(ViewHolder)convertView.getTag();
        }
		// Selection state is set on every bind because a recycled row may carry the flag from
		// another position.
		if (position == selectIndex){
			convertView.setSelected(true);
		}else{
			convertView.setSelected(false);
		}
		AppContex.getContext().bitmapUtils.display(holder.mImage, strings[position]+"@400");
		
		holder.mImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QLog.e("img", "click  now!");
				//存放到缓存,然后让zoomactivity遍历显示
				Constant.zoomlist = new ArrayList<ZoomImageView>();
				for (int i = 0; i < strings.length; i++) {
					ZoomImageView iv = new ZoomImageView(mContext);
					AppContex.getContext().imageLoader.displayImage(strings[i]+"@1600",iv,options);
					Constant.zoomlist.add(iv);
				}
				mContext.startActivity(new Intent(mContext, ShowBigImageActivity.class).putExtra("position", position));
			}
		});
		return convertView;
	}
	
	
	private static class ViewHolder{
		private ImageView mImage;
	}

	
	public void setSelectIndex(int i){
		selectIndex = i;
	}

	
}
