/*
 * Lets the user report an item. On creation it loads the report reasons from the local SQLite
 * store, then shows the item's first image and name from the preferences entry "GOOD". Four rows
 * each pick a reason by its fixed position in that list, and the report button posts the item ID
 * with the chosen reason. getData runs before initView, and the first reason is preselected, so a
 * report can be sent without tapping a row.
 */
package com.gallanor.app.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.gallanor.app.dao.DBSQLiteOpenHelper;
import com.gallanor.app.dao.SysResouresDaoImpl;
import com.gallanor.app.demain.BaseResult;
import com.gallanor.app.demain.GoodDetail;
import com.gallanor.app.entity.SysResouresData;
import com.gallanor.app.net.HttpCallBack;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.DataUtils;
import com.gallanor.app.utils.QLog;
import com.gallanor.app.view.CircleImageView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 举报物品
 */
@ContentView(R.layout.act_report_thing)
public class ReportThingActivity extends BaseActivity {

	@ViewInject(R.id.report_cx_photo)
	private CircleImageView circleImageView;
	@ViewInject(R.id.report_name)
	private TextView mTvName;
	@ViewInject(R.id.report_ratingbar)
	private RatingBar mRbStar;
	
	@ViewInject(R.id.report_ad)
	private ImageView mIvAd;
	@ViewInject(R.id.report_youchang)
	private ImageView mIvYouchang;
	@ViewInject(R.id.report_wuli)
	private ImageView mIvWuli;
	@ViewInject(R.id.report_other)
	private ImageView mIvOther;
	
	/**
	 * getData opens a writable database from this helper for the resource lookup.
	 */
	private DBSQLiteOpenHelper db;
	private SysResouresDaoImpl sdi=new SysResouresDaoImpl();
	/**
	 * Reasons are kept in the order the DAO returns them. onClick picks entries 0 to 3 from this
	 * list, so that order decides which reason each row sends.
	 */
	private List<SysResouresData> reports=new ArrayList<SysResouresData>();
	
	/**
	 * Holds the reason the next report will send. getData sets it to the first entry, and each row
	 * tap replaces it.
	 */
	private SysResouresData mSysResouresData;
	
	private GoodDetail good;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getData();
		initView();
	}

	private void initView() {
		good=DataUtils.getPreferences("GOOD", GoodDetail.class);
		// ImageList holds comma-separated image URLs, and only the first is shown, with "@400"
		// appended as is. For example, "a.jpg,b.jpg" displays "a.jpg@400".
		String[] strings=good.ImageList.split(",");
		AppContex.getContext().bitmapUtils.display(circleImageView, strings[0]+"@400");
		mTvName.setText(good.getName());
	}

	// report reasons are system resources of type 2
	private void getData(){
		db=new DBSQLiteOpenHelper(getContext());
		SQLiteDatabase sdb=db.getWritableDatabase();
		reports=sdi.getSysResouresByType(sdb, 2);
		// With no stored reasons there is nothing to report, so the user is told and the screen
		// closes.
		if(reports.size()==0){
			showToast("请检查.....");
			finish();
			return;
		}
		mSysResouresData=reports.get(0);
	}

	@Override
	@OnClick({ R.id.report_header_back, R.id.report_bt_report,R.id.report_ad_ll,
		R.id.report_youchang_ll,R.id.report_wuli_ll,R.id.report_other_ll})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.report_header_back:
			finish();
			break;
		case R.id.report_bt_report:
			report();
			break;
		case R.id.report_ad_ll:
			// Each row sets the reason, makes its own indicator VISIBLE and makes the other three
			// INVISIBLE, so one indicator shows at a time.
			mSysResouresData=reports.get(0);
			mIvAd.setVisibility(View.VISIBLE);
			mIvOther.setVisibility(View.INVISIBLE);
			mIvWuli.setVisibility(View.INVISIBLE);
			mIvYouchang.setVisibility(View.INVISIBLE);
			break;
		case R.id.report_youchang_ll:
			mSysResouresData=reports.get(1);
			mIvAd.setVisibility(View.INVISIBLE);
			mIvOther.setVisibility(View.INVISIBLE);
			mIvWuli.setVisibility(View.INVISIBLE);
			mIvYouchang.setVisibility(View.VISIBLE);
			break;
		case R.id.report_wuli_ll:
			mSysResouresData=reports.get(2);
			mIvAd.setVisibility(View.INVISIBLE);
			mIvOther.setVisibility(View.INVISIBLE);
			mIvWuli.setVisibility(View.VISIBLE);
			mIvYouchang.setVisibility(View.INVISIBLE);
			break;
		case R.id.report_other_ll:
			mSysResouresData=reports.get(3);
			mIvAd.setVisibility(View.INVISIBLE);
			mIvOther.setVisibility(View.VISIBLE);
			mIvWuli.setVisibility(View.INVISIBLE);
			mIvYouchang.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}
	
	
	private void report(){
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("UOrGID", good.getID()+"");
		// Type carries the reason's CType and Comment carries its Name. Appending the empty string
		// turns each value into text.
		requestParams.addBodyParameter("Type", mSysResouresData.CType+"");
		requestParams.addBodyParameter("Comment", mSysResouresData.Name+"");
		QLog.e("Report", good.getID()+"   "+mSysResouresData.CType+mSysResouresData.Name);
		
		RequestUtils.httpRequest(HttpRequest.HttpMethod.POST, RequestURL.REPORT, requestParams, new HttpCallBack(){
			
			@Override
			public void onSuccess(BaseResult result) {
				// Only the success code closes the screen. Any other code shows the server's
				// message and leaves the screen open for another try.
				switch (result.status.code) {
				case RequestUtils.SUCESS_CODE:
					showToast("举报成功");
					finish();
					break;

				default:
					showToast(result.status.message);
					break;
				}
			}

			@Override
			public void onFailure(String msg) {
				showToast(msg);
			}
			
		});
	}

}
