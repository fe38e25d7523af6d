/*
 * Second step of a password reset. It reads the Reg that ResetPwdActivity put under "reg", takes
 * the entered verification code and new password, and posts them with the stored token and mobile
 * number. The password is checked only for length before sending, and the same value is sent as
 * both Pwd and ConfirmPwd. On success the updated Reg is handed to LoginActivity.
 */
package com.gallanor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallanor.app.R;
import com.gallanor.app.demain.BaseModelResult;
import com.gallanor.app.entity.Reg;
import com.gallanor.app.net.HttpCallBackModel;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.act_resetpwd_confirmpwd)
public class ResetPwdNewPwdActivity extends BaseActivity {

	@ViewInject(R.id.resetpwd_yanzhengma_et)
	private EditText resetpwd_yanzhengma_et;
	@ViewInject(R.id.resetpwd_newpwd_et)
	private EditText resetpwd_newpwd_et;
	@ViewInject(R.id.resetpwd_finish_tv)
	private TextView resetpwd_finish_tv;

	private String yanzhengma;
	private String newPwd;
	private Reg reg;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// reg must be present: onClick writes the new password into it, and forgetpwd reads its
		// token and mobile number.
		reg = (Reg) myBundle.getSerializable("reg");
	}

	@Override
	@OnClick({ R.id.imageView1, R.id.resetpwd_finish_tv })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			finish();
			break;
		case R.id.resetpwd_finish_tv:
			yanzhengma = resetpwd_yanzhengma_et.getText().toString();
			newPwd = resetpwd_newpwd_et.getText().toString();
			// The bounds are inclusive, so 6 and 15 characters pass, while 5 or 16 show the toast
			// and send nothing.
			if (newPwd.length() >= 6 && newPwd.length() <= 15) {
				reg.Pwd = newPwd;
				reg.ConfirmPwd = newPwd;
				// The bundle is built here, not in the callback, so LoginActivity receives the Reg
				// with the new password already set.
				bundle = new Bundle();
				bundle.putSerializable("reg", reg);
				forgetpwd();
			} else {
				showToast("密码长度6-15位");
			}
			break;
		default:
			break;
		}
	}

	private void forgetpwd() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("Pwd", newPwd);
		params.addBodyParameter("ConfirmPwd", newPwd);
		params.addBodyParameter("VerifyCodeToken", reg.VerifyCodeToken);
		// The code the user typed is sent as is, with no local check.
		params.addBodyParameter("MobileCode", yanzhengma);
		params.addBodyParameter("Mobile", reg.Mobile);
		showProgressDialog("请稍等...");
		RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST,
				RequestURL.forgetUserPwd_URL, params, new HttpCallBackModel<String>() {

					@Override
					public void onSuccess(BaseModelResult<String> result) {
						dismissProgressDialog();
						switch (result.status.code) {
						case RequestUtils.SUCESS_CODE:
							showToast("修改成功");
							qStartActivity(LoginActivity.class, bundle);
							break;
						default:
							System.out.println(result.status.message+"------->修改密码失败！");
							showToast(result.status.message);
							break;
						}
					}

					@Override
					public void onFailure(String msg) {
						dismissProgressDialog();
						showToast(msg);
					}

				}, String.class);
	}
}
