/*
 * Lets the user choose which sender in a message list receives an item. The list arrives under
 * "data", is reduced to one message per SenderID, and is shown with the selected row held in the
 * static Constant.select. Tapping a row toggles the selection. The send button posts the chosen
 * message's ID with status "1", and on success the screen opens SendSuccessActivity with that
 * message and closes.
 */
package com.gallanor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.gallanor.app.R;
import com.gallanor.app.adapter.SendGoodAdapter;
import com.gallanor.app.demain.BaseModelResult;
import com.gallanor.app.demain.Msg;
import com.gallanor.app.entity.MsgDataList;
import com.gallanor.app.net.HttpCallBackModel;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.Constant;
import com.gallanor.app.utils.QLog;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

@ContentView(R.layout.act_good_send)
public class SendGoodActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private static final String TAG = SendGoodActivity.class.getSimpleName();

	@ViewInject(R.id.send_good_ls)
	private ListView msgLV;
	@ViewInject(R.id.send_good_btn)
	private Button sendBtm;
	@ViewInject(R.id.send_header_iv)
	private ImageView backIV;

	private MsgDataList dataList;
	private SendGoodAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setData();
	}

	@Override
	@OnClick({ R.id.send_good_btn, R.id.send_header_iv })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.send_good_btn:
			// -1 means nothing is selected, so the button does nothing until a row inside the list
			// is chosen.
			if (Constant.select >= 0
					&& Constant.select <= (dataList.data.size() - 1)) {
				giveGood();
			}
			break;
		case R.id.send_header_iv:
			finish();
			break;
		default:
			break;
		}
	}

	private void setData() {
		dataList = (MsgDataList) myBundle.getSerializable("data");
		// msgs is the same list as dataList.data, so the removals below also apply to it. As a
		// result, list positions match the indexes that giveGood reads.
		List<Msg> msgs = dataList.data;
		Constant.select = -1;
		// keep one message per sender
		for(int i=0;i<msgs.size();i++){
			for(int j=i+1;j<msgs.size();j++){
				if(msgs.get(i).SenderID==msgs.get(j).SenderID){
					msgs.remove(j);
					// Step back so the element shifted into slot j is checked too. For SenderIDs
					// 5,7,5,5, both later 5s are removed, leaving 5,7.
					j--;
				}
			}
		}
		adapter = new SendGoodAdapter(this, R.layout.adapter_good_send, msgs);
		msgLV.setAdapter(adapter);
		msgLV.setOnItemClickListener(this);
	}

	private void giveGood() {
		// The index is copied so the callback reads the message chosen when the request was sent,
		// even if the selection changes before the reply.
		final int select = Constant.select;
		int msgID = dataList.data.get(select).ID;
		QLog.i(TAG, "-->giveGood:%d", msgID);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("msgid", String.valueOf(msgID));
		params.addQueryStringParameter("status", "1");
		RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST,
				RequestURL.GIVEGOOD_URL, params, new HttpCallBackModel<String>() {
					@Override
					public void onSuccess(BaseModelResult<String> result) {
						switch (result.status.code) {
						case RequestUtils.SUCESS_CODE:
							Msg msg = dataList.data.get(select);
							Bundle bundle = new Bundle();
							bundle.putSerializable("msg", msg);
							qStartActivity(SendSuccessActivity.class, bundle);
							finish();
							break;
						case RequestUtils.ERROR_CODE:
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the selected row clears the selection, and tapping any other row selects it.
		if (Constant.select == position)
			Constant.select = -1;
		else
			Constant.select = position;
		adapter.notifyDataSetChanged();
	}

}
