/*
 * Runs the app's main screen: a header and a three-tab bottom bar around one fragment container,
 * main_frame, with curtab recording the active tab. onCreate opens the local database helper and
 * shows the stored city. It then fetches system resources and the city list, and picks the first
 * fragment from the "mtype" extra. Each onResume re-reads the city label and asks the server about
 * upgrades. resetData restyles the header and bottom bar from a BaseFragment's fields.
 * setSelectedFragment registers the fragment that gets the back key before the double-press exit.
 */
package com.gallanor.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.gallanor.app.dao.CitysDaoImpl;
import com.gallanor.app.dao.DBSQLiteOpenHelper;
import com.gallanor.app.dao.SysResouresDaoImpl;
import com.gallanor.app.demain.BaseListResult;
import com.gallanor.app.demain.BaseModelResult;
import com.gallanor.app.entity.Citys;
import com.gallanor.app.entity.SysResoures;
import com.gallanor.app.entity.SysResouresData;
import com.gallanor.app.entity.Upgrade;
import com.gallanor.app.fragment.BackHandledFragment;
import com.gallanor.app.fragment.BackHandledInterface;
import com.gallanor.app.fragment.BaseFragment;
import com.gallanor.app.fragment.FindFragment;
import com.gallanor.app.fragment.MsgFragment;
import com.gallanor.app.fragment.MyInfoFragment;
import com.gallanor.app.net.HttpCallBackList;
import com.gallanor.app.net.HttpCallBackModel;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.Constant;
import com.gallanor.app.utils.QLog;
import com.gallanor.app.utils.SPUtils;
import com.gallanor.app.utils.UCUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.act_main)
public class MainActivity extends BaseActivity implements BackHandledInterface{
	private static final String TAG = MainActivity.class.getSimpleName();
	@ViewInject(R.id.head_left_back)
	private ImageView head_left_ivback;

	@ViewInject(R.id.head_left_tv)
	private TextView head_left_tv;
	@ViewInject(R.id.head_left_iv)
	private ImageView head_left_iv;
	@ViewInject(R.id.head_left_v)
	private View head_left_v;

	@ViewInject(R.id.head_title_tv)
	private TextView head_title_tv;

	@ViewInject(R.id.head_right_iv)
	private ImageView head_right_iv;


	@ViewInject(R.id.bottom_bar)
	private View bottom_bar;

	@ViewInject(R.id.bottom_bar_find_iv)
	private ImageView bottom_bar_find_iv;
	@ViewInject(R.id.bottom_bar_find_tv)
	private TextView bottom_bar_find_tv;

	@ViewInject(R.id.bottom_bar_zengpin_iv)
	private ImageView bottom_bar_zengpin_iv;
	@ViewInject(R.id.bottom_bar_zengpin_tv)
	private TextView bottom_bar_zengpin_tv;

	@ViewInject(R.id.bottom_bar_set_iv)
	private ImageView bottom_bar_set_iv;
	@ViewInject(R.id.bottom_bar_set_tv)
	private TextView bottom_bar_set_tv;

	private DBSQLiteOpenHelper db;
	/**
	 * Active tab code: 100 is the find tab (FindFragment), 200 the messages tab (MsgFragment) and
	 * 300 the my-info tab (MyInfoFragment); the header's right button and the tab guards in
	 * onClick branch on it.
	 */
	private int curtab = 100;

	/**
	 * 24*60*60*1000 = 86,400,000 ms, which fits in int arithmetic before widening to long, so the
	 * product does not overflow.
	 */
	private final long ONE_DAY_MS = 24 * 60 * 60 * 1000;
	private SysResouresDaoImpl sdi;
	private CitysDaoImpl citysDaoImpl;
	private List<Citys> mCityNames;
	private BackHandledFragment mBackHandedFragment;
	/**
	 * The DAOs and the empty city list are ready at construction, but the database helper waits
	 * for onCreate because it needs a context.
	 */
	public MainActivity() {
		sdi = new SysResouresDaoImpl();
		citysDaoImpl = new CitysDaoImpl();
		mCityNames = new ArrayList<>();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the front, so the header shows whatever city is stored at that
		// moment.
		setLoctionCity();
		// Calls checkUpdate directly, so the server is asked on every resume, not through
		// checkVersion's once-a-day gate.
		checkUpdate();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setData, since getCityNames and the system-resource callback both open
		// databases through this helper.
		db = new DBSQLiteOpenHelper(getContext());
		setData();
		// The "mtype" extra picks the first screen. If it is absent, -100 falls to the default
		// FindFragment. 1 and 2 open messages (the messages tab) when logged in, or the login screen
		// over FindFragment otherwise. 0 opens the secretary screen over FindFragment, and 3 behaves
		// like the default.
		int msgType = getIntent().getIntExtra("mtype", -100);
		QLog.d("giveaway-main", "type=%d", msgType);
		switch (msgType) {
			default:
				replaceFragment(R.id.main_frame, new FindFragment());
				break;
			case Constant.PushMessageType.GETMSG:
			case Constant.PushMessageType.PRIVATELETTER:
				if (UCUtils.getInstance().isUserLogin()) {
					MsgFragment msgFragment = new MsgFragment();
					Bundle bundle = new Bundle();
					// GETMSG is passed to MsgFragment as type 200 and PRIVATELETTER as type 100.
					bundle.putInt("type", msgType == Constant.PushMessageType.GETMSG ? 200 : 100);
					msgFragment.setArguments(bundle);
					// Setting curtab to 200 makes the header's right button open MsgActivity and
					// stops a tap on the messages tab from rebuilding the fragment.
					curtab = 200;
					replaceFragment(R.id.main_frame, msgFragment);
				} else {
					replaceFragment(R.id.main_frame, new FindFragment());
					qStartActivity(LoginActivity.class);
				}
				break;
			case Constant.PushMessageType.SYSTEMMSG:
				replaceFragment(R.id.main_frame, new FindFragment());
				qStartActivity(GallanorSecretaryActivity.class);
				break;
			case Constant.PushMessageType.NEARBY:
				replaceFragment(R.id.main_frame, new FindFragment());
				break;
		}
	}
	private void setData() {
		setLoctionCity();
		get_SysResoures();
		getCityNames();
	}
	public void setLoctionCity() {
		head_left_v.setVisibility(View.VISIBLE);
		// Falls back to AppContex.HeaderArg.City when no "CITY_NAME" has been saved.
		String city = (String) SPUtils.get("CITY_NAME", AppContex.HeaderArg.City);
		head_left_tv.setText(city);
	}
	
	/**
	 * Returns the cities already in the local table. When the table is empty it starts a server
	 * fetch and returns the still-empty list, because the fetch finishes later in the callback.
	 * Only a success code stores the fetched cities, so after a failure or another code the table
	 * stays empty and the next launch fetches again.
	 */
	private List<Citys> getCityNames() {
		SQLiteDatabase sdb = db.getWritableDatabase();
		mCityNames = citysDaoImpl.findAll(sdb);
		if(mCityNames.size() == 0){
			RequestUtils.httpRequestList(HttpRequest.HttpMethod.GET, RequestURL.GET_CITYlIST, null, new HttpCallBackList<Citys>() {
				@Override
				public void onSuccess(BaseListResult<Citys> result) {
					switch (result.status.code) {
						case RequestUtils.SUCESS_CODE:
							mCityNames = result.data;
		    				SQLiteDatabase sdb = db.getWritableDatabase();
		    				citysDaoImpl.insert(sdb, mCityNames);
							break;
					}
				}
				@Override
				public void onFailure(String msg) {
				}
			}, Citys.class);
		}
		return mCityNames;
	}
	@OnClick({ R.id.bottom_bar_find, R.id.bottom_bar_zengpin, R.id.bottom_bar_set, R.id.head_left_tv,R.id.head_left_back, R.id.head_right_ll })
	@Override
	public void onClick(View v) {
		// head_right_ll does something only on tabs 100 and 200: publishing needs a login, and the
		// messages tab opens MsgActivity. On tab 300 the tap does nothing.
		switch (v.getId()) {
			case R.id.head_right_ll:
				if (curtab == 100) {
					if (UCUtils.getInstance().isUserLogin()) {
						qStartActivity(PublishGoodActivity.class);
					} else {
						showToast("亲~登录之后才能发布赠品哦");
						qStartActivity(LoginActivity.class);
					}
				}
				if (curtab == 200) {
					qStartActivity(MsgActivity.class);
				}
				break;
			case R.id.head_left_back:
				// Shows MyInfoFragment but leaves curtab unchanged.
				replaceFragment(R.id.main_frame, new MyInfoFragment());

				break;
			case R.id.head_left_tv:
				// Opens the city list with request code 100.
				qStartActivityForResult(CityList.class, null, 100);
				break;
			case R.id.bottom_bar_find:
				if (curtab != 100) {
					curtab = 100;
					replaceFragment(R.id.main_frame, new FindFragment());
				}
				break;
			case R.id.bottom_bar_zengpin:
				// The left header area is hidden before the login check, so it stays hidden even
				// when the login screen opens instead.
				head_left_v.setVisibility(View.INVISIBLE);
				// curtab changes only after a successful login check, so a logged-out tap leaves
				// the previous tab active and only opens the login screen.
				if (curtab != 200) {
					if (UCUtils.getInstance().isUserLogin()) {
						curtab = 200;
						replaceFragment(R.id.main_frame, new MsgFragment());
					} else {
						qStartActivity(LoginActivity.class);
					}
				}
				break;
			case R.id.bottom_bar_set:
				head_left_v.setVisibility(View.INVISIBLE);
				if (curtab != 300) {
					curtab = 300;
					replaceFragment(R.id.main_frame, new MyInfoFragment());
				}
				break;
		}
	}
	
	/**
	 * Checks for upgrades at most once per day, and only for logged-in users. A missing timestamp
	 * (-1) means never checked, so it checks now. For example, with a saved time t and now
	 * t+90,000,000 ms, the gap is more than 86,400,000, so it saves now and checks. The time is
	 * saved before the request is sent, so a failed request still waits a full day.
	 */
	public void checkVersion() {
		if(UCUtils.getInstance().isUserLogin()){
			// The long default -1l keeps the stored value a Long, so the cast to Long holds on
			// first use.
			long time = (Long) SPUtils.get("UPDATE_INSTALL_TIME", -1l);
			if (time != -1) {
				if (System.currentTimeMillis() - time > ONE_DAY_MS) { 
					SPUtils.put("UPDATE_INSTALL_TIME", System.currentTimeMillis());
					checkUpdate();
					QLog.e(TAG, "24小时后检查版本------------------------>");
				} else {
					QLog.e(TAG, "24小时内不检查版本------------------------>");
				}
			} else {
				SPUtils.put("UPDATE_INSTALL_TIME", System.currentTimeMillis());
				checkUpdate();
				QLog.e(TAG, "第一次检查版本------------------------>");
			}
		}
	}
	
	/**
	 * POSTs with no parameters. Only a success code with IsNeedUpdate set shows a dialog, and its
	 * single button just dismisses it; DownloadUrl is only logged. Other codes only log, and
	 * network failures are ignored.
	 */
	private void checkUpdate(){
		RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST, RequestURL.AAPUPGRADE, null, new HttpCallBackModel<Upgrade>() {
    		@Override
    		public void onSuccess(final BaseModelResult<Upgrade> result) {
    			switch (result.status.code) {
    				case RequestUtils.SUCESS_CODE:
    					QLog.e(TAG, "检查版本成功返回结果------------------------>");
    					Upgrade upgrade = result.data;
    					if (upgrade.IsNeedUpdate) {
    						String url = result.data.DownloadUrl;
    						QLog.e(TAG, "检查版本url------------------------>ok" + url);
    						// The dialog needs the activity as its context, hence
    						// MainActivity.this inside the anonymous callback.
    						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
    						builder.setTitle(R.string.soft_update_title);
    						builder.setMessage("版本已经更新，请检查版本更新！");
    						builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
    							@Override
    							public void onClick(DialogInterface dialog, int which) {
    								dialog.cancel();
    							}
    						});
    						builder.create().show();
    					} else {
    						QLog.e(TAG, "当前为最新版本-------------------------------------------------->ok");
    					}
    					break;
    				default:
    					QLog.e(TAG, "检查版本-------------------------------------------------->ok");
    					break;
    			}
    		}
    		@Override
    		public void onFailure(String msg) {
    		}
    	}, Upgrade.class);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

	}

	/**
	 * Fetches system resources with "0" appended to the URL. When the server flags IsNeedUpdate,
	 * the local rows go through delect and then insert with the new list. A type-2 query follows
	 * only to log the result. A non-success code toasts the server message, and a network failure
	 * toasts the error text.
	 */
	private void get_SysResoures() {
		RequestUtils.httpRequestModel(HttpRequest.HttpMethod.GET, RequestURL.GET_SYS_RESOURES + "0", null, new HttpCallBackModel<SysResoures>() {
			@Override
			public void onSuccess(final BaseModelResult<SysResoures> result) {
				QLog.e(TAG, "获取系统配置---------->");
				switch (result.status.code) {
					case RequestUtils.SUCESS_CODE:
						if (result.data.IsNeedUpdate) {
							List<SysResouresData> sysResouresDatas = result.data.List;
							QLog.e(TAG, "SysResouresData---------->" + sysResouresDatas.toString());
							SQLiteDatabase sdbDelete = db.getWritableDatabase();
							// delect runs before insert, so the rows just inserted are not touched
							// by it.
							sdi.delect(sdbDelete);
							SQLiteDatabase sdbInsert = db.getWritableDatabase();
							sdi.insert(sdbInsert, sysResouresDatas);
							SQLiteDatabase sdbQuery = db.getWritableDatabase();
							List<SysResouresData> sysResouresData = sdi.getSysResouresByType(sdbQuery, 2);
							QLog.e(TAG, "数据库查询SysResouresData---------->" + sysResouresData.toString());
						}
						break;
					default:
						showToast("系统配置" + result.status.message);
						break;
				}
			}
			@Override
			public void onFailure(String msg) {
				QLog.e(TAG, "登陆失败系统配置---------->" + msg);
				showToast(msg);
				System.out.println("main 1--" + msg);
			}
		}, SysResoures.class);
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		this.mBackHandedFragment = selectedFragment;
		
	}
	@Override
	public void onBackPressed() {
		// The registered fragment gets the back key first. Only when none is registered, or it
		// returns false, does the double-press exit run.
		if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
			exitBy2Click();
		}
	}
	/**
	 * Copies the fragment's header and bottom-bar settings onto the views. The color fields are
	 * resource ids resolved with getResources().getColor, and the city text is re-read first.
	 */
	public void resetData(BaseFragment basefragment) {
		setLoctionCity();
		head_left_v.setVisibility(basefragment.leftVisibility);
		head_left_tv.setVisibility(basefragment.leftTvVisbility);
		head_left_iv.setVisibility(basefragment.leftIvVisbility);
		head_left_ivback.setVisibility(basefragment.leftIvBackVisbility);
		head_title_tv.setText(basefragment.title);
		head_right_iv.setVisibility(basefragment.rightVisibility);
		head_right_iv.setImageResource(basefragment.rightImg);
		bottom_bar.setVisibility(basefragment.bottomVisibility);

		bottom_bar_find_iv.setImageResource(basefragment.findImg);
		bottom_bar_find_tv.setTextColor(getResources().getColor(basefragment.findtvcolor));

		bottom_bar_zengpin_iv.setImageResource(basefragment.zengpinImg);
		bottom_bar_zengpin_tv.setTextColor(getResources().getColor(basefragment.zengpintvcolor));

		bottom_bar_set_iv.setImageResource(basefragment.setImg);
		bottom_bar_set_tv.setTextColor(getResources().getColor(basefragment.settvcolor));

	}
}
