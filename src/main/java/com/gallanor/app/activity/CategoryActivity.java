/*
 * Shows the act_category screen of category labels and a back label. Taps on them all go to one
 * handler, which takes no action.
 */
package com.gallanor.app.activity;

import android.os.Bundle;
import android.view.View;

import com.gallanor.app.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 
 * @ClassName: CategoryActivity 
 * @Description: 自定义分类容器
 */
@ContentView(R.layout.act_category)
public class CategoryActivity extends BaseActivity {

	/**
	 * Only the base class's set-up runs; no data is loaded for this screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The body is empty, so these taps do nothing.
	 */
	@OnClick({ R.id.book_category_tv, R.id.cloth_category_tv, R.id.furniture_category_tv,
			R.id.electron_category_tv, R.id.virtual_category_tv, R.id.card_category_tv,
			R.id.pet_category_tv, R.id.plant_category_tv, R.id.other_category_tv, R.id.back_tv })
	@Override
	public void onClick(View v) {

	}
}
