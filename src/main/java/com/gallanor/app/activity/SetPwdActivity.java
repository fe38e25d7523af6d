/*
 * Password step of registration. It reads the two password fields, checks that they are equal, and
 * then POSTs a registration request carrying both passwords along with the other fixed query
 * fields. A success code opens MainActivity. ERROR_CODE toasts the server's message. A request
 * failure shows a fixed toast.
 */
package com.gallanor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.gallanor.app.R;
import com.gallanor.app.demain.BaseModelResult;
import com.gallanor.app.net.HttpCallBackModel;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.act_regist_setpwd)
public class SetPwdActivity extends BaseActivity {
	/**
	 * These views are bound by findViewById in initView, so they are null until onCreate has run.
	 */
	private EditText regist_setpwd_et, regist_confirmpwd_et;
	private String regist_pwd, regist_confirmpwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		regist_setpwd_et = (EditText) findViewById(R.id.regist_setpwd_et);
		regist_confirmpwd_et = (EditText) findViewById(R.id.regist_comfirmpwd_et);
	}

	private void initData() {
		regist_pwd = regist_setpwd_et.getText().toString();
		regist_confirmpwd = regist_confirmpwd_et.getText().toString();
	}

	public void nextstep(View v) {
		// read the inputs before comparing them
		initData();
		// String equality means two empty fields count as a match and go on to register.
		if (regist_pwd.equals(regist_confirmpwd)) {
			register();
		} else {
			showToast("两次密码输入不一致");
		}

	}

	private void register() {
		// The fields are read again, so the request carries the text as it is at send time.
		initData();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("Mobile", "1");
		params.addQueryStringParameter("HeadLogo", "");
		params.addQueryStringParameter("Pwd", regist_pwd);
		params.addQueryStringParameter("ConfirmPwd", regist_confirmpwd);
		params.addQueryStringParameter("NickName", "");
		params.addQueryStringParameter("Sex", "6");
		params.addQueryStringParameter("VerifyCodeToken", "");
		params.addQueryStringParameter("MobileCode", "");
		RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST,
				RequestURL.REG_URL, params,
				new HttpCallBackModel<String>() {

					@Override
					public void onSuccess(BaseModelResult<String> result) {
						System.out.println("onSuccess" + result.status.code);
						// Status codes other than ERROR_CODE and SUCESS_CODE fall through without
						// any feedback.
						switch (result.status.code) {
						case RequestUtils.ERROR_CODE: {
							System.out.println("ERROR_CODE");
							showToast(result.status.message);
							break;
						}
						case RequestUtils.SUCESS_CODE: {
							Intent intent = new Intent(SetPwdActivity.this,
									MainActivity.class);
							startActivity(intent);
						}
						}
					}

					@Override
					public void onFailure(String msg) {
						System.out.println("onFailure");
						System.out.println(msg);
						showToast("获取验证码失败");
					}
				}, String.class);
	}
}
