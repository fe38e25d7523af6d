/*
 * Settings screen that shows the current cache size and the logged-in user's name, sex icon and
 * avatar, and sends each entry's click to another screen or action. initView runs on every resume
 * and reads the user from UCUtils. When nobody is logged in, initView sets the logoff button's
 * text to "登录", and onClick later compares against that text to choose between opening login and
 * calling loginOut. Clearing the cache needs confirmation in a dialog first. Logging out is a POST
 * whose success path is guarded by isExit, so it can run only once.
 */
package com.gallanor.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanor.app.AppContex;
import com.gallanor.app.AppManager;
import com.gallanor.app.R;
import com.gallanor.app.demain.BaseResult;
import com.gallanor.app.demain.UserInfo;
import com.gallanor.app.net.HttpCallBack;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.AsyncImageLoader;
import com.gallanor.app.utils.DataCleanManager;
import com.gallanor.app.utils.DataClearUtils;
import com.gallanor.app.utils.UCUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.xc.xcskin.view.XCRoundImageView;

/**
 * 系统设置
 * 
 * @ClassName: SetActivity
 */
@ContentView(R.layout.act_set)
public class SetActivity extends BaseActivity {
	@SuppressWarnings("unused")
	private static final String TAG = SetActivity.class.getSimpleName();

	@ViewInject(R.id.set_photo)
	private XCRoundImageView mImageView;
	@ViewInject(R.id.set_name)
	private TextView mTvName;
	@ViewInject(R.id.set_sex)
	private ImageView mImageViewSex;
	@ViewInject(R.id.set_versionName)
	private TextView mTextViewCache;
	@ViewInject(R.id.set_logoff)
	private Button btmLoginOff;

	private DisplayImageOptions options;
	// 设置是否能跳转
	private boolean isExit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The view is refreshed here rather than in onCreate, so name, avatar and cache size are
		// read again each time the user comes back to this screen.
		initView();
	}

	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public void initView() {
		// A failed avatar load shows the mascot drawable. Images are cached in memory and on disk
		// and decoded as RGB_565, which uses 2 bytes per pixel instead of the 4 bytes of
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.mascot).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// Any exception while sizing the cache is only printed, and the label keeps its previous
		// text.
		try {
			mTextViewCache.setText(DataCleanManager.getTotalCacheSize(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		UserInfo userInfo = UCUtils.getInstance().getCurLoginUser();
		if (userInfo != null) {
			String url_imager = UCUtils.getInstance().getCurLoginUser().HeadLogo;
			String user_name = UCUtils.getInstance().getCurLoginUser().NickName;
			int user_sex = UCUtils.getInstance().getCurLoginUser().Sex;
			// Sex 1 picks the boy icon and 2 picks the girl icon. Any other value leaves the icon
			// as it was.
			if (user_sex == 1)
				mImageViewSex.setImageResource(R.drawable.boy_select);
			if (user_sex == 2)
				mImageViewSex.setImageResource(R.drawable.girl_select);
			// An empty name or avatar URL leaves that view as the layout or an earlier resume left
			// it.
			if (!TextUtils.isEmpty(user_name)) {
				mTvName.setText(user_name);
			}
			if (!TextUtils.isEmpty(url_imager))
				AppContex.getContext().imageLoader.displayImage(url_imager,
						mImageView, options);
		} else {
			// This text is the switch that the set_logoff case in onClick tests to decide whether
			// to open login or log out.
			btmLoginOff.setText("登录");
		}
	}

	@OnClick({ R.id.layout_set, R.id.set_aboutlaina, R.id.set_help,
			R.id.set_advice, R.id.set_cleancache, R.id.set_logoff,
			R.id.set_push })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_push:
			qStartActivity(SetNotificationActivity.class);
			break;
		case R.id.layout_set:
			// This entry, set_help and set_advice all require a login. A guest is sent to
			// LoginActivity instead, and this screen finishes, so pressing back does not land
			// here.
			if (UCUtils.getInstance().isUserLogin()) {
				qStartActivity(AmendUserInfoActivity.class);
			} else {
				qStartActivity(LoginActivity.class);
				finish();
			}
			break;
		case R.id.set_aboutlaina:
			qStartActivity(AboutGallanorActivity.class);
			break;
		case R.id.set_help:
			if (UCUtils.getInstance().isUserLogin())
				qStartActivity(AmendPwdActivity.class);
			else {
				qStartActivity(LoginActivity.class);
				finish();
			}
			break;
		case R.id.set_advice:
			if (UCUtils.getInstance().isUserLogin())
				qStartActivity(FeedbackActivity.class);
			else {
				qStartActivity(LoginActivity.class);
				finish();
			}
			break;
		case R.id.set_cleancache:
			// Nothing is cleared until the user confirms.
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle("您确定要清理缓存么?");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The internal and external caches are cleared, and the label is then
							// set to "ok" instead of recomputing the size.
							DataCleanManager.clearAllCache(SetActivity.this);
							DataClearUtils.cleanExternalCache(SetActivity.this);
							try {
								mTextViewCache.setText("ok");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			// The cancel button does nothing itself; AlertDialog buttons dismiss the dialog by
			// default.
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.create().show();
			break;
		case R.id.set_logoff:
			// The button text set in initView picks the branch: "登录" means no user, so open login;
			// anything else means log out.
			if (btmLoginOff.getText().toString().equals("登录")) {
				qStartActivity(LoginActivity.class);
				finish();
			} else {
				loginOut();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * If asyncImageLoader already holds the drawable it is returned and shown at once. Otherwise
	 * the callback shows it once loading finishes. The view is looked up by id in both cases.
	 */
	private void loadImage(final String url, final int id) {

		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {
					// 请参见实现：如果第一次加载url时下面方法会执行
					public void imageLoaded(Drawable imageDrawable) {
						ImageView imageView = (ImageView) findViewById(id);
						imageView.setImageDrawable(imageDrawable);
					}
				});
		if (cacheImage != null) {
			ImageView imageView = (ImageView) findViewById(id);
			imageView.setImageDrawable(cacheImage);
		}
		// 如果内存中不存在，则后台启动线程装载图片，后台程序执行完毕后自动调用上面的回调函数并显示图片

	}

	/**
	 * Shows a progress dialog and POSTs to the logout URL with no parameters. On success it clears
	 * the local login through UCUtils, opens login, and finishes both this screen and
	 * MainActivity, so back cannot return to logged-in screens.
	 */
	private void loginOut() {
		showProgressDialog("退出");
		RequestUtils.httpRequest(HttpRequest.HttpMethod.POST,
				RequestURL.LOGINOUT_URL, null,
				new HttpCallBack() {

					@Override
					public void onSuccess(BaseResult result) {
						if (isExit == true) {
							isExit = false;
							dismissProgressDialog();
							UCUtils.getInstance().loginOut();
							qStartActivity(LoginActivity.class);
							finish();
							AppManager.getAppManager().finishActivity(
									MainActivity.class);
						}
					}

					@Override
					public void onFailure(String msg) {
						if (isExit == true) {
							dismissProgressDialog();
							showToast(msg);
						}
					}
				});
	}

}
