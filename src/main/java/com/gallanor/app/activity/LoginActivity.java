/*
 * Handles phone-number and password login, and also links to password reset, registration and a
 * browse-without-login entry into MainActivity. On creation it prefills the last saved mobile
 * number and makes sure a "freething" folder exists on external storage. login() checks the input
 * locally before posting, keeps a progress dialog up while the request runs and closes it in both
 * callbacks. A successful login stores the mobile number, user and token through UCUtils, then
 * opens MainActivity.
 */
package com.gallanor.app.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanor.app.R;
import com.gallanor.app.demain.BaseModelResult;
import com.gallanor.app.demain.UserInfo;
import com.gallanor.app.net.HttpCallBackModel;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.FileUtils;
import com.gallanor.app.utils.QLog;
import com.gallanor.app.utils.StringUtils;
import com.gallanor.app.utils.UCUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

@ContentView(R.layout.act_login)
public class LoginActivity extends BaseActivity {

	private static final String TAG = LoginActivity.class.getSimpleName();

	@ViewInject(R.id.login_forgetpwd)
	private ImageView login_forgetpwd;

	@ViewInject(R.id.login_btn)
	private Button login_btn;

	@ViewInject(R.id.login_havealook)
	private TextView login_havealook;

	@ViewInject(R.id.login_phonum)
	private EditText login_phonum;

	@ViewInject(R.id.login_pwd)
	private EditText login_pwd;

	@ViewInject(R.id.login_regist_btn)
	private Button login_regist_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Prefills the number that savaMobile saved after the last successful login.
		login_phonum.setText(UCUtils.getInstance().getMobile());

		// 创建文件
		String filePath = Environment.getExternalStorageDirectory() + File.separator + "freething";
		boolean isExist = FileUtils.checkFilePathExists(filePath);
		// The folder is created only when it is missing, and the result of mkDir is just logged.
		if (!isExist) {
			boolean flag = FileUtils.mkDir(filePath);
			QLog.e(TAG, "创建文件夹成功---------->" + flag);
		}
	}

	/**
	 * Set by login() and read later in the success callback, so the number saved is the one that
	 * was submitted.
	 */
	private String phonum, pwd;

	@Override
	@OnClick({ R.id.login_forgetpwd, R.id.login_btn, R.id.login_regist_btn, R.id.login_havealook })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_forgetpwd:// 忘记密码
			qStartActivity(ResetPwdActivity.class);
			break;
		case R.id.login_btn:// 登陆
			login();
			break;
		case R.id.login_regist_btn:// 注册
			qStartActivity(RegistActivity.class);
			break;
		case R.id.login_havealook:// 随便看看
			// Opens the main screen without logging in and without finishing, so Back returns to
			// this login screen.
			qStartActivity(MainActivity.class);
			break;
		}
	}

	public void login() {
		QLog.e(TAG, "login---------->");
		phonum = login_phonum.getText().toString();
		pwd = login_pwd.getText().toString();
		// Phone format is checked before password length, so only the first problem found is
		// shown.
		if (!StringUtils.isMobile(phonum)) {
			showToast("请输入正确的手机号！");
		} else if (pwd.length() < 6 || pwd.length() > 12) {
			showToast("密码长度6-12位！");
		} else {
			showProgressDialog("登陆中...");
			RequestParams params = new RequestParams();
			params.addBodyParameter("Mobile", phonum);
			params.addBodyParameter("Pwd", pwd);
			RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST, RequestURL.LOGIN_URL, params, new HttpCallBackModel<UserInfo>() {
				@Override
				public void onSuccess(BaseModelResult<UserInfo> result) {
					// Dismissed before the status is checked, so the dialog closes whether or not
					// the server accepted the login.
					dismissProgressDialog();
					QLog.e(TAG, "登陆成功---------->");
					switch (result.status.code) {
					case RequestUtils.SUCESS_CODE:// 登录成功
						showToast("登陆成功");
						UCUtils.getInstance().savaMobile(phonum);
						UCUtils.getInstance().saveLoginUser(result.data);
						// Reads the token from result.data, which this branch assumes is present
						// whenever the status is success.
						UCUtils.getInstance().savaToken(result.data.Token);
						qStartActivity(MainActivity.class);
						// Finishing removes the login screen from the back stack, so Back from
						// MainActivity does not return here.
						finish();
						break;
					default:
						showToast(result.status.message);
						break;
					}
				}

				@Override
				public void onFailure(String msg) {
					dismissProgressDialog();
					QLog.e(TAG, "登陆失败---------->" + msg);
					showToast(msg);
				}
			}, UserInfo.class);
		}
	}
}
