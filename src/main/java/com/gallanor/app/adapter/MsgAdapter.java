/*
 * Lists either private-letter conversations or messages in one row layout, and the type given to
 * the constructor picks which list backs the adapter: 100 for MyLetterlist items, 200 for
 * MyMessage items. getCount and getView branch on the same type, and any other value yields an
 * empty list. Rows reuse one ViewHolder stored as the view tag. Tapping the head image opens the
 * person's home page through the hosting activity.
 */
package com.gallanor.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.gallanor.app.activity.BaseActivity;
import com.gallanor.app.activity.PersonHomePageAcitivy;
import com.gallanor.app.entity.MyLetterlist;
import com.gallanor.app.entity.MyMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends BaseAdapter {
	private BaseActivity context;
	private LayoutInflater mInflater;
	private int type;
	private List<MyMessage> myMessages = new ArrayList<MyMessage>();
	private List<MyLetterlist> myLetterlists = new ArrayList<MyLetterlist>();
	private DisplayImageOptions options;

	public MsgAdapter() {
	}

	/**
	 * The context must be a BaseActivity, or the cast fails, and the click handlers need its
	 * qStartActivity. The list is cast unchecked to the element type matching type, so a list of
	 * the wrong type only fails when a row is bound.
	 */
	public MsgAdapter(Context context, List<?> list, int type) {
		this.context = (BaseActivity) context;
		this.type = type;
		if (type == 200) {
			myMessages = (List<MyMessage>) list;
		}
		if (type == 100) {
			myLetterlists = (List<MyLetterlist>) list;
		}
		mInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.mascot).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		if (type == 200) {
			return myMessages.size();
		} else if (type == 100) {
			return myLetterlists.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Holds the holder of the row being bound; getView sets it on each call before use.
	 */
	ViewHolder viewHolder = null;

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.msg_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.msg_name);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.msg_content);
			viewHolder.tvLoction = (TextView) convertView
					.findViewById(R.id.msg_location);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.msg_time);
			viewHolder.imLogo = (ImageView) convertView
					.findViewById(R.id.msg_photo);
			viewHolder.imSex = (ImageView) convertView
					.findViewById(R.id.msg_sex);
			viewHolder.btNum = (Button) convertView
					.findViewById(R.id.msg_bt_letternum);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Letter rows hide the location text. At zero unread, the count button is made invisible
		// rather than gone, so it keeps its place in the layout.
		if (type == 100) {
			final MyLetterlist myLetterlist = myLetterlists.get(position);
			viewHolder.tvContent.setText(myLetterlist.Comment);
			viewHolder.tvLoction.setVisibility(View.GONE);
			viewHolder.tvName.setText(myLetterlist.AtUserNickName);
			viewHolder.tvTime.setText(myLetterlist.LastTimeFriendStr);
			if (myLetterlist.NoReadNum > 0) {
				viewHolder.btNum.setVisibility(View.VISIBLE);
				viewHolder.btNum.setText(String.valueOf(myLetterlist.NoReadNum));
			} else {
				viewHolder.btNum.setVisibility(View.INVISIBLE);
			}
			AppContex.getContext().imageLoader.displayImage(myLetterlist.AtUserHeadLogo + "@100",
					viewHolder.imLogo, options);
			// Sex value 1 shows the boy icon; every other value, including 0, shows the girl icon.
			if (myLetterlist.AtUserSex == 1) {
				viewHolder.imSex.setImageResource(R.drawable.boy_select);
			} else {
				viewHolder.imSex.setImageResource(R.drawable.girl_select);
			}
			// The item is captured as final, so a tap opens the home page of the user this row was
			// bound to, passed under the UserId key.
			viewHolder.imLogo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putInt("UserId", myLetterlist.AtUserID);
					context.qStartActivity(PersonHomePageAcitivy.class, b);
				}
			});

		}
		if (type == 200) {
			final MyMessage message = myMessages.get(position);
			viewHolder.tvContent.setText(message.Content);
			// Distance is divided by 1000 and printed with two decimals, so 1234 becomes 1.23km
			// and 500 becomes 0.50km.
			viewHolder.tvLoction
					.setText(String.format("%.2fkm", message.Distance / 1000f));
			// A GoodID of zero or below marks a message with no sending user. Such a row gets a
			// fixed name, the login drawable instead of a loaded logo, a hidden sex icon and no
			// click handler.
			if (message.GoodID <= 0) {
				viewHolder.tvName.setText("来拿小秘书");
			} else {
				viewHolder.tvName.setText(message.SenderName);
			}
			viewHolder.tvTime.setText(message.CreateTimeFriendStr);
			if (message.GoodID <= 0) {
				viewHolder.imLogo.setImageResource(R.drawable.login);
			} else {
				AppContex.getContext().imageLoader.displayImage(message.SenderLogo + "@100",
						viewHolder.imLogo, options);
			}
			if (message.GoodID <= 0) {
				viewHolder.imSex.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.imSex.setVisibility(View.VISIBLE);
				if (message.SenderSex == 1) {
					viewHolder.imSex.setImageResource(R.drawable.boy_select);
				} else {
					viewHolder.imSex.setImageResource(R.drawable.girl_select);
				}
			}

			if (message.GoodID > 0) {
				viewHolder.imLogo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putInt("UserId", message.SenderID);
						context.qStartActivity(PersonHomePageAcitivy.class, b);
					}
				});
			} else {
				// Recycled rows may still carry a listener for another sender
				viewHolder.imLogo.setOnClickListener(null);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView tvName;
		public TextView tvLoction;
		public TextView tvContent;
		public TextView tvTime;
		public ImageView imSex;
		public ImageView imLogo;
		public Button btNum;
	}
}
