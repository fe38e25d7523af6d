/*
 * Declares the shared callbacks and helpers of the screens: click, long-click and list-item
 * handlers, a getContext that returns a BaseActivity, two toast helpers and three qStartActivity
 * overloads.
 */
package com.gallanor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

public interface IBaseActFrag {

	void onClick(View v);

	/**
	 * Following Android's listener contract, the boolean return tells whether the long click was
	 * consumed.
	 */
	boolean onLongClick(View v);

	void onItemClick(AdapterView<?> parent, View view, int position, long id);

	boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);

	BaseActivity getContext();

	/** 显示底部Toast信息 */
	void showToast(final String message);

	/** 显示中间Toast信息 */
	void showCenterToast(String message);

	/** 从一个Activity跳转到另一个Activity */
	void qStartActivity(Intent intent);

	/**
	 * Overload that starts the given Activity class without extras.
	 */
	void qStartActivity(Class<? extends Activity> tarActivity);

	/**
	 * Overload that starts the given Activity class with the given Bundle.
	 */
	void qStartActivity(Class<? extends Activity> tarActivity, Bundle bundle);

}
