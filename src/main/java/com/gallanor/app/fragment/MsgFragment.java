/*
 * Shows the user's two message lists in one swipe list with pull-to-refresh. Type 200 messages are
 * fetched page by page from MYMESSGELIST into mMyList, and type 100 letters are fetched whole from
 * GET_LETTER_LIST into mLetterList. curMsgType comes from the "type" argument or the two tab
 * views, and it picks the list behind the adapter, the request loadData sends, the delete request
 * a swipe sends and the screen a row tap opens. Each tab switch runs iniData, which rebuilds the
 * adapter and listeners and then refreshes. onRefresh and onLoadMore set mIsStart before loading,
 * and the callbacks read it to replace or append before stopping the list's indicators.
 */
package com.gallanor.app.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.gallanor.app.activity.GoodDetailActivity;
import com.gallanor.app.activity.GallanorSecretaryActivity;
import com.gallanor.app.activity.LetterActivity;
import com.gallanor.app.activity.LoginActivity;
import com.gallanor.app.adapter.MsgAdapter;
import com.gallanor.app.demain.BaseListResult;
import com.gallanor.app.demain.BaseResult;
import com.gallanor.app.entity.MyLetterlist;
import com.gallanor.app.entity.MyMessage;
import com.gallanor.app.net.HttpCallBack;
import com.gallanor.app.net.HttpCallBackList;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.swipeview.lib.SwipeMenu;
import com.gallanor.app.swipeview.lib.SwipeMenuCreator;
import com.gallanor.app.swipeview.lib.SwipeMenuItem;
import com.gallanor.app.swipeview.lib.SwipeMenuListView;
import com.gallanor.app.utils.QLog;
import com.gallanor.app.utils.UCUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the list's refresh and load-more callbacks; iniData registers this fragment as the
 * list's listener on every call.
 */
public class MsgFragment extends BaseFragment implements SwipeMenuListView.IXListViewListener {

    private static final String TAG = MsgFragment.class.getSimpleName();

    private View view;

    @ViewInject(R.id.msg_my)
    private TextView tvMyMsg; // 我

    @ViewInject(R.id.msg_sys)
    private TextView tvSysMsg; // 通知

    @ViewInject(R.id.msg_iv_mail)
    private ImageView mIvMail;

    @ViewInject(R.id.msg_iv_bell)
    private ImageView mIvBell;

    @ViewInject(R.id.head_amend_tv_finish)
    private TextView tvEdit;

    /**
     * Only 100 and 200 are branched on anywhere, so with any other value iniData builds no new
     * adapter and loadData sends no request.
     */
    private int curMsgType = 100;// 默认是我的消息，通知是200
    private SwipeMenuListView mListView;
    private MsgAdapter adapter;
    private Handler mHandler;
    /**
     * Both lists are cleared and filled in place and never reassigned, and each new adapter in
     * iniData is given one of these same instances.
     */
    private List<MyMessage> mMyList = new ArrayList<MyMessage>();
    private List<MyLetterlist> mLetterList = new ArrayList<MyLetterlist>();
    /**
     * True means the next successful response replaces the list; false means it is appended after
     * the rows already shown.
     */
    private boolean mIsStart = true;

    /**
     * Fills the inherited header and bottom-bar fields: left and right header parts invisible,
     * title 消息, bottom bar visible, with zengpinImg and zengpintvcolor set to the selected
     * drawable and orange and the other two set to the unselected drawable and gray.
     */
    public MsgFragment() {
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

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so a user who backs out of the login screen without logging in is
        // sent to it again the next time this fragment resumes.
        if (!UCUtils.getInstance().isUserLogin()) {
            qStartActivity(LoginActivity.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutId = R.layout.act_msg;
        // The view returned here is the root that the injection and every later findViewById in
        // iniData search.
        view = super.onCreateView(inflater, container, savedInstanceState);
        // Binds the @ViewInject fields and the @OnClick handler to this view, so it must come
        // before anything that touches the tab views or handles clicks.
        ViewUtils.inject(this, view);
        initData();
        initView();
        return view;
    }

    @Override
    public void initView() {
        Bundle b = getArguments();
        if (b != null) {
            // Missing argument or missing key both fall back to 100, the letter list.
            curMsgType = b.getInt("type", 100);
        }
        iniData();
    }

    @Override
    @OnClick({R.id.msg_my, R.id.msg_sys, R.id.head_amend_tv_finish})
    public void onClick(View v) {
        // The edit view is in the @OnClick set but matches no case, so its clicks do nothing here.
        switch (v.getId()) {
            case R.id.msg_my:
                curMsgType = 100;
                // The chosen tab's text turns to the highlight colour and the other's to black,
                // and the two icons swap to match, before iniData reloads for the new type.
                tvMyMsg.setTextColor(0xFFFFA700);
                tvSysMsg.setTextColor(Color.BLACK);
                mIvMail.setBackground(getResources().getDrawable(R.drawable.person_mail));
                mIvBell.setBackground(getResources().getDrawable(R.drawable.msg_bell));
                iniData();
                break;

            case R.id.msg_sys:
                curMsgType = 200;
                tvSysMsg.setTextColor(0xFFFFA700);
                tvMyMsg.setTextColor(Color.BLACK);
                mIvMail.setBackground(getResources().getDrawable(R.drawable.person_mail_unselect));
                mIvBell.setBackground(getResources().getDrawable(R.drawable.msg_bell_select));
                iniData();
                break;
        }
    }

    /**
     * 初始化消息
     */
    private void iniData() {
        // Looked up again on every call. Each call replaces the menu creator and listeners set by
        // the previous one rather than stacking them.
        mListView = (SwipeMenuListView) view.findViewById(R.id.msg_listView);

        // A fresh adapter is built on each switch so it wraps the list that matches curMsgType;
        // the old list keeps its rows until its own next refresh.
        if (curMsgType == 200) {
            QLog.e(TAG, "通知---------->");
            adapter = new MsgAdapter(getActivity(), mMyList, curMsgType);
        }
        if (curMsgType == 100) {
            QLog.e(TAG, "私信---------->");
            adapter = new MsgAdapter(getActivity(), mLetterList, curMsgType);
        }

        mListView.setAdapter(adapter);
        mListView.setXListViewListener(this);
        mHandler = new Handler();
        mListView.setPullLoadEnable(true); // 开启加载控件

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Builds one delete item per row, 90 dp wide, so index 0 in onMenuItemClick is that
            // delete item.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(AppContex.getContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);

        // step 2. listener item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only item created, and the delete request is chosen by the type
                // shown when the swipe happens. The position is passed on unchanged, with no
                // header offset.
                switch (index) {
                    case 0:
                        if (curMsgType == 100) {
                            deleteLetterUser(position);
                        } else {
                            deleteMsg(position);
                        }
                        break;
                }
                return false;
            }
        });

        // other setting
        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {}

            @Override
            public void onSwipeEnd(int position) {}
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表首行为下拉刷新头
                int i = position - 1;
                // Example: tapping the third row gives position 3 and index 2, the third item of
                // the current list.
                Bundle bundle = new Bundle();

                if (curMsgType == 200){
                    QLog.e(TAG,"的通知---->");
                    // A positive GoodID opens the goods detail screen with that id and the message
                    // id. Zero or a negative value opens the secretary screen with no extras.
                    if (mMyList.get(i).GoodID > 0){
                        bundle.putInt("goodid", mMyList.get(i).GoodID);
                        bundle.putInt("msgid",mMyList.get(i).ID);
                        qStartActivity(GoodDetailActivity.class, bundle);
                    }else {
                        qStartActivity(GallanorSecretaryActivity.class);
                    }
                }

                QLog.e(TAG,"--------->curMsgType" + curMsgType);
                // Opens the letter screen for the other user, keyed by AtUserID, with their
                // nickname for display.
                if (curMsgType == 100){
                    QLog.e(TAG,"--------->私信");
                    bundle.putInt("AtUserId", mLetterList.get(i).AtUserID);
                    bundle.putString("UserName", mLetterList.get(i).AtUserNickName);
                    qStartActivity(LetterActivity.class, bundle);
                }

            }
        });

        // Loads the first page at once, so every tab switch and every view creation starts from a
        // fresh request.
        onRefresh();
    }

    /**
     * 获取我的消息
     */
    private void loadData() {
        if (curMsgType == 200) {
            RequestParams params = new RequestParams();
            // An empty list also sends "0", even on a load-more. Example: a load-more with 20
            // messages shown sends the ID of the item at index 19.
            params.addQueryStringParameter("lastid", !mIsStart && mMyList.size() > 0 ? "" + mMyList.get(mMyList.size() - 1).ID : "0");
            // A refresh asks for the list from its start (lastid "0"), a load-more for the page after
            // the last shown message. r carries the current time in milliseconds, so no two requests
            // share a URL.
            params.addQueryStringParameter("r", String.valueOf(System.currentTimeMillis()));

            RequestUtils.httpRequestList(HttpRequest.HttpMethod.GET,
                    RequestURL.MYMESSGELIST, params,
                    new HttpCallBackList<MyMessage>() {
                        @Override
                        public void onSuccess(BaseListResult<MyMessage> result) {
                            // Code 88 merges the data and stops the refresh indicators. Code 108
                            // opens the login screen and stops them too. Any other code only stops
                            // the indicators.
                            switch (result.status.code) {
                                case RequestUtils.SUCESS_CODE:
                                    // On a refresh the list is emptied first, so inserting at
                                    // index 0 equals a plain addAll and the old rows never mix
                                    // with the new ones.
                                    if (mIsStart) {
                                        mMyList.clear();
                                        mMyList.addAll(0, result.data);
                                    } else {
                                        mMyList.addAll(result.data);
                                    }
                                    adapter.notifyDataSetChanged();
                                    onLoad();
                                    break;

                                case RequestUtils.NOLOGIN_CODE:
                                    qStartActivity(LoginActivity.class);
                                    onLoad();
                                    break;

                                default:
                                    onLoad();
                                    break;
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            // Every outcome, success, any code or failure, ends in onLoad, so
                            // neither indicator is left spinning.
                            QLog.e(TAG, "获取我的消息失败---------->" + msg);
                            showToast(msg);
                            onLoad();
                        }
                    }, MyMessage.class);
        }

        if (curMsgType == 100) {
            // The letter list comes whole, so a load-more replaces it as a refresh does.
            mIsStart = true;
            // The timestamp is appended to the URL by hand and no params object is passed, unlike
            // the message request.
            RequestUtils.httpRequestList(HttpRequest.HttpMethod.GET,
                    RequestURL.GET_LETTER_LIST
                    + "?r=" + System.currentTimeMillis(), null, new HttpCallBackList<MyLetterlist>() {
                @Override
                public void onSuccess(BaseListResult<MyLetterlist> result) {
                    switch (result.status.code) {
                        case RequestUtils.SUCESS_CODE:
                            QLog.e(TAG, "私信---------->" + result.data.size());
                            // mIsStart was set true just before this request, so here it normally
                            // replaces the list.
                            if (mIsStart) {
                                mLetterList.clear();
                                mLetterList.addAll(0, result.data);
                            } else {
                                mLetterList.addAll(result.data);
                            }
                            adapter.notifyDataSetChanged();
                            onLoad();
                            break;

                        case RequestUtils.NOLOGIN_CODE:
                            qStartActivity(LoginActivity.class);
                            onLoad();
                            break;

                        default:
                            onLoad();
                            break;
                    }
                }

                @Override
                public void onFailure(String msg) {
                    QLog.e(TAG, "获取私信消息失败---------->" + msg);
                    showToast(msg);
                    onLoad();
                }
            }, MyLetterlist.class);
        }
    }

    /**
     * Converts density-independent pixels to pixels and drops the fraction. Example: 90 dp on a
     * screen of density 2.75 gives 247.5, cast to 247.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 删除私信用户
     *
     * @param position 当前所在位置
     */
    private void deleteLetterUser(final int position) {
        RequestParams params = new RequestParams();
        // The row's AtUserID identifies the conversation partner whose letters are deleted.
        params.addQueryStringParameter("userId", String.valueOf(mLetterList.get(position).AtUserID));

        RequestUtils.httpRequest(HttpRequest.HttpMethod.POST,
                RequestURL.DELETELETTER, params,
                new HttpCallBack() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        // The row is removed only after the server confirms, and at the position
                        // captured when the swipe happened.
                        switch (result.status.code) {
                            case RequestUtils.SUCESS_CODE:
                                mLetterList.remove(position);
                                adapter.notifyDataSetChanged();
                                break;

                            // Unlike the other callbacks, a not-logged-in reply here only shows
                            // the server's message and does not open the login screen.
                            case RequestUtils.NOLOGIN_CODE:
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

    /**
     * 删除通知消息
     * 
     * @param position 当前所在位置
     */
    private void deleteMsg(final int position) {
        RequestParams params = new RequestParams();
        // The server identifies the notification by its ID, not by its place in the list.
        params.addQueryStringParameter("msgid", String.valueOf(mMyList.get(position).ID));

        RequestUtils.httpRequest(HttpRequest.HttpMethod.POST,
                RequestURL.DELETE_MSG, params,
                new HttpCallBack() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        // Other codes leave the list unchanged and show nothing.
                        switch (result.status.code) {
                            case RequestUtils.SUCESS_CODE:
                                mMyList.remove(position);
                                adapter.notifyDataSetChanged();
                                break;

                            case RequestUtils.NOLOGIN_CODE:
                                qStartActivity(LoginActivity.class);
                                break;
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        showToast(msg);
                    }
                });
    }

    /**
     * Stops both indicators because either a pull-down or a pull-up may have started the load that
     * just finished.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // Must be set before loadData, since the lastid choice and the success callbacks read it.
        mIsStart = true;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // For the message list this asks for the page after the last shown ID; the letter branch
        // sets it back to true.
        mIsStart = false;
        loadData();
    }
}
