/*
 * Lets the user cancel a pending "get" for a message by choosing one of five reason strings and
 * posting it to the server. onCreate calls getData. getData reads the message id, logo URL and
 * user name from myBundle, loads the type 2 reason rows from the local database and picks the
 * first as the default. onClick keeps mMsg and the five marker images in step, so one row is
 * marked and its text becomes the reason. canncel sends msgID and mMsg, then closes the screen on
 * success or shows the server's message.
 */
package com.gallanor.app.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.gallanor.app.dao.DBSQLiteOpenHelper;
import com.gallanor.app.dao.SysResouresDaoImpl;
import com.gallanor.app.demain.BaseModelResult;
import com.gallanor.app.entity.SysResouresData;
import com.gallanor.app.net.HttpCallBackModel;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

@ContentView(R.layout.act_canncel)
public class CanncelGetActivity extends BaseActivity {

	@ViewInject(R.id.canncel_iv_logo)
	private ImageView mIvLogo;
	@ViewInject(R.id.canncel_one)
	private ImageView mIvOne;
	@ViewInject(R.id.canncel_two)
	private ImageView mIvTwo;
	@ViewInject(R.id.canncel_three)
	private ImageView mIvThree;
	@ViewInject(R.id.canncel_four)
	private ImageView mIvFour;
	@ViewInject(R.id.canncel_five)
	private ImageView mIvFive;
	@ViewInject(R.id.canncel_tv_name)
	private TextView mTvName;

	/**
	 * Sent as the msgID parameter; it comes straight from the bundle and is not checked for null.
	 */
	private String mMsgId;
	private String mGoodLogo;
	private String mUserName;
	/**
	 * The reason text that canncel sends; it always holds the Name of one row of sysResouresData.
	 */
	private String mMsg;

	private DBSQLiteOpenHelper db;
	private SysResouresDaoImpl sdi = new SysResouresDaoImpl();
	/**
	 * Rows are read by fixed index 0 to 4 in onClick. The list needs at least one entry when the
	 * screen opens and five before the fifth row is tapped, or get throws
	 * IndexOutOfBoundsException.
	 */
	private List<SysResouresData> sysResouresData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getData();
	}

	private void getData() {
		mMsgId = myBundle.getString("MsgId");
		mGoodLogo = myBundle.getString("GoodLogo");
		mUserName = myBundle.getString("UserName");

		db = new DBSQLiteOpenHelper(getContext());
		// The database is opened only for this read and closed at once; the list stays in memory
		// for the rest of the screen's life.
		SQLiteDatabase sdb = db.getWritableDatabase();
		sysResouresData = sdi.getSysResouresByType(sdb, 2);
		db.close();
		// A reason is set up front, so pressing cancel before tapping any row still sends the
		// first reason.
		mMsg = sysResouresData.get(0).Name;

		// 加载网络图片
		AppContex.getContext().bitmapUtils.display(mIvLogo, mGoodLogo + "@80");
		mTvName.setText(mUserName);
	}

	@OnClick({ R.id.canncel_header_back, R.id.LinearLayout01,
			R.id.LinearLayout02, R.id.LinearLayout03, R.id.LinearLayout04,
			R.id.LinearLayout05, R.id.canncel_ib_canncel })
	@Override
	public void onClick(View v) {
		// Each row case pairs layout row N with list index N-1 and shows only marker N. Example:
		// tapping LinearLayout03 sets mMsg to get(2).Name and leaves only mIvThree visible. The
		// last tap wins.
		switch (v.getId()) {
		case R.id.canncel_header_back:
			finish();
			break;
		case R.id.LinearLayout01:
			mMsg = sysResouresData.get(0).Name;
			mIvOne.setVisibility(View.VISIBLE);
			mIvTwo.setVisibility(View.INVISIBLE);
			mIvThree.setVisibility(View.INVISIBLE);
			mIvFour.setVisibility(View.INVISIBLE);
			mIvFive.setVisibility(View.INVISIBLE);
			break;
		case R.id.LinearLayout02:
			mMsg = sysResouresData.get(1).Name;
			mIvOne.setVisibility(View.INVISIBLE);
			mIvTwo.setVisibility(View.VISIBLE);
			mIvThree.setVisibility(View.INVISIBLE);
			mIvFour.setVisibility(View.INVISIBLE);
			mIvFive.setVisibility(View.INVISIBLE);
			break;
		case R.id.LinearLayout03:
			mMsg = sysResouresData.get(2).Name;
			mIvOne.setVisibility(View.INVISIBLE);
			mIvTwo.setVisibility(View.INVISIBLE);
			mIvThree.setVisibility(View.VISIBLE);
			mIvFour.setVisibility(View.INVISIBLE);
			mIvFive.setVisibility(View.INVISIBLE);
			break;
		case R.id.LinearLayout04:
			mMsg = sysResouresData.get(3).Name;
			mIvOne.setVisibility(View.INVISIBLE);
			mIvTwo.setVisibility(View.INVISIBLE);
			mIvThree.setVisibility(View.INVISIBLE);
			mIvFour.setVisibility(View.VISIBLE);
			mIvFive.setVisibility(View.INVISIBLE);
			break;
		case R.id.LinearLayout05:
			mMsg = sysResouresData.get(4).Name;
			mIvOne.setVisibility(View.INVISIBLE);
			mIvTwo.setVisibility(View.INVISIBLE);
			mIvThree.setVisibility(View.INVISIBLE);
			mIvFour.setVisibility(View.INVISIBLE);
			mIvFive.setVisibility(View.VISIBLE);
			break;
		case R.id.canncel_ib_canncel:
			canncel();
			break;
		}
	}

	// 取消领取请求
	private void canncel() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("msgID", mMsgId);
		params.addQueryStringParameter("msg", mMsg);
		// The two values go as query-string parameters on a POST. The result is handled in the
		// callback below, after canncel has returned.
		RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST,
				RequestURL.CANCELGETGOOD_URL, params,
				new HttpCallBackModel<String>() {

					@Override
					public void onSuccess(BaseModelResult<String> result) {
						// Status codes other than SUCESS_CODE and ERROR_CODE match no case, so
						// nothing is shown and the screen stays open.
						switch (result.status.code) {
						case RequestUtils.SUCESS_CODE:
							showCenterToast("取消领取成功");
							finish();
							break;
						case RequestUtils.ERROR_CODE:
							showCenterToast(result.status.message);
							break;
						}
					}

					@Override
					public void onFailure(String msg) {
						// On a failed request the screen stays open with the chosen reason kept,
						// so the user can press cancel again.
						showToast(msg);
					}
				}, String.class);
	}

}
