/*
 * Lists Msg items with sender logo, name, time, content, distance and sex icon, using
 * ArrayAdapter's own item storage and a row layout id given to the constructor. One row can be
 * marked by the static Constant.select, which holds the position to show as selected. Rows pick up
 * a change to it only when they are bound again.
 */
package com.gallanor.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.gallanor.app.demain.Msg;
import com.gallanor.app.utils.Constant;
import com.gallanor.app.utils.QLog;
import com.gallanor.app.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class SendGoodAdapter extends ArrayAdapter<Msg> {
	private static final String TAG = SendGoodAdapter.class.getSimpleName();
	private int resourceId;
	private DisplayImageOptions options;

	public SendGoodAdapter(Context context, int textViewResourceId,
			List<Msg> objects) {
		super(context, textViewResourceId, objects);
		// The id passed as textViewResourceId is used as the whole row layout, not as a text view
		// inside one.
		resourceId = textViewResourceId;
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.mascot).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Msg msg = getItem(position);
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(resourceId, null);
			// Writes the shared viewHolder field, which holds the current row's holder only for
			// the rest of this call.
			viewHolder = new ViewHolder();
			viewHolder.getLogo = (CircleImageView) view
					.findViewById(R.id.send_get_logo_iv);
			viewHolder.getSelect = (ImageView) view
					.findViewById(R.id.send_select_iv);
			viewHolder.getName = (TextView) view
					.findViewById(R.id.send_get_name_tv);
			viewHolder.getTime = (TextView) view
					.findViewById(R.id.send_get_time_tv);
			viewHolder.getMsg = (TextView) view
					.findViewById(R.id.send_get_msg_tv);
			viewHolder.getDistance = (TextView) view
					.findViewById(R.id.send_get_distance_tv);
			viewHolder.getSex = (ImageView) view
					.findViewById(R.id.send_get_msg_im);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
			QLog.i(TAG, "-->getView:%s", "convertView is not null");
		}
		AppContex.getContext().imageLoader.displayImage(msg.SenderLogo, viewHolder.getLogo,
				options);
		// Every bind sets the icon either way, so a recycled row never keeps the selected mark
		// from its previous position.
		if (Constant.select == position) {
			viewHolder.getSelect.setImageResource(R.drawable.send_select);
		} else {
			viewHolder.getSelect.setImageResource(R.drawable.send_unselect);
		}
		viewHolder.getName.setText(msg.SenderName);
		viewHolder.getTime.setText(msg.CreateTimeFriendStr);
		viewHolder.getMsg.setText(msg.Content);
		// Distance is divided by 1000 as a double and shown with two decimals, e.g. 2500 becomes
		// 2.50km.
		viewHolder.getDistance.setText(String.format("%.2fkm",(msg.Distance / 1000d)));
		// Only sex value 1 gets the boy icon; any other value gets the girl icon.
		if (msg.SenderSex == 1) {
			viewHolder.getSex.setImageResource(R.drawable.boy_select);
		} else {
			viewHolder.getSex.setImageResource(R.drawable.girl_select);
		}
		return view;
	}

	class ViewHolder {
		public CircleImageView getLogo;
		public ImageView getSelect;
		public TextView getName;
		public TextView getTime;
		public TextView getMsg;
		public TextView getDistance;
		public ImageView getSex;
	}

	private ViewHolder viewHolder;
}
