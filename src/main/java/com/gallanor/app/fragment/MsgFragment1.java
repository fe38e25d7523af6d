/*
 * Shows the signed-in user's messages in one pull-to-refresh list that switches between private
 * letters (type 100) and notifications (type 200). onCreateView injects the views, initView takes
 * the starting type from the arguments, and iniData binds a new MsgAdapter for that type, wires
 * item clicks and refresh gestures, and starts a refresh. Each refresh goes through loadData,
 * which refills mLetterList or mMyList in place and notifies the adapter; the notification path
 * chains two GET requests. curMsgType and mIsStart are shared by the click handlers, the refresh
 * listeners and the request callbacks, which read them when they run, not when the request was
 * sent.
 */
package com.gallanor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallanor.app.R;
import com.gallanor.app.activity.GoodDetailActivity;
import com.gallanor.app.activity.GallanorSecretaryActivity;
import com.gallanor.app.activity.LetterActivity;
import com.gallanor.app.activity.LoginActivity;
import com.gallanor.app.adapter.MsgAdapter;
import com.gallanor.app.demain.BaseListResult;
import com.gallanor.app.entity.MyLetterlist;
import com.gallanor.app.entity.MyMessage;
import com.gallanor.app.net.HttpCallBackList;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.QLog;
import com.gallanor.app.utils.StringUtils;
import com.gallanor.app.utils.UCUtils;
import com.gallanor.pullrefresh.PullToRefreshBase;
import com.gallanor.pullrefresh.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MsgFragment1 extends BaseFragment {
    private static final String TAG = MsgFragment1.class.getSimpleName();

    @ViewInject(R.id.msg_pull_refresh_list)
    private PullToRefreshListView mPullRefresh;// 刷新
    @ViewInject(R.id.head_amend_tv_finish)
    private TextView tvEdit;// 编辑
    /**
     * Only 100 and 200 are handled. Any other value leaves the adapter untouched in iniData and
     * makes loadData send no request.
     */
    private int curMsgType = 100;// 消息类型 ,默认是私信是100
    private MsgAdapter adapter;
    private ListView listView;
    @ViewInject(R.id.msg_sys)
    private TextView tvSysMsg;// 系统通知
    @ViewInject(R.id.msg_my)
    private TextView tvMyMsg;// 通知
    @ViewInject(R.id.msg_iv_mail)
    private ImageView mIvMail;// 信封图标
    @ViewInject(R.id.msg_iv_bell)
    private ImageView mIvBell;// 铃铛图标
    /**
     * mMyList backs the notification tab and mLetterList the letters tab; both are created once
     * and only changed in place with clear and addAll, never reassigned.
     */
    private List<MyMessage> mMyList = new ArrayList<MyMessage>();// 存放数据
    private List<MyLetterlist> mLetterList = new ArrayList<MyLetterlist>();// 存放数据

    /**
     * True for a pull-down (replace the list and send lastid 0), false for a pull-up (append after
     * the last ID).
     */
    private boolean mIsStart = true;
    private View view;

    /**
     * Sets inherited title bar and bottom bar fields: every left-side control and the right side
     * are hidden, and of the three bottom tabs only zengpinImg and zengpintvcolor get the selected
     * drawable and orange.
     */
    public MsgFragment1() {
        leftVisibility = View.INVISIBLE;
        leftIvBackVisbility = View.INVISIBLE;
        leftIvVisbility = View.INVISIBLE;
        leftTvVisbility = View.INVISIBLE;

        title = "消息";
        rightVisibility = View.INVISIBLE;
        rightImg = R.drawable.zengpin_msg;
        bottomVisibility = View.VISIBLE;
        findImg = R.drawable.find_unselect;
        zengpinImg = R.drawable.zengpin_select;
        setImg = R.drawable.set_unselect;
        findtvcolor = R.color.gray;
        zengpintvcolor = R.color.orange;
        settvcolor = R.color.gray;
    }

    /**
     * Checked on every resume, not only the first, so coming back here while logged out opens
     * LoginActivity again; nothing here stops the list from loading.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!UCUtils.getInstance().isUserLogin()) {
            qStartActivity(LoginActivity.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // layoutId is set before the inherited onCreateView runs, and injection binds the
        // annotated fields and onClick to the view it returns, so those fields are null until the
        // inject call.
        layoutId = R.layout.act_msg;
        view = super.onCreateView(inflater, container, savedInstanceState);
        ViewUtils.inject(this, view);

        // initView has to come after injection because iniData uses mPullRefresh straight away.
        initData();
        initView();
        return view;
    }

    @Override
    public void initView() {

        // 读取传入的消息类型
        Bundle args = getArguments();
        // With no arguments or no "type" key the field keeps 100, so the letters tab is the
        // default.
        if (args != null) {
            curMsgType = args.getInt("type", 100);
        }

        iniData();
    }

    @Override
    @OnClick({ R.id.msg_my, R.id.msg_sys, R.id.head_amend_tv_finish })
    public void onClick(View v) {
        switch (v.getId()) {
        // 私信：100
        case R.id.msg_my:
            // The type is set before iniData so that the new adapter, the item click branch and
            // loadData all see it; the selected label gets the highlight color and the other goes
            // black.
            curMsgType = 100;
            tvMyMsg.setTextColor(0xFFFFA700);
            tvSysMsg.setTextColor(0xFF000000);
            mIvMail.setBackground(this.getResources().getDrawable(R.drawable.person_mail));
            mIvBell.setBackground(this.getResources().getDrawable(R.drawable.msg_bell));
            iniData();
            break;

        // 系统通知：200
        case R.id.msg_sys:
            // Mirror of the letters case: highlight and icons flip to the notification tab, and
            // iniData rebuilds the adapter on mMyList and refreshes.
            curMsgType = 200;
            tvSysMsg.setTextColor(0xFFFFA700);
            tvMyMsg.setTextColor(0xFF000000);
            mIvMail.setBackground(this.getResources().getDrawable(R.drawable.person_mail_unselect));
            mIvBell.setBackground(this.getResources().getDrawable(R.drawable.msg_bell_select));
            iniData();
            break;
        default:
            break;
        }
    }

    /**
     * 初始化数据
     */
    private void iniData() {

        // Pull-up loading starts disabled on each rebuild; a successful load turns it back on only
        // when the page it received was non-empty.
        mPullRefresh.setPullLoadEnabled(false);
        mPullRefresh.setScrollLoadEnabled(false);

        QLog.e(TAG, curMsgType + "");

        // 通知的适配器，根据消息类型，判断不同的消息类型
        if (curMsgType == 200) {// 消息类型为系统通知消息
            QLog.e(TAG, "通知---------->");
            adapter = new MsgAdapter(getActivity(), mMyList, curMsgType);
        }
        // 私信的适配器，根据消息类型，判断不同的消息类型
        if (curMsgType == 100) {// 消息类型为私信
            QLog.e(TAG, "私信---------->");
            adapter = new MsgAdapter(getActivity(), mLetterList, curMsgType);
        }

        listView = mPullRefresh.getRefreshableView();
        listView.setDividerHeight(4);
        listView.setAdapter(adapter);

        // The listener is replaced on each iniData and branches on curMsgType at click time, so
        // position indexes the list of the tab now shown.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // 系统通知消息
                if (curMsgType == 200) {
                    QLog.e(TAG, "的通知---->");
                    // Rows with a positive GoodID open the goods detail with that id and the
                    // message id; others open GallanorSecretaryActivity, and this includes every
                    // system message loadData keeps, since those are filtered to GoodID <= 0.
                    if (mMyList.get(position).GoodID > 0) {
                        bundle.putInt("goodid", mMyList.get(position).GoodID);
                        bundle.putInt("msgid", mMyList.get(position).ID);
                        qStartActivity(GoodDetailActivity.class, bundle);
                    } else {
                        qStartActivity(GallanorSecretaryActivity.class);
                    }
                }
                QLog.e(TAG, "--------->curMsgType" + curMsgType);
                // 私信消息
                if (curMsgType == 100) {
                    QLog.e(TAG, "--------->私信");
                    // Passes AtUserID as AtUserId and AtUserNickName as UserName to
                    // LetterActivity.
                    bundle.putInt("AtUserId", mLetterList.get(position).AtUserID);
                    bundle.putString("UserName", mLetterList.get(position).AtUserNickName);
                    qStartActivity(LetterActivity.class, bundle);
                }

            }
        });

        // Pull-down sets mIsStart so the callback replaces the list and asks for lastid 0; pull-up
        // clears it so the callback appends the next page.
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

        // loadData is reached only from the refresh listener set above, so the list fills once
        // this call or a user gesture fires it.
        mPullRefresh.setLastUpdatedLabel(StringUtils.dateFormat(new Date(), "MM-dd HH:mm"));
        mPullRefresh.doPullRefreshing(true, 100);
    }

    /**
     * 网络请求获取数据
     */

    private void loadData() {
        // Notifications need two GETs in sequence: the system list first, then the user's own
        // list, whose callback merges both; the second is sent only if the first returned the
        // success code.
        if (curMsgType == 200) {
            // Holds the filtered system messages until the second response arrives; being local,
            // it starts empty on each refresh.
            final List<MyMessage> mMysysList = new ArrayList<MyMessage>();// 系统消息
            RequestParams requestParams = new RequestParams();
            // 请求系统消息
            requestParams.addQueryStringParameter("lastid", "0");
            RequestUtils.httpRequestList(HttpRequest.HttpMethod.GET,
                    RequestURL.MY_SYSMESSGE_LIST, requestParams,
                    new HttpCallBackList<MyMessage>() {

                        @Override
                        // 重写HttpCallBackList的onSuccess，当连接服务器成功时调用此方法
                        public void onSuccess(final BaseListResult<MyMessage> result) {
                            switch (result.status.code) {
                            case RequestUtils.SUCESS_CODE:
                                if (null != result.data) {
                                    for (int i = 0; i < result.data.size(); i++) {
                                        // Only system messages with GoodID <= 0 are kept; a null
                                        // data list leaves mMysysList empty and the second request
                                        // is still sent.
                                        if(result.data.get(i).GoodID <= 0){
                                            mMysysList.add(result.data.get(i));
                                        }
                                    }
                                }
                                QLog.e(TAG, "" + mMysysList.toString());
                                RequestParams requestParams = new RequestParams();
                                // 请求我的消息
                                requestParams
                                        .addQueryStringParameter(
                                                "lastid",
                                                !mIsStart && mMyList.size() > 0 ? "" + mMyList.get(mMyList.size() - 1).ID
                                                        : "0");
                                RequestUtils.httpRequestList(HttpRequest.HttpMethod.GET,
                                        RequestURL.MYMESSGELIST, requestParams,
                                        new HttpCallBackList<MyMessage>() {

                                            @Override
                                            // 重写HttpCallBackList的onSuccess，当连接服务器成功时调用此方法
                                            public void onSuccess(BaseListResult<MyMessage> result) {
                                                QLog.e(TAG, "我的消息---------->");
                                                switch (result.status.code) {
                                                case RequestUtils.SUCESS_CODE:
                                                    // mIsStart is read when this response arrives, so a
                                                    // gesture made while the requests were running
                                                    // decides between replace and append.
                                                    if (mIsStart) {
                                                        // Example of the rebuilt order: filtered system rows
                                                        // S1, S2 plus a response with IDs 3, 9, 5 give S1,
                                                        // S2, 9, 5, 3.
                                                        mMyList.clear();
                                                        // 将系统消息写入mMyList,其中系统消息进过了筛选,不包含赠品消息.
                                                        mMyList.addAll(mMysysList);
                                                        // 将请求到的消息降序排序
                                                        Collections.sort(result.data, new Comparator<MyMessage>() {

                                                            @Override
                                                            public int compare(MyMessage o1, MyMessage o2) {
                                                                //ID大的排在前
                                                                return (o1.ID > o2.ID ? -1 : (o1.ID == o2.ID ? 0 : 1));
                                                            }
                                                        });
                                                        // 将排序后的消息追加在系统消息之后
                                                        mMyList.addAll(result.data);
                                                    } else {
                                                        // A pull-up page is appended in the order the server
                                                        // sent it, without sorting.
                                                        mMyList.addAll(result.data);
                                                    }
                                                    QLog.e(TAG, result.data.toString());
                                                    // 更新UI
                                                    adapter.notifyDataSetChanged();
                                                    mPullRefresh.onPullDownRefreshComplete();
                                                    mPullRefresh.onPullUpRefreshComplete();
                                                    // An empty page marks no more data and disables
                                                    // pull-up; any non-empty page enables it again.
                                                    mPullRefresh.setHasMoreData(result.data.size() > 0);
                                                    mPullRefresh.setPullLoadEnabled(result.data.size() > 0);
                                                    mPullRefresh.setLastUpdatedLabel(StringUtils.dateFormat(new Date(),
                                                            "MM-dd HH:mm"));

                                                    break;
                                                // Not-logged-in and other codes end the refresh
                                                // animation but leave mMyList and the adapter as
                                                // they were; only the other codes stamp the update
                                                // time.
                                                case RequestUtils.NOLOGIN_CODE:
                                                    mPullRefresh.onPullDownRefreshComplete();
                                                    mPullRefresh.onPullUpRefreshComplete();
                                                    break;
                                                default:
                                                    mPullRefresh.onPullDownRefreshComplete();
                                                    mPullRefresh.onPullUpRefreshComplete();
                                                    mPullRefresh.setLastUpdatedLabel(StringUtils.dateFormat(new Date(),
                                                            "MM-dd HH:mm"));
                                                    break;
                                                }
                                            }

                                            // 重写HttpCallBackList的onFailure，当连接服务器失败时调用此方法
                                            @Override
                                            public void onFailure(String msg) {
                                                // A failed second request also keeps the old rows;
                                                // the message is shown as a toast.
                                                QLog.e(TAG, "获取我的消息失败---------->" + msg);
                                                System.out.println("zengpin onFailure");
                                                showToast(msg);
                                                mPullRefresh.onPullDownRefreshComplete();
                                                mPullRefresh.onPullUpRefreshComplete();
                                                mPullRefresh.setLastUpdatedLabel(StringUtils.dateFormat(new Date(),
                                                        "MM-dd HH:mm"));
                                            }
                                        }, MyMessage.class);

                                break;
                            default:

                                // A non-success code on the system list stops here: the user's own
                                // list is not requested and mMyList is unchanged.
                                mPullRefresh.onPullDownRefreshComplete();
                                mPullRefresh.onPullUpRefreshComplete();
                                break;
                            }
                        }

                        // 重写HttpCallBackList的onFailure，当连接服务器失败时调用此方法
                        @Override
                        public void onFailure(String msg) {
                            QLog.e(TAG, "获取我的消息失败---------->" + msg);
                            showToast(msg);
                            mPullRefresh.onPullDownRefreshComplete();
                            mPullRefresh.onPullUpRefreshComplete();
                            mPullRefresh.setLastUpdatedLabel(StringUtils.dateFormat(new Date(), "MM-dd HH:mm"));
                        }
                    }, MyMessage.class);
        }
        // The letter request sends no parameters and the answer is the whole list, so pull-up
        // replaces mLetterList with it as pull-down does.
        if (curMsgType == 100) {
            mIsStart = true;
            RequestUtils.httpRequestList(HttpRequest.HttpMethod.GET,
                    RequestURL.GET_LETTER_LIST, null,
                    new HttpCallBackList<MyLetterlist>() {
                        @Override
                        public void onSuccess(BaseListResult<MyLetterlist> result) {
                            switch (result.status.code) {
                            case RequestUtils.SUCESS_CODE:
                                QLog.e(TAG, "私信---------->" + result.data.size());
                                if (mIsStart) {
                                    mLetterList.clear();
                                    mLetterList.addAll(0, result.data);
                                } else {
                                    mLetterList.addAll(result.data);
                                }
                                adapter.notifyDataSetChanged();
                                mPullRefresh.onPullDownRefreshComplete();
                                mPullRefresh.onPullUpRefreshComplete();
                                // As for notifications, an empty answer turns pull-up off; since
                                // the whole list comes back each time, a non-empty one enables a
                                // pull-up that reloads the same rows.
                                mPullRefresh.setHasMoreData(result.data.size() > 0);
                                mPullRefresh.setPullLoadEnabled(result.data.size() > 0);
                                mPullRefresh.setLastUpdatedLabel(StringUtils.dateFormat(new Date(), "MM-dd HH:mm"));

                                break;
                            default:
                                // Any non-success code, not-logged-in included, only ends the
                                // refresh and keeps the current letters.
                                mPullRefresh.onPullDownRefreshComplete();
                                mPullRefresh.onPullUpRefreshComplete();
                                break;
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            QLog.e(TAG, "获取私信消息失败---------->" + msg);
                            showToast(msg);
                            mPullRefresh.onPullDownRefreshComplete();
                            mPullRefresh.onPullUpRefreshComplete();
                        }
                    }, MyLetterlist.class);
        }
    }
}
