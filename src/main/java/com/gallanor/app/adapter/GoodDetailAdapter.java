/*
 * Renders the message list on a good's detail screen. Each Msg row shows the sender's avatar,
 * name, sex icon, time, distance and text, and can also show a contact phone row. getView fills
 * the shared viewHolder field, then calls setListener, setGetLink and setReply, which all read
 * that field, so they must run only after it points at the current row. Reply clicks go to the
 * OnMsgClickCallBack set through setOnMsgClick. Whether they are wired depends on
 * GoodDetailActivity's static detailStatus and on the logged-in user.
 */
package com.gallanor.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.gallanor.app.activity.BaseActivity;
import com.gallanor.app.activity.GoodDetailActivity;
import com.gallanor.app.activity.PersonHomePageAcitivy;
import com.gallanor.app.demain.Msg;
import com.gallanor.app.fragment.CallOrClipkFragment;
import com.gallanor.app.listener.OnMsgClickCallBack;
import com.gallanor.app.utils.Constant;
import com.gallanor.app.utils.QLog;
import com.gallanor.app.utils.UCUtils;
import com.gallanor.app.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class GoodDetailAdapter extends ArrayAdapter<Msg> {
	private static final String TAG = GoodDetailAdapter.class.getSimpleName();
	/**
	 * Holder of the row currently being bound. It is rewritten on every getView call and read by
	 * the three helper methods.
	 */
	private ViewHolder viewHolder;
	/**
	 * Row layout id, inflated for each new row.
	 */
	private int resourceId;
	private Context context;
	private OnMsgClickCallBack msgCallBack;
	private DisplayImageOptions options;
	class ViewHolder {
		public CircleImageView getLogo;
		public TextView getName;
		public TextView getTime;
		public TextView getMsg;
		public TextView getDistance;
		public LinearLayout getLinkLL;
		public TextView getMobile;
		public LinearLayout msgLin;
		public ImageView getSex;
	}

	public GoodDetailAdapter(Context context, int textViewResourceId,
			List<Msg> data) {
		super(context, textViewResourceId, data);
		resourceId = textViewResourceId;
		this.context = context;
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.mascot).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// Logs the list size, so data must not be null here.
		QLog.i(TAG, "-->adapter:%d", data.size());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QLog.i(TAG, "-->getView:%d", position);
		// getItem comes from ArrayAdapter and returns the element at position in the backing list.
		final Msg msg = getItem(position);
		View view;
		// A new view is inflated and its child views are looked up once; recycled views return
		// their holder through getTag.
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(resourceId, null);
			viewHolder = new ViewHolder();
			viewHolder.getLogo = (CircleImageView) view
					.findViewById(R.id.get_logo_cv);
			viewHolder.getName = (TextView) view
					.findViewById(R.id.get_name_tv);
			viewHolder.getTime = (TextView) view
					.findViewById(R.id.get_time_tv);
			viewHolder.getMsg = (TextView) view.findViewById(R.id.get_msg_tv);
			viewHolder.getDistance = (TextView) view
					.findViewById(R.id.get_distance_tv);
			viewHolder.getLinkLL = (LinearLayout) view
					.findViewById(R.id.get_linkmode_ll);
			viewHolder.getMobile = (TextView) view
					.findViewById(R.id.get_mobile_tv);
			viewHolder.getSex = (ImageView) view
					.findViewById(R.id.get_sex_iv);
			viewHolder.msgLin = (LinearLayout) view
					.findViewById(R.id.msg_linear);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
			QLog.i(TAG, "-->getView:%s", "convertView is not null");
		}
		AppContex.getContext().imageLoader.displayImage((msg.SenderLogo+"@200"),viewHolder.getLogo,options);
		viewHolder.getTime.setText(msg.CreateTimeFriendStr);
		// When MType is 2, the text is prefixed with the reply target. For example, ReplyUserName
		// "X" and Content "ok" give "回复 X:ok". Any other MType shows Content alone.
		viewHolder.getMsg
				.setText((msg.MType == 2 ? ("回复 " + msg.ReplyUserName + ":")
						: "") + msg.Content);
		// Distance is divided by 1000 and shown with two decimals, so 1530 becomes "1.53km".
		viewHolder.getDistance.setText(String.format("%.2fkm",
				msg.Distance / 1000.0));
		viewHolder.getName.setText(msg.SenderName);
		if (msg.SenderSex ==1) {
			//如果是1,是男生
			viewHolder.getSex.setImageResource(R.drawable.boy);
		}else{
			//否则显示女生
			viewHolder.getSex.setImageResource(R.drawable.girl);
		}
		//头像点击事件
		setListener(msg);
		//显示联系电话
		setGetLink(msg);
		//点击留言回复
		setReply(msg);
		return view;
	}
	/**
	 * 点击留言回复
	 */
	private void setReply(final Msg msg) {
		// 复用的行不保留其他留言的点击事件
		viewHolder.msgLin.setOnClickListener(null);

		// Replying is offered only while the static detailStatus is 1, 2 or 8, only to a logged-in user
		// and only on messages not sent by that user. setOnMsgClick must have been called before
		// the row is clicked.
		if( (GoodDetailActivity.detailStatus == Constant.SENDING)|
			(GoodDetailActivity.detailStatus == Constant.OWNER_SENDING)|
			(GoodDetailActivity.detailStatus == Constant.GETTING)){
			// The login check comes first, so the && short-circuit dereferences getCurLoginUser
			// only when a user is logged in.
			if (UCUtils.getInstance().isUserLogin() && !msg.SenderMobile.equals(UCUtils.getInstance().getCurLoginUser().Mobile)) {
				
				QLog.e(TAG, msg.SenderMobile+"     "+UCUtils.getInstance().getCurLoginUser().Mobile);
				
				viewHolder.msgLin.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						msgCallBack.showReplyMsg(msg.ID);
					}
				});
			}
		}
	}
	/**
	 * 头像点击事件
	 */
	private void setListener(final Msg msg) {
		// Each bind replaces the avatar's listener, so a reused row opens the profile of its
		// current sender.
		viewHolder.getLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				// The sender id is stored in the Bundle under "UserId" for PersonHomePageAcitivy.
				b.putInt("UserId", msg.SenderID);
				intent.putExtras(b);
				intent.setClass(context, PersonHomePageAcitivy.class);
				context.startActivity(intent, b);
			}
		});
	}

	/**
	 * 显示电话
	 * 
	 * @param msg
	 */
	private void setGetLink(final Msg msg) {
		// Only MsgStatus 1 shows the phone row; any other status hides it with GONE.
		if (msg.MsgStatus == 1) {
			viewHolder.getLinkLL.setVisibility(View.VISIBLE);
			viewHolder.getMobile.setText(msg.SenderMobile);
			// The click reads the number back from this TextView and trims it, rather than reading
			// msg.
			final TextView mobileView = viewHolder.getMobile;
			viewHolder.getLinkLL.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CallOrClipkFragment callOrClip = new CallOrClipkFragment(
							mobileView.getText().toString().trim());
					// The cast requires the adapter's Context to be a BaseActivity.
					callOrClip.show(
							((BaseActivity) context).getFragmentManager(),
							"callOrClip");
				}
			});

		} else {
			viewHolder.getLinkLL.setVisibility(View.GONE);
		}
	}
	/**
	 * 回复事件点击释放
	 * @param msgCallBack
	 */
	public void setOnMsgClick(OnMsgClickCallBack msgCallBack){
		// Stores the callback that setReply's click handler calls with the message ID.
		this.msgCallBack=msgCallBack;
	}
}
