/*
 * Runs the app's first screen: on first launch it creates and saves an install UUID, reports the
 * install to the server and shows three swipeable guide images, and on later launches it sends the
 * user to MainActivity or LoginActivity and closes. The install report is retried at each start
 * until a success is saved through UCUtils, so the UCUtils flags tie launches together. The guide
 * pager and the row of indicator dots share the imageViews array, which GuidePageChangeListener
 * reads to move the focused dot and to show mLinear on the last page.
 */
package com.gallanor.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.gallanor.app.AppConfig;
import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.gallanor.app.adapter.WelPageAdapter;
import com.gallanor.app.demain.BaseResult;
import com.gallanor.app.net.HttpCallBack;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.QLog;
import com.gallanor.app.utils.StringUtils;
import com.gallanor.app.utils.UCUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.act_welcome)
public class WelComeActivity1 extends BaseActivity {

	@ViewInject(R.id.welcome_bt_login)
	private Button mBtLogin;
	@ViewInject(R.id.welcome_bt_register)
	private Button mBtRegist;
	@ViewInject(R.id.welcome_ll)
	private LinearLayout mLinear;
	@ViewInject(R.id.welcome_vp)
	private ViewPager mWelVP;
	private WelPageAdapter pageAdapter;
	private ImageView[] imageViews;
	@ViewInject(R.id.welcome_vg)
	private ViewGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Posting to a Handler created on the main thread defers the directory creation until
		// after onCreate returns, so it does not hold up the start of the activity.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				File file = new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH);
				if (!file.exists()) {
					file.mkdirs();
				}
			}
		});

		// 如果本地保存有uuid 并且没有完成上传UUID再次上传UUID;
		if (!StringUtils.isEmpty(UCUtils.getInstance().getAppUUID())
				&& !StringUtils.isEmpty(UCUtils.getInstance()
						.getRegistrationID())
				&& !UCUtils.getInstance().getIsLogAppInfo()) {

			// The install-logged flag is only set once the server answers with the success code
			// while a registration ID is present, so this check retries the upload on each launch
			// until that happens.
			appInstall();

		}

		// The guide flag is saved as true right away, so the guide is shown once even if the user
		// leaves before reaching its last page.
		if (!UCUtils.getInstance().getIsGuide()) {

			// 首次安装 生成 UUID注册信息
			QLog.e("zs---------->", "首次安装");
			String uuid = StringUtils.getUUID();
			UCUtils.getInstance().savaAppUUID(uuid);
			UCUtils.getInstance().savaIsGuide(true);
			// HTTP头部添加UserId
			AppContex.HeaderArg.UserID = uuid;

			// 并且上传初始化安装信息
			appInstall();
			showGuidePages();
		}

		else {
			// On later launches the activity only routes and finishes, so its layout is never used
			// for the guide.
			QLog.e("zs---------->", "不是首次安装");
			if (UCUtils.getInstance().isUserLogin()) {
				qStartActivity(MainActivity.class);
			} else {
				qStartActivity(LoginActivity.class);
			}
			finish();
		}

	}

	@OnClick(value = { R.id.welcome_bt_register, R.id.welcome_bt_login })
	@Override
	public void onClick(View v) {

		super.onClick(v);

		switch (v.getId()) {

		case R.id.welcome_bt_register:

			qStartActivity(RegistActivity.class);
			finish();

			break;
		case R.id.welcome_bt_login:

			qStartActivity(LoginActivity.class);
			finish();

			break;

		default:
			break;
		}

	}
	/**
	 * 
	 * 初始化视图数据
	 */
	private void showGuidePages() {

		// Each guide image is a full page of the pager, and each gets a matching dot in group, so
		// the dot count always equals the page count (three here).
		List<ImageView> mImgList = new ArrayList<ImageView>();

		ImageView mImg1 = new ImageView(this);
		final ImageView mImg2 = new ImageView(this);
		ImageView mImg3 = new ImageView(this);

		mImg1.setImageResource(R.drawable.guide1);
		mImg2.setImageResource(R.drawable.guide2);
		mImg3.setImageResource(R.drawable.guide3);

		mImgList.add(mImg1);
		mImgList.add(mImg2);
		mImgList.add(mImg3);

		imageViews = new ImageView[mImgList.size()];

		// Clearing group first keeps old dots from piling up if the guide is built again.
		group.removeAllViews();

		for (int i = 0; i < mImgList.size(); i++) {

			imageViews[i] = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 0, 0, 0);
			imageViews[i].setLayoutParams(new ViewGroup.LayoutParams(8, 8));

			// Dot 0 starts focused because the ViewPager opens on page 0.
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			group.addView(imageViews[i], params);

		}

		pageAdapter = new WelPageAdapter(mImgList);

		mWelVP.setOnPageChangeListener(new GuidePageChangeListener());
		mWelVP.setAdapter(pageAdapter);
	}

	/**
	 * 监听位置发生变化时视图的变化
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {

			// With three pages the last index is 2, so mLinear is visible only while page 2 is
			// selected and hidden on pages 0 and 1.
			if (position == imageViews.length - 1) {

				mLinear.setVisibility(View.VISIBLE);
			} else {
				mLinear.setVisibility(View.GONE);

			}

			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.page_indicator_focused);

				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}

		}

	}

	@Override
	public void onPause() {
		// Calls JPushInterface before the superclass pause, and in onResume before the superclass
		// resume, to keep the push library told of this activity's lifecycle.
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}

	/**
	 * 应用程序安装UUID上传接口
	 */
	private void appInstall() {

		QLog.e("zs-------->", "appInstall  POST");

		// The POST sends no parameters of its own.
		RequestUtils.httpRequest(HttpRequest.HttpMethod.POST,
				RequestURL.APPINSTALL_URL, null,
				new HttpCallBack() {

					@Override
					public void onSuccess(BaseResult result) {

						if (result.status.code == RequestUtils.SUCESS_CODE
								&& !StringUtils.isEmpty(UCUtils.getInstance()
										.getRegistrationID())) {
							QLog.e("zs-------->", "appInstall  OnSuccess");
							UCUtils.getInstance().savaIsLogAppInfo(true);

						}

					}

					@Override
					public void onFailure(String content) {

					}
				});

	}

}
