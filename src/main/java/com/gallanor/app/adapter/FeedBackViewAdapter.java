/*
 * Feeds a ListView with a feedback conversation, one Feedback per row. Each row is inflated from
 * feedback_item_msg_text_left, and its views are cached in a ViewHolder kept as the row's tag.
 * Each row shows the user's Content. Depending on IsBack and IsTemp, it may also show a reply
 * bubble with the service's BackContent or a fixed acknowledgement text. The avatar shows the
 * current login user's HeadLogo when there is one.
 */
package com.gallanor.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.gallanor.app.demain.UserInfo;
import com.gallanor.app.entity.Feedback;
import com.gallanor.app.utils.UCUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 意见反馈适配
 * 
 */
public class FeedBackViewAdapter extends BaseAdapter {

	/**
	 * Backing list read on every call, so counts and positions follow it directly; it must not be
	 * null.
	 */
	public List<Feedback> data;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	
	public FeedBackViewAdapter(Context context,
			List<Feedback> data) {
		this.data = data;
		mInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.mascot).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	
	// 获取记录总数
	@Override
	public int getCount() {
		return data.size();
	}

	// 获取指定位置记录
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	// 获取指定位置行ID
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// ListView需要显示的数据不止一种布局时必须重写此方法
		Feedback entity = data.get(position);
		// IsBack true maps to IMVT_COM_MSG (0) and false to IMVT_TO_MSG (1). ListView requires
		// these codes to lie between 0 and getViewTypeCount() - 1.
		return entity.isIsBack() ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG;
	}

	// 获取布局类型个数
	@Override
	public int getViewTypeCount() {
		// Matches the two IMsgViewType codes.
		return 2;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Feedback entity = data.get(position);
		boolean isBack = entity.isIsBack();

		ViewHolder viewHolder = null;

		// A row is inflated only when no recycled view is supplied; otherwise the holder stored
		// with setTag is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.feedback_item_msg_text_left, null);

			viewHolder = new ViewHolder();
			viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.feedback_msg_layout);
			viewHolder.tvBackContent = (TextView) convertView
					.findViewById(R.id.tv_chatcontent);
			viewHolder.isBack = isBack;

			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_right_chatcontent);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (isBack) {
			/**
			 * 你给客服的意见
			 */
			viewHolder.tvContent.setText(entity.getContent());
			// TextUtils.isEmpty treats both null and "" as empty, so either falls back to the
			// fixed acknowledgement text.
			if (!TextUtils.isEmpty(entity.getBackContent())) {
				System.out.println("------------->three");
				viewHolder.tvBackContent.setText(entity.getBackContent());
			} else {
				System.out.println("------------->two");
				viewHolder.tvBackContent.setText("您的意见已经提交！我们将会仔细研究您的需求");
			}
		} else {
			System.out.println("--------------one");
			viewHolder.tvContent.setText(entity.getContent());
			// Temporary entries hide the whole reply layout, so only the user's own text appears.
			if (entity.IsTemp) {
				//提交成功之前的临时数据
				System.out.println("--------------four");
				viewHolder.relativeLayout.setVisibility(View.GONE);
			}else{
			//提交成功的数据
			viewHolder.relativeLayout.setVisibility(View.VISIBLE);
			viewHolder.tvBackContent.setText("您的意见已经提交！我们将会仔细研究您的需求");
			}
		}
		ImageView logo = (ImageView) convertView.findViewById(R.id.iv_right_userhead);
		// The avatar shows the logged-in user, not a per-entry sender. Nothing is loaded when no
		// user is logged in or HeadLogo is empty.
		UserInfo userInfo = UCUtils.getInstance().getCurLoginUser();
		if(userInfo != null){
			String url_imager = 
					userInfo.HeadLogo;

			if(!TextUtils.isEmpty(url_imager)){
				AppContex.getContext().imageLoader.
				displayImage(url_imager,logo,options);
			}
		}

		return convertView;
	}

	static class ViewHolder {
		public RelativeLayout relativeLayout;
		public TextView tvBackContent;
		public TextView tvContent;
		public boolean isBack = true;
	}

	/**
	 * Row type codes returned by getItemViewType.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}
}
