/*
 * Splash screen that fades the layout in over three seconds and makes sure the local city table is
 * filled. When the fade starts, it creates the image folder, presets a default city on the first
 * run, and reports the install if the IDs are present and no report has been logged yet. When the
 * fade ends on the first run, it stores a new UUID, reports the install and retries the city load.
 * In every case it then opens Main or Login depending on the login state, marks the guide flag,
 * and finishes.
 */
package com.gallanor.app.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.jpush.android.api.JPushInterface;

import com.gallanor.app.AppConfig;
import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.gallanor.app.dao.CitysDaoImpl;
import com.gallanor.app.dao.DBSQLiteOpenHelper;
import com.gallanor.app.demain.BaseListResult;
import com.gallanor.app.demain.BaseResult;
import com.gallanor.app.entity.Citys;
import com.gallanor.app.net.HttpCallBack;
import com.gallanor.app.net.HttpCallBackList;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.QLog;
import com.gallanor.app.utils.SPUtils;
import com.gallanor.app.utils.StringUtils;
import com.gallanor.app.utils.UCUtils;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.List;

public class WelComeActivity extends BaseActivity {

	private DBSQLiteOpenHelper db;
	SQLiteDatabase sdb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.act_welcome, null);
		setContentView(view);
		// The helper must exist before initCitys, because initCitys and its callback open
		// databases through db.
		db = new DBSQLiteOpenHelper(this);
		sdb = db.getReadableDatabase();
		initCitys();
		// The alpha goes from 0.1 to 1.0 over 3000 ms, and navigation happens only in
		// onAnimationEnd, so the splash stays up for the whole fade.
		AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
		aa.setDuration(3000);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				File file = new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH);
				if (!file.exists()) {
					file.mkdirs();
				}

				// On the first run the stored city is preset to code "000000" named "全国".
				if (!UCUtils.getInstance().getIsGuide()) {
					SPUtils.put("CITY_CODE", "000000");
					SPUtils.put("CITY_NAME", "全国");
				}

				// The install is reported here only when both the UUID and the registration ID are
				// non-empty and no report has been logged yet.
				if (!StringUtils.isEmpty(UCUtils.getInstance().getAppUUID())
						&& !StringUtils.isEmpty(UCUtils.getInstance().getRegistrationID())
						&& UCUtils.getInstance().getIsLogAppInfo() == false) {
					appInstall();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 第一次安装时，需要先设置用户的唯一标识
				if (UCUtils.getInstance().getIsGuide() == false) {
					// The new UUID is saved and placed in the request header before appInstall, so
					// the install report carries it.
					String uuid = StringUtils.getUUID();
					UCUtils.getInstance().savaAppUUID(uuid);
					AppContex.HeaderArg.UserID = uuid;

					appInstall();
					// This call loads cities again, which starts another download if the first one
					// has not filled the table yet.
					initCitys();
					if (UCUtils.getInstance().isUserLogin()) {
						qStartActivity(MainActivity.class);
					} else {
						qStartActivity(LoginActivity.class);
					}
				} else {
					if (UCUtils.getInstance().isUserLogin()) {
						qStartActivity(MainActivity.class);
					} else {
						qStartActivity(LoginActivity.class);
					}
				}
				// Setting the flag after both branches means the first-run block runs on only one
				// launch.
				UCUtils.getInstance().savaIsGuide(true);
				finish();
			}
		});
	}

	/**
	 * 查询区县市州行政区域
	 * 
	 */
	private List<Citys> initCitys() {
		// Reads all stored cities. If there are none, it GETs the list and inserts it when the
		// reply has the success code; failures are ignored. It returns the list that was stored at
		// call time, not the downloaded one, since the request completes later.
		SQLiteDatabase sdb = db.getWritableDatabase();
		final CitysDaoImpl citysDaoImpl = new CitysDaoImpl();
		List<Citys> mCityNames = citysDaoImpl.findAll(sdb);
		QLog.d("initCitys", "citys=%d", mCityNames == null ? 0 : mCityNames.size());

		if (mCityNames == null || mCityNames.size() <= 0) {
			RequestUtils.httpRequestList(HttpRequest.HttpMethod.GET, RequestURL.GET_CITYlIST,
					null, new HttpCallBackList<Citys>() {

						@Override
						public void onFailure(String msg) {
						}

						@Override
						public void onSuccess(BaseListResult<Citys> result) {
							switch (result.status.code) {
							case RequestUtils.SUCESS_CODE: {
								List<Citys> citys = result.data;
								SQLiteDatabase sdb = db.getWritableDatabase();
								citysDaoImpl.insert(sdb, citys);
								break;
							}
							default:
								break;
							}
						}
					}, Citys.class);
		}
		return mCityNames;
	}

	@Override
	public void onPause() {
		// JPush's pause and resume hooks are paired with the activity lifecycle.
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}

	/**
	 * APP安装信息上传
	 */
	private void appInstall() {
		// POSTs to the install URL with no parameters. The logged flag is set only on a success
		// code with a non-empty registration ID, so the report repeats on later launches until
		// both conditions hold.
		RequestUtils.httpRequest(HttpRequest.HttpMethod.POST, RequestURL.APPINSTALL_URL, null,
				new HttpCallBack() {

					@Override
					public void onFailure(String msg) {
					}

					@Override
					public void onSuccess(BaseResult result) {
						if (result.status.code == RequestUtils.SUCESS_CODE
								&& !StringUtils.isEmpty(UCUtils.getInstance().getRegistrationID())) {
							UCUtils.getInstance().savaIsLogAppInfo(true);
						}
					}
				});
	}
}
