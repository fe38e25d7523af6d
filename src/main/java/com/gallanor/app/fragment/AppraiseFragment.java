/*
 * Shows the user's appraisals in a pull-to-refresh list, with two tabs that switch the request
 * type between 1 and 2. onCreateView injects the views and then calls initView, which reads the
 * two counts from the arguments, binds an adapter over the shared appraises list and starts a
 * refresh. Every refresh goes through loadData, and the mIsStart flag decides whether the response
 * replaces the list or is appended to it. The server's status code picks the branch that updates
 * the list, shows a toast or only stops the refresh indicators.
 */
package com.gallanor.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gallanor.app.R;
import com.gallanor.app.adapter.AppraiseAdapter;
import com.gallanor.app.demain.BaseListResult;
import com.gallanor.app.entity.Appraise;
import com.gallanor.app.net.HttpCallBackList;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.QLog;
import com.gallanor.app.utils.StringUtils;
import com.gallanor.pullrefresh.PullToRefreshBase;
import com.gallanor.pullrefresh.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppraiseFragment extends BaseFragment {
    private View view;
    private static final String TAG = AppraiseFragment.class.getSimpleName();
    @ViewInject(R.id.appraise_pull_refresh_list)
    private PullToRefreshListView mPullRefresh;
    private ListView listView;
    private AppraiseAdapter adapter;
    /**
     * True makes the next successful response replace the list, false appends to it. The refresh
     * listener sets it just before each loadData().
     */
    private boolean mIsStart = true;
    /**1：我的评论2：他的评论*/
    private int type = 1;
    @ViewInject(R.id.appraise_tv_appraiseToMe)
    private TextView mTvAppraiseToMe;
    @ViewInject(R.id.appraise_tv_appraiseToTa)
    private TextView mTvAppraiseToTa;
    @ViewInject(R.id.appraise_tv_my)
    private TextView mTvMy;
    @ViewInject(R.id.appraise_tv_other)
    private TextView mTvOther;
    private int mAppraiseCountToMe;
    private int mAppraiseCountToTa;
    private List<Appraise> appraises = new ArrayList<Appraise>();

    /**
     * Sets the display fields that BaseFragment declares: bottom bar images, text colors and
     * title-bar visibility. initData then passes this fragment to MainActivity.resetData.
     */
    public AppraiseFragment() {
        super();
        leftVisibility = View.VISIBLE;
        leftIvBackVisbility = View.VISIBLE;
        leftIvVisbility = View.INVISIBLE;
        leftTvVisbility = View.INVISIBLE;
        title = "我的评价";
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
        // layoutId must be set before super.onCreateView, because the base class inflates whatever
        // layoutId holds.
        layoutId = R.layout.frag_appraise;
        view = super.onCreateView(inflater, container, savedInstanceState);
        // Injection must come before initView, which dereferences the @ViewInject fields and would
        // otherwise hit null.
        ViewUtils.inject(this, view);
        initData();
        initView();
        return view;
    }


    @Override
    @OnClick({R.id.appraise_tv_my, R.id.appraise_tv_other})
    public void onClick(final View v) {

        // Each tab marks itself with the 0xffffa700 color and the other with black, sets type and
        // reruns initView. The rerun installs a fresh adapter and listener and starts a new
        // refresh, so the list is reloaded for the new type.
        switch (v.getId()) {
            case R.id.appraise_tv_my:
                mTvMy.setTextColor(0xffffa700);
                mTvOther.setTextColor(Color.BLACK);
                type = 1;
                initView();
                break;
            case R.id.appraise_tv_other:
                type = 2;
                mTvMy.setTextColor(Color.BLACK);
                mTvOther.setTextColor(0xffffa700);
                initView();
                break;

        }
    }

    @Override
    public void initView() {
        // Requires the fragment to have arguments, or bundle is null and getInt throws. A missing
        // key yields 0, so a count that was not passed shows as "0".
        Bundle bundle = getArguments();
        mAppraiseCountToMe = bundle.getInt("AtMe");
        mAppraiseCountToTa = bundle.getInt("AtTa");
        mTvAppraiseToMe.setText(String.valueOf(mAppraiseCountToMe));
        mTvAppraiseToTa.setText(String.valueOf(mAppraiseCountToTa));
        // The adapter wraps the same appraises list that loadData mutates, so notifyDataSetChanged
        // is enough to show new rows.
        adapter = new AppraiseAdapter(getActivity(), appraises,R.layout.item_appraise);
        // Loading more is off until a successful response returns a non-empty page, which turns it
        // back on.
        mPullRefresh.setPullLoadEnabled(false);
        mPullRefresh.setScrollLoadEnabled(false);
        listView = mPullRefresh.getRefreshableView();
        listView.setDividerHeight(4);
        listView.setAdapter(adapter);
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
        // Asks the list to begin refreshing by itself, so the first page loads without a user
        // gesture.
        mPullRefresh.doPullRefreshing(true, 100);
    }

    private void loadData() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("UserID", "0");
        params.addQueryStringParameter("Type", String.valueOf(type));
        // Appending sends the ID of the last loaded item as the cursor, while a fresh load or an
        // empty list sends "0". For example, with three items whose last ID is 57, a pull-up sends
        // LastID=57 and a pull-down sends 0.
        params.addQueryStringParameter("LastID", !mIsStart && appraises.size() > 0 ? String.valueOf(appraises.get(appraises.size() - 1).ID) : "0");
        RequestUtils.httpRequestList(HttpRequest.HttpMethod.GET, RequestURL.GETAPPRAISE,
                params, new HttpCallBackList<Appraise>() {
                    @Override
                    public void onSuccess(BaseListResult<Appraise> result) {
                        System.out.println("appraise onSuccess" + result.status.code);
                        switch (result.status.code) {
                            case RequestUtils.SUCESS_CODE:
                                System.out.println("appraise frag data" + result.data);
                                QLog.e(TAG, "我的评价---------->" + result.data.size());
                                // mIsStart is read when the response arrives, so it reflects
                                // whichever refresh set it last.
                                if (mIsStart) {
                                    appraises.clear();
                                    appraises.addAll(0, result.data);
                                } else {
                                    appraises.addAll(result.data);
                                }
                                adapter.notifyDataSetChanged();
                                // Both completion calls run because the response does not record
                                // which gesture started the request.
                                mPullRefresh.onPullDownRefreshComplete();
                                mPullRefresh.onPullUpRefreshComplete();
                                // An empty page stops further pull-up loading until a later
                                // non-empty response enables it again.
                                mPullRefresh.setHasMoreData(result.data.size() > 0);
                                mPullRefresh.setPullLoadEnabled(result.data.size() > 0);
                                mPullRefresh.setLastUpdatedLabel(StringUtils.dateFormat(new Date(), "MM-dd HH:mm"));
                                QLog.e(TAG, "我的消息---------->");
                                break;
                            // Shows the server's message and stops the indicators, leaving the
                            // list unchanged.
                            case RequestUtils.NOLOGIN_CODE:
                                QLog.e(TAG, "获取评价失败---------->" + result.status.message);
                                showToast(result.status.message);
                                mPullRefresh.onPullDownRefreshComplete();
                                mPullRefresh.onPullUpRefreshComplete();
                                break;
                            default:
                                mPullRefresh.onPullDownRefreshComplete();
                                mPullRefresh.onPullUpRefreshComplete();
                                mPullRefresh.setLastUpdatedLabel(StringUtils.dateFormat(new Date(), "MM-dd HH:mm"));
                                break;
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        System.out.println("appraise onFailure");
                        QLog.e(TAG, "获取消息失败---------->" + msg);
                        showToast(msg);
                        mPullRefresh.onPullDownRefreshComplete();
                        mPullRefresh.onPullUpRefreshComplete();
                        mPullRefresh.setLastUpdatedLabel(StringUtils.dateFormat(new Date(), "MM-dd HH:mm"));

                    }
                }, Appraise.class);
    }
}
