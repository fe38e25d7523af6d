/*
 * Shows strings in the platform's one-line row and gives the row at selectedPosition the highlight
 * color, every other row the normal text color.
 */
package com.gallanor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 弹出框第一个列表, 选中的一行高亮
 */
public class PopLVAdapter extends ArrayAdapter<String> {
	/**
	 * -1 means no row is highlighted. The color changes only when getView runs again, so call
	 * notifyDataSetChanged after setSelectedPosition.
	 */
	private int selectedPosition = -1;

	public PopLVAdapter(Context context, List<String> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) super.getView(position, convertView, parent);
		// Set on every call, because a recycled row may still carry the highlight.
		textView.setTextColor(position == selectedPosition ? 0xffffa700 : 0xff333333);
		return textView;
	}
}
