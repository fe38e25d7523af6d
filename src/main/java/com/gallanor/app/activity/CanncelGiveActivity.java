/*
 * Lets the owner cancel a gift of a good by choosing one of four reason strings and posting it to
 * the server. getData runs from onCreate. It takes the good's id, logo URL and name from myBundle,
 * reads the type 4 reason rows from the local database and defaults mMsg to the first. onClick
 * moves the single visible marker and updates mMsg to match. canncel posts goodID and mMsg, then
 * closes on success or shows the server's message.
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

@ContentView(R.layout.act_canncelgive)
public class CanncelGiveActivity extends BaseActivity {
	
	@ViewInject(R.id.canncel_iv_logo)
	private ImageView mIvLogo;
	@ViewInject(R.id.canncelgive_buxiang_iv)
	private ImageView mIvBuxiang;
	@ViewInject(R.id.canncelgive_noconnect_iv)
	private ImageView mIvNoconnect;
	@ViewInject(R.id.canncelgive_weiyue_iv)
	private ImageView mIvWeiyue;
	@ViewInject(R.id.canncelgive_other_iv)
	private ImageView mIvOther;
	@ViewInject(R.id.canncel_tv_name)
	private TextView mTvName;
	
	private String mGoodLogo;
	private String mGoodName;
	/**
	 * Sent as goodID; it is taken from the bundle without a null check.
	 */
	private String mGoodId;
	/**
	 * Reason text to send; it is always the Name of one of sysResouresData's first four rows.
	 */
	private String mMsg;
	
	private DBSQLiteOpenHelper db;
	private SysResouresDaoImpl sdi = new SysResouresDaoImpl();
	/**
	 * onClick reads indexes 0 to 3 by position. Fewer than four rows makes the matching tap throw
	 * IndexOutOfBoundsException, and an empty list fails already in getData.
	 */
	private List<SysResouresData> sysResouresData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getData();
	}
	
	
	private void getData(){
		mGoodId = myBundle.getString("GoodId");
		mGoodLogo = myBundle.getString("GoodLogo");
		mGoodName = myBundle.getString("GoodName");
		
		db = new DBSQLiteOpenHelper(getContext());
		// The helper is closed right after the query; only the loaded list is used later.
		SQLiteDatabase sdb = db.getWritableDatabase();
		sysResouresData = sdi.getSysResouresByType(sdb, 4);
		db.close();
		// A default reason is set, so cancelling without a tap still sends the first row's text.
		mMsg = sysResouresData.get(0).Name;
		
		//加载网络图片
		AppContex.getContext().bitmapUtils.display(mIvLogo, mGoodLogo + "@80");
		mTvName.setText(mGoodName);
	}
	
	@OnClick({R.id.canncel_header_back,R.id.canncel_ib_canncel, R.id.canncelgive_buxiang_ll, R.id.canncelgive_noconnect_ll, R.id.canncelgive_weiyue_ll, R.id.canncelgive_other_ll})
	@Override
	public void onClick(View v) {
		// Each reason row keeps three things in step: the list index, mMsg and which of the four
		// markers is visible. Example: canncelgive_weiyue_ll takes index 2 and shows only
		// mIvWeiyue. Back just finishes without sending anything.
		switch (v.getId()) {
		case R.id.canncel_header_back:
			finish();
			break;
		case R.id.canncelgive_buxiang_ll:
			mMsg = sysResouresData.get(0).Name;
			mIvBuxiang.setVisibility(View.VISIBLE);
			mIvNoconnect.setVisibility(View.INVISIBLE);
			mIvWeiyue.setVisibility(View.INVISIBLE);
			mIvOther.setVisibility(View.INVISIBLE);
			break;
		case R.id.canncelgive_noconnect_ll:
			mMsg = sysResouresData.get(1).Name;
			mIvBuxiang.setVisibility(View.INVISIBLE);
			mIvNoconnect.setVisibility(View.VISIBLE);
			mIvWeiyue.setVisibility(View.INVISIBLE);
			mIvOther.setVisibility(View.INVISIBLE);
			break;
		case R.id.canncelgive_weiyue_ll:
			mMsg = sysResouresData.get(2).Name;
			mIvBuxiang.setVisibility(View.INVISIBLE);
			mIvNoconnect.setVisibility(View.INVISIBLE);
			mIvWeiyue.setVisibility(View.VISIBLE);
			mIvOther.setVisibility(View.INVISIBLE);
			break;
		case R.id.canncelgive_other_ll:
			mMsg = sysResouresData.get(3).Name;
			mIvBuxiang.setVisibility(View.INVISIBLE);
			mIvNoconnect.setVisibility(View.INVISIBLE);
			mIvWeiyue.setVisibility(View.INVISIBLE);
			mIvOther.setVisibility(View.VISIBLE);
			break;
		case R.id.canncel_ib_canncel:
			canncel();
			break;
		} 
	}
	
	//取消赠送请求
	private void canncel(){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("goodID", mGoodId);
		params.addQueryStringParameter("msg", mMsg);
		// Writes the good id and reason to standard output before the request goes out.
		System.out.println(mGoodId+"mMsg--"+mMsg);
		// POST to CANCELGIVEGOOD_URL with both values as query-string parameters. The outcome
		// arrives later in the callback.
		RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST, RequestURL.CANCELGIVEGOOD_URL,
				params, new HttpCallBackModel<String>() {

					@Override
					public void onSuccess(BaseModelResult<String> result) {
						System.out.println("cancel give onSuccess");
						// Only SUCESS_CODE closes the screen, and ERROR_CODE shows the server's
						// text. Any other code leaves the screen open without feedback.
						switch (result.status.code) {
						case RequestUtils.SUCESS_CODE:
							showCenterToast("取消赠送成功");
							finish();
							break;
						case RequestUtils.ERROR_CODE:
							showCenterToast(result.status.message);
							break;

						}
					}

					@Override
					public void onFailure(String msg) {
						System.out.println("cancel give onFailure"+msg);
						// The failure text is shown as a normal toast. The screen and the chosen
						// reason stay as they were, so the user can retry.
						showToast(msg);

					}
				}, String.class);
	}
}
