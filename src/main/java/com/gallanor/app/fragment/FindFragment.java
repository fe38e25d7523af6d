/*
 * Shows goods from the find endpoint in a two-column pull-to-refresh grid, filtered by the stored
 * city code and ordered by the sort key. onResume and both sort-tab clicks call initView, which
 * builds a fresh list and adapter and starts a pull-down refresh; the refresh listener then calls
 * loadData. loadData pages by sending the last item's ID as lastid. Its callback replaces or
 * appends items according to mIsStart, which each pull listener sets before calling loadData.
 * getLocation stores the located city's name and code in preferences and then calls loadData.
 */
package com.gallanor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.gallanor.app.activity.GoodDetailActivity;
import com.gallanor.app.activity.LoginActivity;
import com.gallanor.app.activity.MainActivity;
import com.gallanor.app.adapter.GoodAdapter;
import com.gallanor.app.demain.BaseListResult;
import com.gallanor.app.demain.Good;
import com.gallanor.app.net.HttpCallBackList;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.QLog;
import com.gallanor.app.utils.SPUtils;
import com.gallanor.app.utils.StringUtils;
import com.gallanor.pullrefresh.PullToRefreshBase;
import com.gallanor.pullrefresh.PullToRefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FindFragment extends BaseFragment {
	
	private static final String TAG = FindFragment.class.getSimpleName();
	
	@ViewInject(R.id.pull_refresh_list)
	private PullToRefreshGridView mPullRefresh;
	
	private GridView gridView;
	
	@ViewInject(R.id.find_type_tv)
	private TextView find_type_tv;
	
	@ViewInject(R.id.find_type_iv)
	private ImageView mIvfind_type;
	
	@ViewInject(R.id.find_area_iv)
	private ImageView mIvfind_area;
	
	@ViewInject(R.id.find_area_tv)
	private TextView find_area_tv;
	
	private GoodAdapter adapter;
	private List<Good> data ;
	private boolean mIsStart = true;//是否从头加载（下拉刷新）
	/**
	 * Sort key sent as the sort query parameter. onClick sets "2" for the type tab and "1" for the
	 * area tab, and "1" is also the starting value.
	 */
	private String sort = "1";
	
	/**
	 * Fills fields inherited from BaseFragment for the header and bottom bar, with the find tab
	 * marked selected (find_select icon, orange text) and the other two tabs gray.
	 */
	public FindFragment(){
		leftVisibility = View.VISIBLE;
		leftIvVisbility = View.VISIBLE;
		leftTvVisbility = View.VISIBLE;
		leftIvBackVisbility = View.GONE;
		title = "发现";
		rightVisibility = View.VISIBLE;
		rightImg = R.drawable.find_add;
		bottomVisibility = View.VISIBLE;
		
		findImg = R.drawable.find_select;
		zengpinImg = R.drawable.zengpin_unselect;
		setImg = R.drawable.set_unselect;
		
		findtvcolor = R.color.orange;
		zengpintvcolor = R.color.gray;
		settvcolor = R.color.gray;
	}
	@Override
	public void onResume() {
		// initView runs on every resume, so coming back to this screen drops the loaded items and
		// fetches again from the first page.
		initView();
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inherited layoutId is set before super.onCreateView runs, and ViewUtils.inject then
		// fills the @ViewInject fields from the view that call returns.
		layoutId = R.layout.frag_find;
		
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this,view);	
		((MainActivity) getActivity()).resetData(this);//添加监听事件
		return view;
	}

	/**
	 * The text, strip view and icon of each tab share one case. Choosing a tab recolors both
	 * labels, swaps both icons, sets sort and calls initView, so the grid restarts from page one
	 * in the new order.
	 */
	@Override
	@OnClick({ R.id.find_type_tv,R.id.find_area_tv,
		R.id.find_type_v, R.id.find_type_iv, 
		R.id.find_area_v, R.id.find_area_iv})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.find_type_tv :
		case R.id.find_type_v :
		case R.id.find_type_iv :
			find_type_tv.setTextColor(0xFFFFA700);
			find_area_tv.setTextColor(0xFF000000);
			mIvfind_area.setBackground(getResources().getDrawable(R.drawable.current_unselect));
			mIvfind_type.setBackground(getResources().getDrawable(R.drawable.timer_select));
			
			sort = "2";
			
			initView();
			break;
		case R.id.find_area_v:
		case R.id.find_area_iv :
		case R.id.find_area_tv :
			find_area_tv.setTextColor(0xFFFFA700);
			find_type_tv.setTextColor(0xFF000000);
			mIvfind_area.setBackground(getResources().getDrawable(R.drawable.current));
			mIvfind_type.setBackground(getResources().getDrawable(R.drawable.timer));
			
			sort = "1";
			
			initView();
			break;
		}
		
		
	}

	@Override
	public void initView() {
		
		// Pull-up loading stays off until loadData receives a non-empty page.
		mPullRefresh.setPullLoadEnabled(false);
		mPullRefresh.setScrollLoadEnabled(false);
		
		
		// This replaces both the list and the adapter. loadData's callbacks drop an answer asked
		// for the list this replaced, so it never goes into the new list.
		data = new ArrayList<Good>();
		adapter = new GoodAdapter(getActivity(), data);
		gridView = mPullRefresh.getRefreshableView();
		// The two flags mean image loading keeps running during a normal scroll and pauses only
		// while the grid is flung.
		gridView.setOnScrollListener(new PauseOnScrollListener(AppContex.getContext().imageLoader, false, true));
		gridView.setAdapter(adapter);
		gridView.setNumColumns(2);
		
		gridView.setNumColumns(2);
		gridView.setHorizontalSpacing(14);
		gridView.setVerticalSpacing(14);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// position indexes data, the same list the adapter shows, so the clicked cell
				// gives the ID of the good it displays.
				bundle.putInt("goodid", data.get(position).ID);
				qStartActivity(GoodDetailActivity.class, bundle);//跳转到详情界面
			}
		});
		
		mPullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// mIsStart must be set before loadData, because loadData reads it to build lastid
				// and the callback reads it to choose between replacing and appending.
				mIsStart = true;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
					mIsStart = false;
					loadData();
			}
		});
		mPullRefresh.setLastUpdatedLabel(StringUtils.dateFormat(new Date(), "MM-dd HH:mm"));
		// initView sends no request itself. Loading starts from this pull-down refresh through the
		// listener set above.
		mPullRefresh.doPullRefreshing(true, 100);
	}
	
	/**
	 * 定位到当前所在城市
	 */
	public void getLocation() {
		// Each call creates a new client. The listener writes CITY_CODE and CITY_NAME before
		// calling loadData, so the request it sends uses the new city code.
		final LocationClient mLocationClient = new LocationClient(getActivity());// 声明LocationClient类
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {// 获取当前城市
				String cityName = location.getCity();
				String cityCode = AppContex.getContext().getCityCodeByCityName(cityName);
				SPUtils.put("CITY_CODE", cityCode);
				SPUtils.put("CITY_NAME", cityName);
				((MainActivity) getActivity()).setLoctionCity();
				loadData();
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02");// 设置返回的坐标类型
		mLocationClient.setLocOption(option);
		mLocationClient.start();// 开始定位
	}

	public void loadData() {
		
		RequestParams params = new RequestParams();
		
		// Falls back to AppContex.HeaderArg.Code when no city is stored, then to "000000" if that
		// value is empty.
		String citycode = (String)SPUtils.get("CITY_CODE",AppContex.HeaderArg.Code);
		if(StringUtils.isEmpty(citycode)) {
			citycode = "000000";
		}
		 params.addQueryStringParameter("cityCode", citycode);//城市编码
		 params.addQueryStringParameter("sort", sort);
		 // A pull-down sends "0". A pull-up sends the last loaded ID, so items with IDs 40, 37 and
		 // 35 give lastid=35. A pull-up on an empty list also sends "0".
		 String last = !mIsStart && data.size() > 0?  data.get(data.size()-1).ID+"":"0";
		 params.addQueryStringParameter("lastid",last);//当前最后一条商品id
		// onFailure makes no such check, so a failure for a replaced list still ends the current
		// refresh animation and shows its message.
		final List<Good> asked = data;
	
		RequestUtils.httpRequestList(HttpRequest.HttpMethod.GET, 
				RequestURL.FIND_URL, 
				params, 
				new HttpCallBackList<Good>() {
					@Override
					public void onSuccess(BaseListResult<Good> result) {
						System.out.println("result.data--" + result.data);
						if (asked != data) {
							return;
						}
						switch (result.status.code) {
							case RequestUtils.SUCESS_CODE:
								// A pull-down replaces the whole list with the first page, and a
								// pull-up appends the page after the existing items.
								if(mIsStart) {
									data.clear();
									data.addAll(0,result.data);
								}else {
									data.addAll(result.data);
								}
								adapter.notifyDataSetChanged();
								// Both completion calls are made whichever pull started the
								// request, so any running refresh animation stops.
								mPullRefresh.onPullDownRefreshComplete();
								mPullRefresh.onPullUpRefreshComplete();
								
								// An empty page turns has-more and pull-load off, and any
								// non-empty page turns them back on.
								mPullRefresh.setHasMoreData(result.data.size() > 0);
								mPullRefresh.setPullLoadEnabled(result.data.size() > 0);
								mPullRefresh.setLastUpdatedLabel(StringUtils.dateFormat(new Date(), "MM-dd HH:mm"));
								
								break;
							// When the user is not logged in, this opens the login screen and
							// stops the refresh, leaving the list and paging flags unchanged.
							case RequestUtils.NOLOGIN_CODE:
								//提示重新登陆
								qStartActivity(LoginActivity.class);
								mPullRefresh.onPullDownRefreshComplete();
								mPullRefresh.onPullUpRefreshComplete();
								break;
							// Any other status code leaves the list as it is but still ends the
							// refresh and updates the label.
							default:
								mPullRefresh.onPullDownRefreshComplete();
								mPullRefresh.onPullUpRefreshComplete();
								mPullRefresh.setLastUpdatedLabel(StringUtils.dateFormat(new Date(), "MM-dd HH:mm"));
								break;
						}
					}
					
					@Override
					public void onFailure(String msg) {
						QLog.e(TAG, "获取赠品failure------>");
						showToast(msg);
						
						mPullRefresh.onPullDownRefreshComplete();
						mPullRefresh.onPullUpRefreshComplete();
						mPullRefresh.setLastUpdatedLabel(StringUtils.dateFormat(new Date(), "MM-dd HH:mm"));
					}
				}, Good.class);
		
	}

}
