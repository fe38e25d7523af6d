/*
 * Binds chat records to a two-sided row layout. Each record fills either the own-message block or
 * the other-party block, based on its IsSend flag, and the other block is hidden. The head image
 * is loaded through the shared image loader from the application context, with one options object
 * held per adapter.
 */
package com.gallanor.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.gallanor.app.entity.RecordDetails;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.xc.xcskin.view.XCRoundImageView;

import java.util.List;

public class LetterAdapter extends CommonAdapter<RecordDetails> {

	/**
	 * Shared by every row. A failed load shows the mascot drawable, and RGB_565 uses two bytes per
	 * pixel instead of four.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.mascot).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public LetterAdapter(Context context, List<RecordDetails> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder holder, RecordDetails item, int position) {
		XCRoundImageView cIvUser = (XCRoundImageView) holder
				.getView(R.id.letter_item_civ_userhead);
		XCRoundImageView cIvSender = (XCRoundImageView) holder
				.getView(R.id.letter_item_civ_senderhead);
		TextView tvUser = (TextView) holder.getView(R.id.letter_item_tv_user_chatcontent);
		TextView tvSender = (TextView) holder
				.getView(R.id.letter_item_tv_sender_chatcontent);
		RelativeLayout myRly = (RelativeLayout) holder.getView(R.id.letter_my_rl);
		RelativeLayout otherRly = (RelativeLayout) holder.getView(R.id.letter_other_rl);
		// Both blocks exist in each recycled row, so both visibilities are set on every call.
		// Setting only one would leave the previous record's side showing.
		if (item.IsSend) {
			otherRly.setVisibility(View.GONE);
			myRly.setVisibility(View.VISIBLE);
			tvUser.setText(item.Comment);
			AppContex.getContext().imageLoader.displayImage(item.HeadLogo + "@200", cIvUser,
					options);
		} else {
			otherRly.setVisibility(View.VISIBLE);
			myRly.setVisibility(View.GONE);
			tvSender.setText(item.Comment);
			AppContex.getContext().imageLoader.displayImage(item.HeadLogo + "@200", cIvSender,
					options);
		}
	}
}
