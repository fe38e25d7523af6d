package com.gallanor.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 弹出框第一个列表, 选中的一行高亮
 */
public class PopLVAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mList;
	private int selectedPosition = -1;

	public PopLVAdapter(Context context, List<String> list) {
		mContext = context;
		mList = list;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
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
		}
		textView.setText(mList.get(position));
		if (position == selectedPosition) {
			textView.setTextColor(0xffffa700);
			textView.setBackgroundColor(Color.WHITE);
		} else {
			textView.setTextColor(0xff333333);
			textView.setBackgroundColor(0xffeeeeee);
		}
		return textView;
	}
}
