/*
 * Runs the settings tab: shows the app version and the logged-in user's name, sex icon and photo,
 * and sends taps to account, feedback and help screens or to the login screen. It also checks for,
 * downloads and installs app updates. checkUpdate stores the download URL and shows a confirm
 * dialog; confirming calls downloadApp, whose callbacks post progress and the result to mHandler.
 * On success mHandler closes the progress dialog and calls installApk, which starts the installer
 * only for an APK signed like the installed app. The url, progress, mSavePath and pd fields carry
 * state between these callbacks.
 */
package com.gallanor.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.gallanor.app.activity.AmendPwdActivity;
import com.gallanor.app.activity.AmendUserInfoActivity;
import com.gallanor.app.activity.FeedbackActivity;
import com.gallanor.app.activity.InstructionActivity;
import com.gallanor.app.activity.LoginActivity;
import com.gallanor.app.demain.BaseModelResult;
import com.gallanor.app.demain.BaseResult;
import com.gallanor.app.demain.UserInfo;
import com.gallanor.app.entity.Upgrade;
import com.gallanor.app.net.HttpCallBack;
import com.gallanor.app.net.HttpCallBackModel;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.AsyncImageLoader;
import com.gallanor.app.utils.FileUtils;
import com.gallanor.app.utils.UCUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.xc.xcskin.view.XCRoundImageView;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

public class SetFragment extends BaseFragment {
	
	@ViewInject(R.id.set_logoff)
	private Button btmLoginOff;
	@ViewInject(R.id.set_photo)
	private XCRoundImageView mImageView;
	@ViewInject(R.id.set_name)
	private TextView mTvName;
	@ViewInject(R.id.set_sex)
	private ImageView mImageViewSex;
	@ViewInject(R.id.set_versionName)
	private TextView mTvVersionName;
	private CallDialogFragment dialog;
	
	private View view;
	/**
	 * Supplies photos either from its cache at once or later through a callback; see loadImage.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	
	
	HashMap<String, String> mHashMap;
	/**
	 * Message codes sent from the download callbacks to mHandler.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH_OK = 2;
	private static final int DOWNLOAD_FINISH_FAIL = 3;
	/**
	 * Written by onLoading and read by mHandler when a DOWNLOAD message arrives.
	 */
	private int progress;
	private String mSavePath;
	/**
	 * Bound to the looper of the thread that builds the fragment, so the progress dialog is
	 * updated on that thread.
	 */
	private Handler mHandler = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// Relies on pd having been created in the download's onStart before the first
				// DOWNLOAD message.
				pd.setProgress(progress);
				break;
			case DOWNLOAD_FINISH_OK:
				pd.cancel();
				installApk();
				break;
			case DOWNLOAD_FINISH_FAIL:
				// On failure only the dialog closes; the toast comes from the download's
				// onFailure.
				pd.cancel();
			default:
				break;
			}
			
		};
	};

	Dialog noticeDialog;
	private ProgressDialog pd;
	private String url;
	/**
	 * Lets a logout success run only once; a failure leaves it true, so the user can try again.
	 */
	private boolean isExit = true;
	
	/**
	 * Fills BaseFragment fields: no header side parts, the settings tab drawn selected in orange,
	 * the other tabs gray.
	 */
	public SetFragment() {
		leftVisibility = View.INVISIBLE;
		title = "设置";
		rightVisibility = View.INVISIBLE;
		rightImg = R.drawable.zengpin_msg;
		bottomVisibility = View.VISIBLE;
		findImg = R.drawable.find_unselect;
		zengpinImg = R.drawable.zengpin_unselect;
		setImg = R.drawable.set_select;
		findtvcolor = R.color.gray;
		zengpintvcolor = R.color.gray;
		settvcolor = R.color.orange;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		layoutId = R.layout.frag_set;
		// Kept in a field because loadImage's callback looks up the photo view in it later.
		view = super.onCreateView(inflater, container,savedInstanceState);
		dialog = new CallDialogFragment();
		ViewUtils.inject(this, view);
		initData();
		return view;
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Running initView on every resume shows profile changes made on the edit screens.
		initView();
	}
	
	@Override
	public void initView() {
		super.initView();
		String versionName=AppContex.getContext().getPackageInfo().versionName;
		if(!TextUtils.isEmpty(versionName)){
			mTvVersionName.setText("当前版本v"+versionName);
		}
		
		UserInfo userInfo=UCUtils.getInstance().getCurLoginUser();
		if (userInfo!=null) {
			
			String url_imager=UCUtils.getInstance().getCurLoginUser().HeadLogo;
			String user_name=UCUtils.getInstance().getCurLoginUser().NickName;
			int user_sex=UCUtils.getInstance().getCurLoginUser().Sex;
			// Sex 1 and 2 pick the boy and girl icons; any other value leaves the icon as it is.
			if (user_sex==1) {
				mImageViewSex.setImageResource(R.drawable.boy_unselect);
			}
			if (user_sex==2) {
				mImageViewSex.setImageResource(R.drawable.girl_unselect);
			}
			if (!TextUtils.isEmpty(user_name)) {
				mTvName.setText(user_name);
			}
			if (!TextUtils.isEmpty(url_imager)) {
				loadImage(url_imager, R.id.set_photo);
			}
		}else {
			// With no user the logoff button gets the login label, which its click case below
			// checks to open the login screen instead of logging out.
			btmLoginOff.setText("登录");
		}
		
	}
 	
	@Override
	@OnClick({R.id.layout_set,R.id.set_msg,R.id.set_advice,R.id.set_help,R.id.set_declare,R.id.set_update,R.id.set_logoff})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_set:
			// The profile, feedback and password cases need a login; without one they open the
			// login screen and finish the host activity.
			if (UCUtils.getInstance().isUserLogin()) {
				qStartActivity(AmendUserInfoActivity.class);
			}else {
				qStartActivity(LoginActivity.class);
				finish();
			}
			break;
		case R.id.set_msg:
			
			qStartActivity(InstructionActivity.class);
			
			break;
		case R.id.set_advice:
			if (UCUtils.getInstance().isUserLogin()) {
				qStartActivity(FeedbackActivity.class);
			}else {
				qStartActivity(LoginActivity.class);
				finish();
			}
			
			break;
			
		case R.id.set_update:
			// This id opens the call dialog; the update check is under set_declare below.
			dialog.show(getActivity().getFragmentManager(), "photodialog");
			break;
		case R.id.set_help:
			if (UCUtils.getInstance().isUserLogin()) {
				qStartActivity(AmendPwdActivity.class);
			}else {
				qStartActivity(LoginActivity.class);
				finish();
			}
			
			break;
		case R.id.set_declare:
			checkUpdate();
			break;
		case R.id.set_logoff:
			if (btmLoginOff.getText() == "登录") {
				qStartActivity(LoginActivity.class);
				finish();
			}else {
				loginOut();
			}
			break;
		}
	}
	
	
	/**
	 * A cached drawable is set at once; otherwise loadDrawable returns null and the callback sets
	 * the image once it loads. The target view is found by id in the stored root view.
	 */
	private void loadImage(String url, final int id) {
		Drawable cacheImage= asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				((ImageView) view.findViewById(id)).setImageDrawable(imageDrawable);
			}
		});
		if (cacheImage != null) {
			((ImageView) view.findViewById(id)).setImageDrawable(cacheImage);
		}
	}
	
	/**
	 * Sends a POST with no parameters. With the success code, IsNeedUpdate decides between storing
	 * DownloadUrl and showing the notice dialog, or a toast; any other code shows the server's
	 * message.
	 */
	private void checkUpdate() {
		RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST, RequestURL.AAPUPGRADE, null, new HttpCallBackModel<Upgrade>() {

			@Override
			public void onSuccess(BaseModelResult<Upgrade> result) {
				switch (result.status.code) {
				case RequestUtils.SUCESS_CODE:
					// 成功
					System.out.println("-------->ok");
					Upgrade upgrade=result.data;
					if (upgrade.IsNeedUpdate) {
						// 需要升级
						System.out.println("----------->升级");
						url = result.data.DownloadUrl;
						showNoticeDialog();
					}else {
						showToast("当前为最新版本");
					}
					break;
					default:
					showToast(result.status.message);
					break;
				}
			}

			@Override
			public void onFailure(String msg) {
				showToast(msg);
				
			}
		}, Upgrade.class);
	}

	private void downloadApp() {
		// An empty url, for example when no update was offered, only shows an error toast.
		if (!TextUtils.isEmpty(url)) {
			String sdpath = Environment.getExternalStorageDirectory().getPath();// SD卡
			// Any earlier APK at the target path is deleted first, before the storage state is
			// checked.
			FileUtils
					.deleteFileWithPath(sdpath + "/Gallanor/Gallanor.apk");
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				System.out.println(sdpath + "------------>位置");
				HttpUtils http = new HttpUtils();
				http.download(url, sdpath + "/Gallanor/Gallanor.apk", true, true,
						new RequestCallBack<File>() {

							@Override
							public void onStart() {
								System.out.println("----->开始了");
								pd = new ProgressDialog(getActivity());
								pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								pd.setCancelable(false);
								pd.setMessage("正在下载更新");
								pd.show();
							}
							 
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								System.out.println("----->进行中");
								// total-------->长度最大值
								// current---------->当前值
								System.out.println(total + "--------->total");
								System.out.println(current + "---------->u"
										+ "current");
								// For example, 2500000 of 10000000 bytes gives 0.25 × 100 = 25.
								// With a total of zero the float division gives NaN for zero
								// bytes, which casts to 0, and Infinity otherwise, which casts to
								// Integer.MAX_VALUE.
								progress = (int) (((float) current / (float) total) * 100);
								System.out.println("progress------------>"
										+ progress);
								// Progress goes through mHandler so the dialog is updated on the
								// handler's thread.
								mHandler.sendEmptyMessage(DOWNLOAD);
							}

							

							@Override
							public void onFailure(HttpException error, String msg) {
								System.out.println("----->失败" + msg + "_________"
										+ error.getMessage());
								mHandler.sendEmptyMessage(DOWNLOAD_FINISH_FAIL);
								showToast("更新失败");
							}

							@Override
							public void onSuccess(
									ResponseInfo<File> responseInfo) {
								System.out.println("----->完成"
										+ responseInfo.result.getPath());
								// Stored before the message is sent, because installApk reads
								// mSavePath when that message is handled.
								mSavePath = responseInfo.result.getPath();
								mHandler.sendEmptyMessage(DOWNLOAD_FINISH_OK);
							}

							

						});
			} else {
				showToast("手机没有sd卡");
			}

		} else {
			showToast("连接错误！！！");
		}

	}
	
	/**
	 * Asks before updating: the positive button closes the dialog and starts downloadApp, the
	 * negative one only closes it.
	 */
	private void showNoticeDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		// 更新
		builder.setPositiveButton(R.string.soft_update_updatebtn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.out.println("------------->点击了");
						dialog.cancel();
						downloadApp();
					}
				});
		// 稍后更新
		builder.setNegativeButton(R.string.soft_update_later,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}
	
	private void installApk() {
		File apkfile = new File(mSavePath);
		if (!apkfile.exists()) {
			return;
		}
		if (!isSignedAsThisApp(apkfile)) {
			apkfile.delete();
			showToast("更新失败");
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		getContext().startActivity(i);

	}
	
	/**
	 * True only when the archive can be parsed, carries at least one signature, has the installed
	 * package's name and has signatures equal element by element, in the same order, to the
	 * installed ones. A missing installed package gives false.
	 */
	private boolean isSignedAsThisApp(File apkfile) {
		try {
			PackageManager pm = getContext().getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getContext().getPackageName(), PackageManager.GET_SIGNATURES);
			return archive != null && archive.signatures != null && archive.signatures.length > 0
					&& installed.packageName.equals(archive.packageName)
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	private void loginOut() {
		// The progress dialog stays up until a callback dismisses it.
		showProgressDialog();
		RequestUtils.httpRequest(HttpRequest.HttpMethod.POST, RequestURL.LOGINOUT_URL, null, new HttpCallBack() {
			
			@Override
			public void onSuccess(BaseResult result) {
				if (isExit) {
					isExit = false;
					dismissProgressDialog();
					// Clears the local login through UCUtils before opening the login screen and
					// finishing the host activity.
					UCUtils.getInstance().loginOut();
					qStartActivity(LoginActivity.class);
					finish();
				}
			}
			
			@Override
			public void onFailure(String msg) {
				if (isExit) {
					dismissProgressDialog();
					showToast(msg);
				}
			}
		});
	}
}
