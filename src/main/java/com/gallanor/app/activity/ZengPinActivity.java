/*
 * Shows a two-column grid of Good items taken from one of two server lists, picked by curDataType:
 * 200 loads MYFREEGETLIST_URL and any other value loads MYGOODLIST_URL. Pull-down refresh replaces
 * the list, and pull-up loading appends the page that follows the last loaded item's ID. The two
 * tab clicks change curDataType and rebuild the grid through initViewData, which starts an
 * automatic refresh. A tap on an item opens GoodDetailActivity with that item's ID.
 */
package com.gallanor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanor.app.R;
import com.gallanor.app.adapter.GoodAdapter;
import com.gallanor.app.demain.BaseListResult;
import com.gallanor.app.demain.Good;
import com.gallanor.app.net.HttpCallBackList;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.StringUtils;
import com.gallanor.pullrefresh.PullToRefreshBase;
import com.gallanor.pullrefresh.PullToRefreshGridView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@ContentView(R.layout.frag_donation)
public class ZengPinActivity  extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.image_fabu)
	private ImageView mFabuImageView;

	@ViewInject(R.id.image_lingqu)
	private ImageView mLingquImageView;

	@ViewInject(R.id.pull_refresh_list)
	private PullToRefreshGridView mPullRefresh;

	private GridView gridView;
	private GoodAdapter adapter;
	private List<Good> data;
	private boolean mIsStart = true;
	private int curDataType = 100;
	@ViewInject(R.id.text_lingqu)
	private TextView mTextViewHeadName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// getInt returns 0 when the "ZengPin" key is missing, which loads the same list as
			// 100; only 200 also changes the heading text.
			curDataType = bundle.getInt("ZengPin");
			if (curDataType == 200)
				mTextViewHeadName.setText("我领取的");
		}
		initViewData();
	}

	private void initViewData() {

		// 上拉加载和滚动加载都不可用
		mPullRefresh.setPullLoadEnabled(false);
		// Pull-up loading starts disabled and is turned on in loadData only after a page comes
		// back with items.
		mPullRefresh.setScrollLoadEnabled(false);

		// A fresh list and adapter are made on each call, so a tab switch drops the items of the
		// other list before its own refresh fills the grid.
		data = new ArrayList<Good>();
		adapter = new GoodAdapter(ZengPinActivity.this, data);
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

		mPullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

				// mIsStart tells loadData and its callback whether to start from the top and
				// replace the list or to continue after the last item and append.
				mIsStart = true;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

				mIsStart = false;
				loadData();
			}
		});

		mPullRefresh.setLastUpdatedLabel(StringUtils.dateFormat(new Date(),
				"MM-dd HH:mm"));
		// 自动刷新
		mPullRefresh.doPullRefreshing(true, 100);
	}

	@OnClick(value = { R.id.text_fabu, R.id.text_lingqu })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_fabu:
			mFabuImageView.setVisibility(View.VISIBLE);
			mLingquImageView.setVisibility(View.INVISIBLE);
			// Re-running initViewData sets the listeners again and starts a new automatic refresh
			// for the chosen list.
			curDataType = 100;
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
	 * Uses the current mIsStart, so it repeats whichever kind of load, refresh or append, was last
	 * started.
	 */
	public void reloadData() {
		loadData();
	}

	private void loadData() {
		RequestParams params =new RequestParams();
		params.addQueryStringParameter("userID", "0");
		// lastid is "0" for a refresh or an empty list; otherwise it is the ID of the last item,
		// so items with IDs 50, 47 and 42 give "42".
		params.addQueryStringParameter("lastid",(mIsStart || data.size()==0)?"0":String.valueOf(data.get(data.size()-1).ID));
		RequestUtils.httpRequestList(HttpRequest.HttpMethod.POST,(curDataType == 200?RequestURL.MYFREEGETLIST_URL:RequestURL.MYGOODLIST_URL), params, new HttpCallBackList<Good>() {
			@Override
			public void onSuccess(BaseListResult<Good> result) {
				System.out.println("zengpin onSuccess");
				switch (result.status.code) {
				case RequestUtils.SUCESS_CODE:// 操作成功
					System.out.println("mIsStart:" + mIsStart);
					if (mIsStart) {
						data.clear();
						// Clearing first stops a refresh from adding the same items twice.
						data.addAll(0,result.data);
					} else {
						data.addAll(result.data);
					}

					adapter.notifyDataSetChanged();
					// Both complete calls are made because the callback does not track which
					// gesture started the load.
					mPullRefresh.onPullDownRefreshComplete();
					mPullRefresh.onPullUpRefreshComplete();
					// A non-empty page keeps more data and pull-up loading on; an empty page marks
					// the list as having no more data.
					if (result.data.size() != 0) {
						mPullRefresh.setHasMoreData(result.data.size() > 0);
						mPullRefresh.setPullLoadEnabled(result.data.size() > 0);
					} else {
						mPullRefresh.setHasMoreData(false);
					}
					mPullRefresh.setLastUpdatedLabel(StringUtils.dateFormat(new Date(),"MM-dd HH:mm"));
					break;
				case RequestUtils.NOLOGIN_CODE:
					mPullRefresh.onPullDownRefreshComplete();
					mPullRefresh.onPullUpRefreshComplete();
					// On the not-logged-in code the indicators are stopped and LoginActivity is
					// opened, and the list is left as it was.
					qStartActivity(LoginActivity.class);
					break;
				default:
					mPullRefresh.onPullDownRefreshComplete();
					mPullRefresh.onPullUpRefreshComplete();
					mPullRefresh.setLastUpdatedLabel(StringUtils.dateFormat(new Date(),"MM-dd HH:mm"));
					break;
				}

			}
			@Override
			public void onFailure(String msg) {
				System.out.println("zengpin onFailure");
				showToast(msg);
				mPullRefresh.onPullDownRefreshComplete();
				mPullRefresh.onPullUpRefreshComplete();
				mPullRefresh.setLastUpdatedLabel(StringUtils.dateFormat(new Date(),"MM-dd HH:mm"));

			}
		}, Good.class);

	}
}
