package com.gallanor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 弹出框第二个列表
 */
public class PopSecondLVAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mValues;

	public PopSecondLVAdapter(Context context, String[] values) {
		mContext = context;
		mValues = values;
	}

	@Override
	public int getCount() {
		return mValues.length;
	}

	@Override
	public Object getItem(int position) {
		return mValues[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(mContext);
			int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
			textView.setPadding(padding, padding, padding, padding);
			textView.setTextColor(0xff333333);
		}
		textView.setText(mValues[position]);
		return textView;
	}
}
