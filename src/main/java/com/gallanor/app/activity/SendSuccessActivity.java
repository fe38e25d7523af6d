/*
 * Confirms that an item was given away and names the receiving sender from the Msg passed under
 * "msg". From here the user can open that item's details by its GoodID or return to MainActivity,
 * and either way this screen closes.
 */
package com.gallanor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanor.app.R;
import com.gallanor.app.demain.Msg;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.act_send_success)
public class SendSuccessActivity extends BaseActivity {

	@ViewInject(R.id.send_success_back_iv)
	private ImageView backIV;
	@ViewInject(R.id.send_success_complete_btn)
	private Button completeBtn;
	@ViewInject(R.id.send_success_look_btn)
	private Button lookBtn;
	@ViewInject(R.id.send_success_tv)
	private TextView msgTV;

	private Msg msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		// The Msg must be in the bundle, because the look button later reads its GoodID.
		msg = (Msg) myBundle.getSerializable("msg");
		msgTV.setText("您将赠品赠送给\"" + msg.SenderName + "\",您可以在\"赠品-发布\"中查看到对方的联系方式哦");
	}

	@Override
	@OnClick({ R.id.send_success_back_iv, R.id.send_success_look_btn,
			R.id.send_success_complete_btn })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.send_success_back_iv:
			finish();
			break;
		case R.id.send_success_look_btn:
			Bundle bundle = new Bundle();
			bundle.putInt("goodid", msg.GoodID);
			qStartActivity(GoodDetailActivity.class, bundle);
			finish();
			break;
		case R.id.send_success_complete_btn:
			// MainActivity is started without a bundle.
			qStartActivity(MainActivity.class);
			finish();
			break;
		default:
			break;
		}
	}
}
