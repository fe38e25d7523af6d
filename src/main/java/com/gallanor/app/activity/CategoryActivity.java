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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * These raw resource ids only work while the generated R values stay the same. The body is
	 * empty, so these taps do nothing.
	 */
	@OnClick({ 2131296312, 2131296313, 2131296314, 2131296315, 2131296316,
			2131296317, 2131296318, 2131296319, 2131296320, 2131296311 })
	@Override
	public void onClick(View v) {

	}
}
