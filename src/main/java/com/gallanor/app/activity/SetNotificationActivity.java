/*
 * Notification settings screen with two switches, whose states are loaded from SPUtils and default
 * to on. Each toggle first stores the new state locally and then POSTs it to the server: Type "2"
 * for the letter switch and "1" for the notification switch. The server's reply only produces a
 * toast. The stored value stays as set whatever the reply.
 */
package com.gallanor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.gallanor.app.R;
import com.gallanor.app.demain.BaseModelResult;
import com.gallanor.app.net.HttpCallBackModel;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.SPUtils;
import com.gallanor.app.view.SwitchButton;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.act_setnotification)
public class SetNotificationActivity extends BaseActivity {

	@ViewInject(R.id.setnotification_switch_letter)
	private SwitchButton switchButton_letter;

	@ViewInject(R.id.setnotification_switch_notif)
	private SwitchButton switchButton_notif;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {

		// Both switches start checked when nothing has been stored yet. The cast assumes the
		// stored value is a Boolean.
		boolean letter = (Boolean) SPUtils.get("SWITCH_LETTER", true);
		boolean notif = (Boolean) SPUtils.get("SWITCH_NOTIF", true);

		// The checked state is restored before the listener is attached, so restoring it neither
		// saves it again nor sends a request.
		switchButton_letter.setChecked(letter);
		switchButton_letter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				System.out.println(isChecked + "-------->switchButton1");
				SPUtils.put("SWITCH_LETTER", isChecked);
				// The letter switch is reported as Type "2".
				sendSet("2", isChecked);
			}
		});

		switchButton_notif.setChecked(notif);
		switchButton_notif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				System.out.println(isChecked + "-------->switchButton2");
				SPUtils.put("SWITCH_NOTIF", isChecked);
				// The notification switch is reported as Type "1".
				sendSet("1", isChecked);
			}
		});
	}

	/**
	 * "Open" is sent as the text "true" or "false", built by string concatenation. A success code
	 * toasts "设置成功", any other code toasts the server's message, and a transport failure toasts
	 * the failure message.
	 */
	private void sendSet(String type, boolean isChecked) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("Type", type);
		params.addBodyParameter("Open", "" + isChecked);
		RequestUtils
				.httpRequestModel(HttpRequest.HttpMethod.POST, RequestURL.SETSWITCH, params,
						new HttpCallBackModel<String>() {

							@Override
							public void onSuccess(BaseModelResult<String> result) {
								dismissProgressDialog();
								switch (result.status.code) {
								case RequestUtils.SUCESS_CODE: {
									showToast("设置成功");
									break;
								}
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
	}

	/**
	 * The only handled click is the back control, which closes the screen.
	 */
	@Override
	@OnClick({ R.id.setnotification_switch_back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setnotification_switch_back:
			finish();
			break;
		default:
			break;
		}
	}

}
