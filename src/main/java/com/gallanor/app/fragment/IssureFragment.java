/*
 * Shows goods in a two-column pull-to-refresh grid that pages through a server list endpoint.
 * initViewData binds the adapter to the shared data list and starts a pull-down refresh at once. A
 * pull-down (only with a logged-in user) and a pull-up both call loadData, after setting mIsStart,
 * which tells the one shared callback whether to replace the list or append to it. Tapping a cell
 * opens the detail screen with that good's ID, and the three filter bar buttons only show a toast.
 */
package com.gallanor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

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
import com.gallanor.app.utils.StringUtils;
import com.gallanor.app.utils.UCUtils;
import com.gallanor.pullrefresh.PullToRefreshBase;
import com.gallanor.pullrefresh.PullToRefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IssureFragment extends BaseFragment {
	
	@ViewInject(R.id.pull_refresh_list)
	private PullToRefreshGridView mPullRefresh;
	
	private List<Good> data;
	private GoodAdapter adapter;
	
	private boolean mIsStart = true;
	private GridView gridView;
	
	/**
	 * Fills BaseFragment fields for the header and the bottom tabs: both header sides visible, the
	 * find tab drawn selected in orange, the other two tabs gray.
	 */
	public IssureFragment() {
		leftVisibility = View.VISIBLE;
		title = "发布赠品";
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutId = R.layout.frag_find;
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Injection has to come before initViewData, which uses mPullRefresh straight away.
		ViewUtils.inject(this, view);
		initViewData();
		((MainActivity) getActivity()).resetData(this);
		return view;
	}
	
	@Override
	@OnClick({R.id.find_area_v,R.id.find_type_v,R.id.find_order_v})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_area_v:
			showToast("区域");
			break;
		case R.id.find_type_v:
			showToast("类型");
			break;
		case R.id.find_order_v:
			showToast("排序");
			break;
		}
	}
	
	private void initViewData() {
		// Pull-up loading is on, but scroll loading stays off until a successful page shows that
		// more data exist.
		mPullRefresh.setPullLoadEnabled(true);
		mPullRefresh.setScrollLoadEnabled(false);
		
		data = new ArrayList<Good>();
		adapter = new GoodAdapter(getActivity(), data);
		gridView = mPullRefresh.getRefreshableView();
		gridView.setAdapter(adapter);
		gridView.setNumColumns(2);
		
		gridView.setNumColumns(2);
		gridView.setHorizontalSpacing(14);
		gridView.setVerticalSpacing(14);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showToast(String.valueOf(position));
				
				Bundle bundle = new Bundle();
				// Grid positions match indexes in data because the adapter was built on this same
				// list.
				bundle.putInt("goodid", data.get(position).ID);
				qStartActivity(GoodDetailActivity.class, bundle);
			}
		});
		
		mPullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Only a pull-down checks login; without a user it opens the login screen and ends
				// the refresh so the header does not keep spinning.
				if (UCUtils.getInstance().getCurLoginUser() != null) {
					mIsStart = true;
					loadData();
				}else {   
					qStartActivity(LoginActivity.class);
					mPullRefresh.onPullDownRefreshComplete();
				}
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				
				// A pull-up skips the login check; a missing login then comes back as NOLOGIN_CODE
				// in loadData's callback.
				mIsStart = false;
				loadData();
			}
		});
		mPullRefresh.setLastUpdatedLabel(StringUtils.dateFormat(new Date(), "MM-dd HH:mm"));
		// Starts the first load through the pull-down path, so it also passes the login check
		// above.
		mPullRefresh.doPullRefreshing(true, 100);
	}
	
	private void loadData() {
		System.out.println("loadData");
		// A pull-down or an empty list sends lastid "0"; a pull-up sends the ID of the last shown
		// item, so the next page follows it, and mIsStart decides between replace and append.
		RequestParams params = new RequestParams();
		// For example, a pull-up with 20 items whose last ID is 57 sends "57"; the same pull-up
		// with an empty list sends "0".
		params.addQueryStringParameter("lastid", !mIsStart && data.size() > 0 ? data.get(data.size() - 1).ID + "" : "0");
		RequestUtils.httpRequestList(HttpRequest.HttpMethod.GET, RequestURL.COMMON_URL + "api/Good/getNearGoodList", params, 
				new HttpCallBackList<Good>() {

					@Override
					public void onSuccess(BaseListResult<Good> result) {
						System.out.println("onSuccess");
						switch (result.status.code) {
						case RequestUtils.SUCESS_CODE:
							if (mIsStart) {
								data.clear();
								// With the list just cleared, inserting at index 0 gives the same
								// result as a plain append.
								data.addAll(0, result.data);
							}
							else {
								data.addAll(result.data);
							}
							adapter.notifyDataSetChanged();
							mPullRefresh.onPullDownRefreshComplete();
							// Both completion calls are made because the callback cannot tell
							// which gesture started the request.
							mPullRefresh.onPullUpRefreshComplete();
							// An empty page ends paging: with zero items more-data and scroll
							// loading turn off, and the next pull-down that returns items turns
							// them back on.
							mPullRefresh.setHasMoreData(result.data.size() > 0);
							mPullRefresh.setScrollLoadEnabled(result.data.size() > 0);
							mPullRefresh.setLastUpdatedLabel(StringUtils.dateFormat(new Date(), "MM-dd HH:mm"));
							break;

						// The server reports a missing login: the login screen opens and the list
						// is left as it was.
						case RequestUtils.NOLOGIN_CODE:
							qStartActivity(LoginActivity.class);
							mPullRefresh.onPullDownRefreshComplete();
							mPullRefresh.onPullUpRefreshComplete();
							break;
						default:
							
							mPullRefresh.onPullDownRefreshComplete();
							mPullRefresh.onPullUpRefreshComplete();
							break;
						}
						
					}

					@Override
					public void onFailure(String msg) {
						System.out.println("onFailure");
						// A failed request leaves the list unchanged and only ends both refresh
						// states.
						showToast(msg);
						mPullRefresh.onPullDownRefreshComplete();
						mPullRefresh.onPullUpRefreshComplete();
					}
					
		},Good.class);
		
		
	}
}
