/*
 * Shows a two-column grid of goods loaded from the server, with pull-to-refresh and two tabs that
 * switch between two server lists. onCreateView injects the views and then calls initViewData,
 * which builds the list and adapter and starts a pull-down refresh. Each refresh gesture calls
 * loadData, which posts the paging id and, on success, either replaces or extends the shared data
 * list before notifying the adapter. The fields data, adapter, mIsStart and curDataType are shared
 * between the gesture handlers, the tab clicks and the network callback.
 */
package com.gallanor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ZengPinFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private View view;

	@ViewInject(R.id.pull_refresh_list)
	private PullToRefreshGridView mPullRefresh;

	/**
	 * True for a pull-down refresh, where the list is replaced and paging restarts at "0"; false
	 * for a pull-up load, where new items are appended after the current last item.
	 */
	private boolean mIsStart = true;

	@ViewInject(R.id.image_fabu)
	private ImageView mFabuImageView;
	@ViewInject(R.id.image_lingqu)
	private ImageView mLingquImageView;
	private GridView gridView;
	private List<Good> data;
	private GoodAdapter adapter;

	private int curDataType = 100; // 100 发布，200 领取

	/**
	 * Fills fields inherited from BaseFragment that style the title bar and bottom tabs, marking
	 * the middle tab as selected with the orange colour and the select drawable while the other
	 * two stay gray.
	 */
	public ZengPinFragment() {
		leftVisibility = View.INVISIBLE;
		title = "赠品";
		rightVisibility = View.VISIBLE;
		rightImg = R.drawable.zengpin_msg;
		bottomVisibility = View.VISIBLE;

		findImg = R.drawable.find_unselect;
		zengpinImg = R.drawable.zengpin_select;
		setImg = R.drawable.set_unselect;

		findtvcolor = R.color.gray;
		zengpintvcolor = R.color.orange;
		settvcolor = R.color.gray;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutId = R.layout.frag_donation;
		view = super.onCreateView(inflater, container, savedInstanceState);
		// xUtils injection fills the @ViewInject fields and binds the @OnClick handler, so it must
		// run before initViewData, which uses mPullRefresh right away.
		ViewUtils.inject(this, view);
		initData();
		initViewData();
		return view;
	}

	private void initViewData() {
		// Load-more stays off until a successful response returns at least one item.
		mPullRefresh.setPullLoadEnabled(false);
		mPullRefresh.setScrollLoadEnabled(false);

		// A new list and adapter are created on every call, so switching tabs drops the items of
		// the previous tab, and the click listener below reads whichever list is current.
		data = new ArrayList<Good>();
		adapter = new GoodAdapter(getActivity(), data);
		gridView = mPullRefresh.getRefreshableView();
		gridView.setAdapter(adapter);
		gridView.setNumColumns(2);
		gridView.setHorizontalSpacing(14);
		gridView.setVerticalSpacing(14);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("goodid", data.get(position).ID);
				qStartActivity(GoodDetailActivity.class, bundle);
			}
		});

		mPullRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						mIsStart = true;
						loadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						mIsStart = false;
						loadData();
					}

				});

		mPullRefresh.setLastUpdatedLabel(StringUtils.dateFormat(new Date(),
				"MM-dd HH:mm"));
		// Starts a pull-down refresh at once, which reaches loadData through onPullDownToRefresh
		// with mIsStart set to true.
		mPullRefresh.doPullRefreshing(true, 100);
	}

	@Override
	@OnClick({ R.id.text_fabu, R.id.text_lingqu })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_fabu:
			mFabuImageView.setVisibility(View.VISIBLE);
			mLingquImageView.setVisibility(View.INVISIBLE);
			curDataType = 100;
			// Runs the whole setup again so the list for the newly chosen type is fetched from the
			// start.
			initViewData();
			break;

		case R.id.text_lingqu:
			mFabuImageView.setVisibility(View.INVISIBLE);
			mLingquImageView.setVisibility(View.VISIBLE);
			curDataType = 200;
			initViewData();
			break;

		default:

			break;
		}
	}

	/**
	 * Reuses the current mIsStart value, so a call made after a pull-up load sends the last id
	 * instead of "0".
	 */
	public void reloadData() {
		loadData();
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		// Paging: on load-more, continue after the last loaded item
		params.addQueryStringParameter("lastid", !mIsStart && data.size() > 0 ? String
				.valueOf(data.get(data.size() - 1).ID) : "0");
		// When curDataType is 200, the request goes to MYFREEGETLIST_URL, and any other value goes
		// to MYGOODLIST_URL. For example, with a last item ID of 57 on load-more, lastid is "57".
		RequestUtils.httpRequestList(HttpRequest.HttpMethod.POST, curDataType == 200 ? RequestURL.MYFREEGETLIST_URL
				: RequestURL.MYGOODLIST_URL, params,
				new HttpCallBackList<Good>() {

					@Override
					public void onSuccess(BaseListResult<Good> result) {
						System.out.println("zengpin onSuccess");
						switch (result.status.code) {
						case RequestUtils.SUCESS_CODE:
							System.out.println("mIsStart:" + mIsStart);
							if (mIsStart) {
								data.clear();
								data.addAll(0, result.data);
							} else {
								data.addAll(result.data);
							}
							adapter.notifyDataSetChanged();

							// Both completion calls run because the callback does not know which
							// gesture started the request.
							mPullRefresh.onPullDownRefreshComplete();
							mPullRefresh.onPullUpRefreshComplete();

							// An empty page ends paging. For example, if 0 items come back, both
							// has-more and pull-up are switched off until a later non-empty
							// response.
							mPullRefresh.setHasMoreData(result.data.size() > 0);

							mPullRefresh.setPullLoadEnabled(result.data.size() > 0);
							mPullRefresh.setLastUpdatedLabel(StringUtils
									.dateFormat(new Date(), "MM-dd HH:mm"));
							break;

						case RequestUtils.NOLOGIN_CODE:
							// The list is left unchanged, and the login screen is opened.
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
						System.out.println("zengpin onFailure");
						// On failure, the loaded items stay in place, and only the spinners are
						// stopped.
						showToast(msg);
						mPullRefresh.onPullDownRefreshComplete();
						mPullRefresh.onPullUpRefreshComplete();
					}

				}, Good.class);
	}

}
