/*
 * Edits the logged-in user's nickname and avatar. onCreate fills the form from the stored user and
 * loads the current avatar through the app's image loader. A new avatar goes through the photo
 * dialog, then camera or gallery, then crop. The cropped image is shown and uploaded, and the
 * returned value is stored in headLogo. save needs a non-empty headLogo and nickname. It posts
 * them with the stored sex and, on success, writes them back into the cached user before closing.
 * headLogo is the shared link between the upload and the save.
 */
package com.gallanor.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanor.app.AppConfig;
import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.gallanor.app.demain.BaseModelResult;
import com.gallanor.app.demain.UserInfo;
import com.gallanor.app.fragment.PhotoDialogFragment;
import com.gallanor.app.net.HttpCallBackModel;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.Constant;
import com.gallanor.app.utils.LocalBitmap;
import com.gallanor.app.utils.PhotoPicker;
import com.gallanor.app.utils.QLog;
import com.gallanor.app.utils.UCUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.xc.xcskin.view.XCRoundImageView;

import java.io.File;
import java.io.IOException;

@ContentView(R.layout.act_amend_userinfo)
public class AmendUserInfoActivity extends BaseActivity {

	private PhotoDialogFragment photoDialog;
	/**
	 * Starts as the stored avatar URL, is replaced by each successful upload, and must be
	 * non-empty for save to send anything.
	 */
	private String headLogo = null;
	private UserInfo user_info;
	/**
	 * Refilled from the stored user inside save, so the value sent is the user's current sex.
	 */
	private int sex = 2;// 1为男，2为女
	private DisplayImageOptions options;
	
	private static final String TAG = AmendUserInfoActivity.class
			.getSimpleName();

	@ViewInject(R.id.regist_inputNickName_et)
	private EditText regist_inputNickName_et; // 输入昵称

	@ViewInject(R.id.set_photo)
	private XCRoundImageView regist_photo_iv; // 圆形图片

	@ViewInject(R.id.amend_iv_sex)
	private ImageView mIvSex; // 性别icon

	@ViewInject(R.id.amend_tv_usersex)
	private TextView mTvUserSex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If loading fails, the mascot drawable is shown. Images are cached in memory and on disk,
		// and RGB_565 uses 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.mascot).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		photoDialog = new PhotoDialogFragment(Constant.PORTRAIT_PHONE);
		// This user object is updated and saved again after a successful save.
		user_info = UCUtils.getInstance().getCurLoginUser();

		String url_imager = user_info.HeadLogo;
		headLogo = user_info.HeadLogo;
		String user_name = user_info.NickName;
		int user_sex = UCUtils.getInstance().getCurLoginUser().Sex;
		// Sex 1 shows the male icon and label, and 2 the female ones. Any other value leaves the
		// layout's defaults.
		switch (user_sex) {
		case 1:
			mIvSex.setImageResource(R.drawable.regist_man_select);
			mTvUserSex.setText("男");
			break;
		case 2:
			mIvSex.setImageResource(R.drawable.regist_women_select);
			mTvUserSex.setText("女");
			break;
		}
		// The nickname field is filled only when a name is stored.
		if (!TextUtils.isEmpty(user_name)) {
			regist_inputNickName_et.setText(user_name);
		}

		// The avatar is requested only when a URL is stored; otherwise the layout's image stays.
		if (!TextUtils.isEmpty(url_imager)) {
			QLog.e(TAG, "url_imager---------->" + url_imager);
			AppContex.getContext().imageLoader.displayImage(url_imager,
					regist_photo_iv, options);

		}
	}

	@Override
	@OnClick({ R.id.amend_back, R.id.next_text, R.id.amend_iv_sex,
			R.id.amend_tv_usersex, R.id.btn_user_head, R.id.set_photo })
	public void onClick(View v) {
		// The avatar image and the head button both open the same photo dialog.
		switch (v.getId()) {
		case R.id.amend_back:
			finish();
			break;
		// 保存按钮
		case R.id.next_text:
			save();
			break;
		case R.id.btn_user_head:
		case R.id.set_photo:
			// 弹出选取照片对话框
			showDialog();
			break;
		}
	}

	private void save() {
		// headLogo is checked before the name, so an empty avatar shows the upload toast even when
		// the name is also blank.
		if (!TextUtils.isEmpty(headLogo)) {
			final String name = regist_inputNickName_et.getText().toString()
					.trim();
			if (!TextUtils.isEmpty(name)) {
				sex = UCUtils.getInstance().getCurLoginUser().Sex;
				RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter("HeadLogo", headLogo);
				requestParams.addBodyParameter("NickName", name);
				// Sex is sent as its decimal text, for example 2 becomes "2".
				requestParams.addBodyParameter("Sex", sex + "");

				RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST,
						RequestURL.UPDATEU_USERINFO_URL, requestParams,
						new HttpCallBackModel<String>() {

							@Override
							public void onSuccess(BaseModelResult<String> result) {
								switch (result.status.code) {
								case RequestUtils.SUCESS_CODE:
									// 修改成功！
									user_info.HeadLogo = headLogo;
									user_info.NickName = name;
									UCUtils.getInstance().saveLoginUser(
											user_info);
									showToast("用户信息修改成功");

									finish();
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
						}, String.class);
			} else {
				showToast("用户名不能为空");
			}
		} else {
			showToast("头像上传失败！");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result is ignored for every request code, including a cancelled crop.
		if (resultCode == RESULT_CANCELED)
			return;
		switch (requestCode) {
		// 如果是拍照
		case PhotoPicker.PHOTO_CAPTURE_REQUEST:
			// The camera wrote to the cache photo URI, so cropping starts from there rather than
			// from data.
			Uri imgUri = PhotoPicker.getCachePhotoUri(this);
			PhotoPicker.startZoom(this, imgUri);
			break;
		// 从图库选取
		case PhotoPicker.PHOTO_PICK_REQUEST:
			// A gallery pick carries its URI in data; a null intent is skipped.
			if (data != null) {
				imgUri = data.getData();
				PhotoPicker.startZoom(this, imgUri);
			}
			break;
		// 裁剪完成
		case PhotoPicker.PHOTO_ZOOM_REQUEST:
			// An IOException while reading the cropped image is only printed, so no upload happens
			// and headLogo keeps its value.
			try {
				getImageToView();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 将Bitmap显示到界面上
	 * 
	 * @throws IOException
	 */
	private void getImageToView() throws IOException {
		// If the cropped bitmap cannot be decoded, the displayed image stays as it was, but the
		// upload below still runs.
		Uri imgUri = PhotoPicker.getCacheRectPhotoUri(this);
		Bitmap bm = LocalBitmap.showBitmap(this, imgUri);
		if (bm != null) {

			regist_photo_iv.setImageBitmap(bm);

		}
		uploadFile();
	}

	// 调用照片设置对话框
	private void showDialog() {
		// Each call shows the dialog fragment under the tag photodialog.
		photoDialog.show(getFragmentManager(), "photodialog");
	}

	// ======================上传头像======================

	private void uploadFile() {
		// The photo dialog is closed before the upload request starts.
		photoDialog.dismiss();

		RequestParams params = new RequestParams();
		File f = new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH + "temp.jpg");
		System.out.println(f.getAbsolutePath());

		if (f.exists()) {
		}
		// The file goes as a multipart body field alongside the fixed Type value uh.
		params.addBodyParameter("FileData", f);
		params.addBodyParameter("Type", "uh");

		RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST,
				RequestURL.FILE_UPLOAD_URL, params,
				new HttpCallBackModel<String>() {

					@Override
					public void onSuccess(BaseModelResult<String> result) {
						// On success the returned data becomes headLogo. Any other code shows the
						// server message and returns, leaving the previous headLogo for save.
						switch (result.status.code) {
						case RequestUtils.SUCESS_CODE:// 成功
							headLogo = result.data;
							QLog.e(TAG, "headLogo---------->" + headLogo);
							break;
						default:
							showToast(result.status.message);
							return;
						}
						headLogo = result.data;
						QLog.e(TAG, "headLogo---------->" + headLogo);
					}

					@Override
					public void onFailure(String msg) {
						showToast(msg);
					}
				}, String.class);
	}
}
