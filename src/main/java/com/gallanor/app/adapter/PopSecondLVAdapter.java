/*
 * A plain ArrayAdapter over a string array, showing each value in the platform's one-line row
 * layout.
 */
package com.gallanor.app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 弹出框第二个列表
 */
public class PopSecondLVAdapter extends ArrayAdapter<String> {

	public PopSecondLVAdapter(Context context, String[] values) {
		super(context, android.R.layout.simple_list_item_1, values);
	}
}
