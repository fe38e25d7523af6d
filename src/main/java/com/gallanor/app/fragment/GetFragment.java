/*
 * Shows the user's goods in a two-column pull-to-refresh grid and switches between goods they
 * received (curDataType 200, the default) and goods they published (100). onCreateView injects the
 * views, then calls initData and initView. initView and each tab click rebuild the list and
 * adapter and start a pull-down refresh, whose listener calls loadData. loadData POSTs to the
 * endpoint that curDataType selects, with lastid taken from the last item, and the callback
 * replaces or appends according to mIsStart.
 */
package com.gallanor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.gallanor.app.activity.GoodDetailActivity;
import com.gallanor.app.activity.LoginActivity;
import com.gallanor.app.adapter.GoodAdapter;
import com.gallanor.app.demain.BaseListResult;
import com.gallanor.app.demain.Good;
import com.gallanor.app.net.HttpCallBackList;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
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

public class GetFragment extends BaseFragment {
	@ViewInject(R.id.image_fabu)
	private ImageView mFabuImageView;
	@ViewInject(R.id.image_lingqu)
	private ImageView mLingquImageView;

	@ViewInject(R.id.pull_refresh_list)
	private PullToRefreshGridView mPullRefresh;

	private GridView gridView;

	private View view;
	private GoodAdapter adapter;
	private List<Good> data;
	private boolean mIsStart = true; // 是否从头加载（下拉刷新）
	/**
	 * loadData uses this to pick the endpoint: 200 selects received goods, and any other value
	 * (the tab sets 100) selects published goods.
	 */
	private int curDataType = 200;

	/**
	 * The header shows the back icon and title with the left image and text hidden, and the bottom
	 * bar marks the settings tab selected.
	 */
	public GetFragment() {
		leftVisibility = View.VISIBLE;
		leftIvBackVisbility = View.VISIBLE;
		leftIvVisbility = View.INVISIBLE;
		leftTvVisbility = View.INVISIBLE;
		title = "我领取的";
		rightVisibility = View.INVISIBLE;
		rightImg = R.drawable.zengpin_msg;
		bottomVisibility = View.VISIBLE;

		findImg = R.drawable.find_unselect;
		zengpinImg = R.drawable.zengpin_unselect;
		setImg = R.drawable.set_select;

		findtvcolor = R.color.gray;
		zengpintvcolor = R.color.gray;
		settvcolor = R.color.orange;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutId = R.layout.frag_donation;

		view = super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this, view);

		initData();
		// initView must follow ViewUtils.inject because it uses the injected mPullRefresh.
		initView();

		return view;
	}

	@Override
	public void initView() {
		// Pull-up loading stays off until a successful non-empty page turns it on.
		mPullRefresh.setPullLoadEnabled(false);
		mPullRefresh.setScrollLoadEnabled(false);

		// Each call makes a new list and adapter, so switching tabs drops the other tab's items
		// rather than mixing the two lists.
		data = new ArrayList<Good>();
		adapter = new GoodAdapter(getActivity(), data);
		gridView = mPullRefresh.getRefreshableView();
		gridView.setOnScrollListener(new PauseOnScrollListener(AppContex.getContext().imageLoader, false, true));
		gridView.setAdapter(adapter);
		gridView.setNumColumns(2);
		gridView.setHorizontalSpacing(14);
		gridView.setVerticalSpacing(14);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// position indexes data, the list the adapter shows, so the clicked cell gives the
				// ID of the good it displays.
				bundle.putInt("goodid", data.get(position).ID);
				qStartActivity(GoodDetailActivity.class, bundle);//跳转到详情界面
			}
		});

		mPullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Must be set before loadData, which reads it for lastid, and again in the
				// callback when deciding whether to replace or append.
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
		mPullRefresh.doPullRefreshing(true, 100);
	}

	/**
	 * Shows only the chosen tab's marker image, sets curDataType and calls initView, so the other
	 * list starts from its first page.
	 */
	@Override
	@OnClick({ R.id.text_fabu, R.id.text_lingqu })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_fabu:
			mFabuImageView.setVisibility(View.VISIBLE);
			mLingquImageView.setVisibility(View.INVISIBLE);
			curDataType = 100;
			initView();
			break;
		case R.id.text_lingqu:
			mFabuImageView.setVisibility(View.INVISIBLE);
			mLingquImageView.setVisibility(View.VISIBLE);
			curDataType = 200;
			initView();
			break;
		}
	}

	/**
	 * Reuses the mIsStart value left by the last pull, so after a pull-up it asks for the next
	 * page rather than the first.
	 */
	public void reloadData() {
		loadData();
	}

	private void loadData() {

		RequestParams params = new RequestParams();
		// Every request made here sends "0" as userID.
		params.addQueryStringParameter("userID", "0");
		// A pull-down sends "0". A pull-up sends the last loaded ID, so items with IDs 12, 9 and 5
		// give lastid=5. A pull-up on an empty list also sends "0".
		String last = !mIsStart && data.size() > 0?  data.get(data.size() - 1).ID+"":"0";
		params.addQueryStringParameter("lastid", last);

		String url = "";
		if (curDataType == 200) {// 我领取的赠品
			url = RequestURL.MYFREEGETLIST_URL;

		} else {// 我发布的赠品
			url = RequestURL.MYGOODLIST_URL;
		}

		// The reply is applied to whatever list data refers to when it arrives.
		RequestUtils.httpRequestList(HttpRequest.HttpMethod.POST, url, params, 
			new HttpCallBackList<Good>() {

				@Override
				public void onSuccess(BaseListResult<Good> result) {
					System.out.println("zengpin onSuccess");
					switch (result.status.code) {
					case RequestUtils.SUCESS_CODE:
						System.out.println("mIsStart:" + mIsStart);
						// A pull-down replaces the list with the first page, and a pull-up appends
						// after the existing items.
						if (mIsStart) {
							data.clear();
							data.addAll(0, result.data);
						} else {
							data.addAll(result.data);
						}
						adapter.notifyDataSetChanged();
						// Both completion calls run whichever pull started the request, so any
						// running animation stops.
						mPullRefresh.onPullDownRefreshComplete();
						mPullRefresh.onPullUpRefreshComplete();
						// An empty page turns has-more and pull-load off, and any non-empty
						// page turns them back on.
						mPullRefresh.setHasMoreData(result.data.size() > 0);
						mPullRefresh.setPullLoadEnabled(result.data.size() > 0);
						mPullRefresh.setLastUpdatedLabel(StringUtils.dateFormat(new Date(), "MM-dd HH:mm"));
						break;
					// When the user is not logged in, this opens the login screen and ends the
					// refresh without touching the list or the paging flags.
					case RequestUtils.NOLOGIN_CODE:
						qStartActivity(LoginActivity.class);
						mPullRefresh.onPullDownRefreshComplete();
						mPullRefresh.onPullUpRefreshComplete();
						break;
					// Any other status code keeps the current items but still ends the refresh and
					// updates the label.
					default:
						mPullRefresh.onPullDownRefreshComplete();
						mPullRefresh.onPullUpRefreshComplete();
						mPullRefresh.setLastUpdatedLabel(StringUtils.dateFormat(new Date(), "MM-dd HH:mm"));
						break;
					}
				}

				@Override
				public void onFailure(String msg) {
					System.out.println("zengpin onFailure");
					showToast(msg);

					mPullRefresh.onPullDownRefreshComplete();
					mPullRefresh.onPullUpRefreshComplete();
					mPullRefresh.setLastUpdatedLabel(StringUtils.dateFormat(new Date(), "MM-dd HH:mm"));
				}
			}, Good.class);
	}
}
