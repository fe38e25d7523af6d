/*
 * Shows private letters as rows with the comment text and a head image loaded asynchronously
 * through the application's bitmapUtils. The image is loaded into a throwaway ImageView and copied
 * into the row's own view from the callback. A tag check guards that copy so reused rows are not
 * overwritten by stale loads.
 */
package com.gallanor.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.gallanor.app.entity.PrivateLetter;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;
import java.util.List;

public class PrivaLetterAdapter extends BaseAdapter {
	private Context context;

	private LayoutInflater mInflater;

	private List<PrivateLetter> letterList = new ArrayList<PrivateLetter>();

	public PrivaLetterAdapter() {
	}

	public PrivaLetterAdapter(Context context, List<?> list) {
		this.context = context;
		letterList = (List<PrivateLetter>) list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list, which the constructor sets if passed null, counts as empty.
		return letterList != null ? letterList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	ViewHolder viewHolder = null;

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.msg_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.receive_time_tv);
			viewHolder.tvDistance = (TextView) convertView
					.findViewById(R.id.receive_distance_tv);
			viewHolder.ivheadimg = (ImageView) convertView
					.findViewById(R.id.receive_headimg_iv);
			viewHolder.tvComment = (TextView) convertView
					.findViewById(R.id.receive_comment_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		PrivateLetter letter = letterList.get(position);

		viewHolder.tvComment.setText(letter.getComment());
		// Load target only. It is never attached to the layout, so the bitmap reaches the screen
		// only through the callbacks below.
		final ImageView temp = new ImageView(context);
		// The load finishes later; keep the holder of this row, and the address it now shows, so a
		// load for a letter the row showed before is dropped
		final ViewHolder holder = viewHolder;
		final String url = letter.getHeadLogo() + "@80";
		// The tag is rewritten on every bind, so when this row is reused for another letter the
		// tag changes and a callback whose url no longer matches does nothing. Example: a row
		// bound to letter A, then to B, ignores A's load completing later because the tag now
		// holds B's url.
		holder.ivheadimg.setTag(url);
		AppContex.getContext().bitmapUtils.display(temp, url,
				new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						if (url.equals(holder.ivheadimg.getTag()))
							holder.ivheadimg.setImageBitmap(bitmap);
					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
						// A failed load shows the icon drawable, but only if the row still shows
						// this letter.
						if (url.equals(holder.ivheadimg.getTag()))
							holder.ivheadimg.setImageResource(R.drawable.icon);
					}
				});

		return convertView;
	}

	static class ViewHolder {
		public TextView tvTime;
		public TextView tvDistance;
		public ImageView ivheadimg;
		public TextView tvComment;
	}

}
