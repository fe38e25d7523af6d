/*
 * Full-screen pager over the shared Constant.zoomlist images. It opens at the index passed as
 * "position" in myBundle, or at 0 when that key is absent.
 */
package com.gallanor.app.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.gallanor.app.R;
import com.gallanor.app.adapter.ZomImageAdapter;
import com.gallanor.app.utils.Constant;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_showbigimage)
public class ShowBigImageActivity extends BaseActivity {
	@ViewInject(R.id.showbigimage_vp)
	private ViewPager showbigimage_vp;

	private ZomImageAdapter mAdapter;
	private int positon = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		positon = myBundle.getInt("position", 0);
		initView();
	}

	private void initView() {
		// The adapter reads the static list directly, so it must be filled before this screen
		// starts.
		mAdapter = new ZomImageAdapter(Constant.zoomlist, this);
		showbigimage_vp.setAdapter(mAdapter);
		showbigimage_vp.setCurrentItem(positon);
	}
}
