/*
 * Shows the act_agreement layout; the back icon, bound through @OnClick, only finishes the
 * activity.
 */
package com.gallanor.app.activity;

import android.view.View;

import com.gallanor.app.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/** 用户协议 */
@ContentView(R.layout.act_agreement)
public class AgreementActivity extends BaseActivity {

	@Override
	@OnClick(R.id.agreement_back_iv)
	public void onClick(View v) {
		finish();
	}
}
