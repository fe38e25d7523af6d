/*
 * First step of a password reset: the user enters a mobile number, which is checked locally and
 * then posted with type "2" to the code-sending endpoint. On success the returned data is stored
 * as the verification token in a Reg, together with the number. That Reg is passed under "reg" to
 * ResetPwdNewPwdActivity. The awaitingReply flag lets the back and home keys cancel this hand-off
 * while a reply is still pending.
 */
package com.gallanor.app.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallanor.app.R;
import com.gallanor.app.demain.BaseModelResult;
import com.gallanor.app.entity.Reg;
import com.gallanor.app.net.HttpCallBackModel;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.StringUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.act_resetpwd)
public class ResetPwdActivity extends BaseActivity {

	@ViewInject(R.id.resetpwd_phoNum_et)
	private EditText resetpwd_phoNum_et;
	@ViewInject(R.id.resetpwd_nextstep)
	private TextView tvNext;

	private String resetpwd_phoNum;
	/**
	 * onKeyDown clears this flag to drop a pending reply, and next sets it again before each
	 * request.
	 */
	private boolean awaitingReply = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	@OnClick({ R.id.imageView, R.id.resetpwd_nextstep })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView:
			finish();
			break;
		case R.id.resetpwd_nextstep:
			next();
			break;
		default:
			break;
		}
	}

	/**
	 * 下一步
	 */
	private void next() {
		resetpwd_phoNum = resetpwd_phoNum_et.getText().toString();
		// An invalid number only shows a toast and sends nothing.
		if (StringUtils.isMobile(resetpwd_phoNum)) {
			// start alert dialog showing
			showProgressDialog("请稍等...");
			awaitingReply = true;
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("type", "2");
			params.addQueryStringParameter("mobile", resetpwd_phoNum);
			RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST,
					RequestURL.SEND_CODE_URL, params,
					new HttpCallBackModel<String>() {

						@Override
						public void onSuccess(BaseModelResult<String> result) {
							dismissProgressDialog();
							// The dialog is dismissed in every case. The next screen opens only if
							// the user has not backed out in the meantime.
							if (awaitingReply) {
								if (result.status.code == RequestUtils.SUCESS_CODE) {
									Reg regModel = new Reg();
									regModel.Mobile = resetpwd_phoNum;
									regModel.VerifyCodeToken = result.data;
									Bundle bundle = new Bundle();
									bundle.putSerializable("reg", regModel);
									qStartActivity(
											ResetPwdNewPwdActivity.class,
											bundle);
								} else {
									showToast(result.status.message);
								}
							}
						}

						@Override
						public void onFailure(String msg) {
							dismissProgressDialog();
							showToast("获取验证码失败请重新获取");
						}
					}, String.class);
		} else {
			showToast("请输入正确的手机号");
		}
	}

	/**
	 * 监听返回按钮
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			awaitingReply = false;
			break;
		case KeyEvent.KEYCODE_BACK:
			// With no progress dialog, the back key just closes the screen. While a dialog is set,
			// it instead hides the dialog and abandons the pending reply.
			if (dialog == null) {
				finish();
			} else {
				dismissProgressDialog();
				awaitingReply = false;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
