/*
 * Shows one of two message lists, the user's messages (curMsgType 100) or system messages (200),
 * in a single pull-to-refresh list. onCreate takes the starting type from myBundle, and the two
 * header tabs switch it. initData binds an adapter and listeners for the current type and starts a
 * refresh. loadData then fetches one page by cursor. Each type keeps its own list, so switching
 * tabs shows the loaded items again until the refresh replaces them. Tapping an item opens the
 * good's detail screen.
 */
package com.gallanor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallanor.app.R;
import com.gallanor.app.adapter.MsgAdapter;
import com.gallanor.app.demain.BaseListResult;
import com.gallanor.app.entity.MyMessage;
import com.gallanor.app.net.HttpCallBackList;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.QLog;
import com.gallanor.app.utils.StringUtils;
import com.gallanor.pullrefresh.PullToRefreshBase;
import com.gallanor.pullrefresh.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@ContentView(R.layout.act_msg)
public class MsgActivity extends BaseActivity {
	private static final String TAG = LoginActivity.class.getSimpleName();
	@ViewInject(R.id.head_amend_tv_finish)
	private TextView tvEdit;
	@ViewInject(R.id.msg_my)
	private TextView tvMyMsg;
	@ViewInject(R.id.msg_sys)
	private TextView tvSysMsg;

	@ViewInject(R.id.msg_pull_refresh_list)
	private PullToRefreshListView mPullRefresh;
	private ListView listView;
	private MsgAdapter adapter;

	/**
	 * Only 100 and 200 are handled by initData, the item click and loadData.
	 */
	private int curMsgType = 100;
	private List<MyMessage> mMyList	;
	private List<MyMessage> mSysList;
	/**
	 * true means refresh from the start, false means load more. Each pull direction sets it before
	 * loadData runs.
	 */
	private boolean mIsStart = true;

	public MsgActivity() {
		mMyList = new ArrayList<>();
		mSysList = new ArrayList<>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 100 when the bundle has no "type" key.
		curMsgType = myBundle.getInt("type", 100);
		initData();
	}

	@OnClick({ R.id.msg_my, R.id.msg_sys, R.id.head_amend_iv })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_amend_iv:
			finish();
			break;
		case R.id.msg_my:
			curMsgType = 100;
			initData();
			break;
		case R.id.msg_sys:
			curMsgType = 200;
			initData();
			break;
		}
	}

	private void initData() {
		tvEdit.setVisibility(View.GONE);
		// Pull-up and scroll loading stay off until a page arrives; a successful non-empty page
		// turns pull-up back on.
		mPullRefresh.setPullLoadEnabled(false);
		mPullRefresh.setScrollLoadEnabled(false);

		if (curMsgType == 200) {
			QLog.e(TAG, "系统消息---------->");
			adapter = new MsgAdapter(this, mSysList, curMsgType);
		}
		if (curMsgType == 100) {
			QLog.e(TAG, "普通消息---------->");
			adapter = new MsgAdapter(this, mMyList, 200);
		}
		listView = mPullRefresh.getRefreshableView();
		// 设置ListView的分割线
		listView.setDividerHeight(4);
		listView.setAdapter(adapter);
		// position indexes into the list for the current type, and that item's GoodID is sent to
		// the detail screen as "goodid".
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				if (curMsgType == 200) {
					bundle.putInt("goodid", mSysList.get(position).GoodID);
				}
				if (curMsgType == 100) {
					bundle.putInt("goodid", mMyList.get(position).GoodID);
				}
				qStartActivity(GoodDetailActivity.class, bundle);
			}
		});
		// Both directions go through loadData; only mIsStart tells it whether to replace the list
		// or append to it.
		mPullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsStart = true;
				loadData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsStart = false;
				loadData();
			}
		});
		mPullRefresh.setLastUpdatedLabel(StringUtils.dateFormat(new Date(), "MM-dd HH:mm"));
		// Starts a pull-down refresh, which reaches onPullDownToRefresh, so the first page loads
		// as a refresh.
		mPullRefresh.doPullRefreshing(true, 100);
	}

	/**
	 * Pages by cursor: a load-more sends the ID of the last item held, while a refresh or an empty
	 * list sends "0". For example, a load-more with the user's list ending at ID 57 sends
	 * lastid=57. The system endpoint's key is spelled lastID.
	 */
	private void loadData() {
		if (curMsgType == 100) {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("lastid", (!mIsStart && mMyList.size() > 0) ? String.valueOf(mMyList.get(mMyList.size() - 1).ID) : "0");
			RequestUtils.httpRequestList(HttpRequest.HttpMethod.GET, RequestURL.MYMESSGELIST, params, new HttpCallBackList<MyMessage>() {
				@Override
				public void onSuccess(final BaseListResult<MyMessage> result) {
					QLog.e(TAG, "我的消息---------->");
					switch (result.status.code) {
						case RequestUtils.SUCESS_CODE:
							// A refresh drops the old items so the first page replaces them; a
							// load-more appends after the current last item.
							if (mIsStart) {
								mMyList.clear();
								mMyList.addAll(0, result.data);
							} else {
								mMyList.addAll(result.data);
							}
							adapter.notifyDataSetChanged();
							// One callback serves both pull directions, so both indicators are
							// closed.
							mPullRefresh.onPullDownRefreshComplete();
							mPullRefresh.onPullUpRefreshComplete();
							// An empty page marks the end: hasMoreData and pull-up loading both
							// turn off. Any non-empty page keeps them on.
							mPullRefresh.setHasMoreData(result.data.size() > 0);
							mPullRefresh.setPullLoadEnabled(result.data.size() > 0);
							mPullRefresh.setLastUpdatedLabel(StringUtils.dateFormat(new Date(), "MM-dd HH:mm"));	
							break;
						default:
							// On a non-success code the list is left as it was; only the
							// indicators stop.
							showToast(result.status.message);
							mPullRefresh.onPullDownRefreshComplete();
							mPullRefresh.onPullUpRefreshComplete();
							break;
					}
				}
				@Override
				public void onFailure(String msg) {
					QLog.e(TAG, "获取消息失败---------->" + msg);
					System.out.println("zengpin onFailure");
					showToast(msg);
					mPullRefresh.onPullDownRefreshComplete();
					mPullRefresh.onPullUpRefreshComplete();
				}
			}, MyMessage.class);
		}
		if (curMsgType == 200) {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("lastID", (!mIsStart && mSysList.size() > 0) ? String.valueOf(mSysList.get(mSysList.size() - 1).ID) : "0");
			RequestUtils.httpRequestList(HttpRequest.HttpMethod.GET, RequestURL.MY_SYSMESSGE_LIST, params, new HttpCallBackList<MyMessage>() {
				@Override
				public void onSuccess(final BaseListResult<MyMessage> result) {
					switch (result.status.code) {
						case RequestUtils.SUCESS_CODE:
							QLog.e(TAG, "系统消息---------->" + result.data.size());
							// Same replace-or-append rule as the user's list, applied to the
							// system list.
							if (mIsStart) {
								mSysList.clear();
								mSysList.addAll(0, result.data);
							} else {
								mSysList.addAll(result.data);
							}
							adapter.notifyDataSetChanged();
							mPullRefresh.onPullDownRefreshComplete();
							mPullRefresh.onPullUpRefreshComplete();
							mPullRefresh.setHasMoreData(result.data.size() > 0);
							mPullRefresh.setPullLoadEnabled(result.data.size() > 0);
							mPullRefresh.setLastUpdatedLabel(StringUtils.dateFormat(new Date(), "MM-dd HH:mm"));	
							break;
						default:
							showToast(result.status.message);
							mPullRefresh.onPullDownRefreshComplete();
							mPullRefresh.onPullUpRefreshComplete();
							break;
					}
				}
				@Override
				public void onFailure(String msg) {
					QLog.e(TAG, "获取消息失败---------->" + msg);
					showToast(msg);
					mPullRefresh.onPullDownRefreshComplete();
					mPullRefresh.onPullUpRefreshComplete();
				}
			}, MyMessage.class);
		}
	}
}
