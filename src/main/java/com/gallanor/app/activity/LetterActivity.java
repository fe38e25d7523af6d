/*
 * Shows a private-message conversation with one other user, whose id and name arrive in the
 * activity's bundle. On creation it loads the message history with a GET request and shows it in a
 * list, along with the distance and last-contact text the server returns. Sending posts the typed
 * text and, once the server accepts it, appends a local copy to the same list the adapter
 * displays. As a result, the adapter and mRecordDetails must refer to the same list object for new
 * messages to appear.
 */
package com.gallanor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallanor.app.R;
import com.gallanor.app.adapter.LetterAdapter;
import com.gallanor.app.demain.BaseModelResult;
import com.gallanor.app.entity.RecordDetails;
import com.gallanor.app.entity.RecordList;
import com.gallanor.app.net.HttpCallBackModel;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.QLog;
import com.gallanor.app.utils.StringUtils;
import com.gallanor.app.utils.UCUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.act_letter)
public class LetterActivity extends BaseActivity {
	private static final String TAG = LetterActivity.class.getSimpleName();
	@ViewInject(R.id.letter_listview)
	private ListView mLvLetter;
	@ViewInject(R.id.letter_et_sendmessage)
	private EditText mEdContent;
	@ViewInject(R.id.letter_btn_send)
	private Button mBtSend;
	@ViewInject(R.id.letter_bt_distance)
	private Button mBtDistance;
	@ViewInject(R.id.letter_bt_time)
	private Button mBtTime;
	@ViewInject(R.id.letter_tv_name)
	private TextView mTvUserName;
	/**
	 * Id of the other user in the conversation, sent as otherID when loading history and as
	 * ToUserID when sending.
	 */
	private int mAtUserId;
	private LetterAdapter mLetterAdapter;
	private String mUserName = "";
	/**
	 * Starts as an empty list, so the screen still works if the history response carries no data.
	 * It is replaced by the server's list on a successful load.
	 */
	private List<RecordDetails> mRecordDetails = new ArrayList<RecordDetails>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		// Reads myBundle, which BaseActivity supplies. The values must be there before
		// getLetterList runs, because the request uses mAtUserId.
		mAtUserId = myBundle.getInt("AtUserId");
		mUserName = myBundle.getString("UserName");
		QLog.e(TAG, mAtUserId + "mAtUserId    mUserName" + mUserName);
		mTvUserName.setText(mUserName);
		getLetterList();
	}

	private void getLetterList() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("otherID", String.valueOf(mAtUserId));
		// A firstID of "0" asks for the history from its start.
		params.addQueryStringParameter("firstID", "0");
		RequestUtils.httpRequestModel(HttpRequest.HttpMethod.GET, RequestURL.GET_RECORD_LIST, params, new HttpCallBackModel<RecordList>() {
			@Override
			public void onSuccess(BaseModelResult<RecordList> result) {
				switch (result.status.code) {
				case RequestUtils.SUCESS_CODE:// 获取信息成功
					QLog.e(TAG, "获取信息成功---------->" + String.valueOf(result.data));
					if (result.data != null) {
						// Points the field at the server's list, so messages added later by send
						// go into the list the adapter is about to wrap.
						mRecordDetails = result.data.list;
						// Divides by 1000 and keeps two decimals, so a Distance of 1234 shows as
						// "1.23km".
						mBtDistance.setText(String.format("%.2fkm", result.data.Distance / 1000f));
						mBtTime.setText(String.valueOf(result.data.LastTimeFriendStr));
					}
					// Runs even when data is null, so an empty conversation still gets an adapter
					// over the existing list.
					mLetterAdapter = new LetterAdapter(LetterActivity.this, mRecordDetails, R.layout.item_letter);
					mLvLetter.setAdapter(mLetterAdapter);
					// Selecting the position just past the last row scrolls the list to its newest
					// message.
					mLvLetter.setSelection(mRecordDetails.size());
					break;
				default:
					showToast(result.status.message);
					break;
				}
			}

			@Override
			public void onFailure(String msg) {
				QLog.e(TAG, "获取信息失败---------->" + msg);
				showToast(msg);
			}
		}, RecordList.class);
	}

	@Override
	@OnClick({ R.id.letter_iv_back, R.id.letter_btn_send })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.letter_iv_back:
			finish();
			break;
		case R.id.letter_btn_send:
			send();
			break;
		}
	}

	private void send() {
		// Stored in a final local so the callback records the text as it was sent, even though the
		// input box is cleared on success.
		final String comment = mEdContent.getText().toString();
		if (StringUtils.isEmpty(comment)) {
			showToast("发送内容不能为空");
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("ToUserID", String.valueOf(mAtUserId));
			params.addBodyParameter("Comment", comment);
			RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST, RequestURL.SEND_LETTER, params, new HttpCallBackModel<String>() {
				@Override
				public void onSuccess(BaseModelResult<String> result) {
					switch (result.status.code) {
					case RequestUtils.SUCESS_CODE:// 发送信息成功
						mEdContent.setText("");
						showToast("提交成功");
						RecordDetails recordDetails = new RecordDetails();
						recordDetails.Comment = comment;
						// Marks the row as the current user's own message, using the logged-in
						// user's avatar instead of anything returned by the server.
						recordDetails.IsSend = true;
						recordDetails.HeadLogo = UCUtils.getInstance().getCurLoginUser().HeadLogo;
						mRecordDetails.add(recordDetails);
						// 记录列表尚未加载（或加载失败）时适配器还没有创建
						if (mLetterAdapter == null) {
							mLetterAdapter = new LetterAdapter(LetterActivity.this, mRecordDetails, R.layout.item_letter);
							mLvLetter.setAdapter(mLetterAdapter);
						}
						mLetterAdapter.notifyDataSetChanged();
						mLvLetter.setSelection(mRecordDetails.size());
						break;
					// For this status the failure is only logged and no toast is shown, unlike the
					// default branch.
					case RequestUtils.ERROR_CODE:
						QLog.e(TAG, "发送信息失败---------->" + result.status.code + result.status.message);
						break;
					default:
						QLog.e(TAG, "发送信息失败---------->" + result.status.message);
						showToast(result.status.message);
						break;
					}
				}

				@Override
				public void onFailure(String msg) {
					QLog.e(TAG, "发送信息失败---------->" + msg);
					showToast(msg);
				}
			}, String.class);
		}
	}

}
