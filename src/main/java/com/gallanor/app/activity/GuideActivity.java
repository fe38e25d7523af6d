/*
 * Shows a four-page swipeable introduction and moves to the main screen from its last page.
 * onCreate stores the guide flag, inflates the four page layouts into one list and hands it to a
 * CommonPagerAdapter on the injected pager. It also makes this activity the click listener of the
 * fourth page's button, which leads to onClick opening MainActivity.
 */
package com.gallanor.app.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.gallanor.app.R;
import com.gallanor.app.adapter.CommonPagerAdapter;
import com.gallanor.app.utils.UCUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.act_guide)
public class GuideActivity extends BaseActivity {
	
	@ViewInject(R.id.viewPager)
	private ViewPager mViewPager;
	
	private List<View> mViews;
	private CommonPagerAdapter mGuideAdapter;
	private Button btnExperience;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is stored as soon as the screen is created, so it is already set if the user
		// leaves without reaching the last page.
		UCUtils.getInstance().savaIsGuide(true);
		mViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		View view1 = mInflater.inflate(R.layout.guide_item_one,null);
		View view2 = mInflater.inflate(R.layout.guide_item_two,null);
		View view3 = mInflater.inflate(R.layout.guide_item_three, null);
		View view4 = mInflater.inflate(R.layout.guide_item_four, null);
		btnExperience = (Button) view4.findViewById(R.id.btn_experience);
		// Only the fourth page's button is registered, so onClick runs only from that page.
		btnExperience.setOnClickListener(this);
		mViews.add(view1);
		mViews.add(view2);
		mViews.add(view3);
		mViews.add(view4);
		
		mGuideAdapter = new CommonPagerAdapter();
		mGuideAdapter.setData(mViews);
		mViewPager.setAdapter(mGuideAdapter);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		qStartActivity(MainActivity.class);
		// Finishing takes the guide off the back stack, so Back from the main screen does not
		// return here.
		finish();
	}
	
}
