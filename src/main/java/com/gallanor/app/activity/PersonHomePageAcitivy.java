/*
 * Shows one user's profile, identified by the int extra UserId. The header is filled from a
 * user-info request. Below it, a two-column grid of that user's goods and a list of appraises
 * share one area: the tab views swap which one is visible and which labels are highlighted. Both
 * lists page the same way. A refresh sends last ID 0 and replaces the list; a load-more sends the
 * last item's ID and appends. The start flags are set before each request and read again in its
 * callback. The info callback fills backUserInfo, mUserName and mMobile, and the avatar, message
 * and report handlers check these.
 */
package com.gallanor.app.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.gallanor.app.adapter.AppraiseAdapter;
import com.gallanor.app.adapter.GoodAdapter;
import com.gallanor.app.demain.BaseListResult;
import com.gallanor.app.demain.BaseModelResult;
import com.gallanor.app.demain.Good;
import com.gallanor.app.entity.Appraise;
import com.gallanor.app.entity.BackUserInfo;
import com.gallanor.app.net.HttpCallBackList;
import com.gallanor.app.net.HttpCallBackModel;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.Constant;
import com.gallanor.app.utils.DataUtils;
import com.gallanor.app.utils.QLog;
import com.gallanor.app.utils.StringUtils;
import com.gallanor.app.utils.UCUtils;
import com.gallanor.app.view.CircleImageView;
import com.gallanor.app.view.ZoomImageView;
import com.gallanor.pullrefresh.PullToRefreshBase;
import com.gallanor.pullrefresh.PullToRefreshGridView;
import com.gallanor.pullrefresh.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 个人主页
 */
@ContentView(R.layout.act_personhomepage)
public class PersonHomePageAcitivy extends BaseActivity {
    private static final String TAG = PersonHomePageAcitivy.class.getSimpleName();
    @ViewInject(R.id.personhome_iv_logo)
    private CircleImageView mCIVUserLogo;
    @ViewInject(R.id.personhome_tv_name)
    private TextView mTVUserName;
    @ViewInject(R.id.personhome_iv_sex)
    private ImageView mIVUserSex;
    @ViewInject(R.id.personhome_ratingbar)
    private RatingBar mRbStar;
    @ViewInject(R.id.personhome_tv_distance)
    private TextView mTVDistance;
    @ViewInject(R.id.personhome_tv_distancenum)
    private TextView mTVDistanceNum;
    @ViewInject(R.id.personhome_tv_appraise)
    private TextView mTVAppraise;
    @ViewInject(R.id.personhome_tv_appraisenum)
    private TextView mTVAppraiseNum;
    @ViewInject(R.id.person_pull_refresh_list)
    private PullToRefreshGridView mPullRefresh;

    @ViewInject(R.id.person_pull_refresh_lv)
    private PullToRefreshListView mPullRefreshLV;
    private ListView listView;

    @ViewInject(R.id.personhome_rl_appraise)
    private View mRLAppraise;

    @ViewInject(R.id.personhome_rl_distance)
    private View mRLDistance;

    /**
     * Adapter and grid share the same data list, so mutating data and calling notifyDataSetChanged
     * is how the grid updates.
     */
    private GoodAdapter adapter;
    private List<Good> data;
    private GridView gridView;
    /**
     * Read once in onCreate and sent with the user-info, goods and appraise requests.
     */
    private int mUserId;
    /**
     * Stays null until the user-info request succeeds; the message and report handlers compare it
     * with the logged-in user's mobile.
     */
    private String mMobile;
    /**
     * True means the next goods response replaces the grid from the start; false means it is
     * appended. The refresh listener sets it just before loadData, and the asynchronous callback
     * reads it later.
     */
    private boolean mIsStart = true;
    /**
     * Same role as mIsStart for the appraise list; it is set inside onClick before each appraise
     * request.
     */
    private boolean mIsAppraiseStart = true;
    private AppraiseAdapter appraiseAdapter;
    /**
     * Created at field init because initView hands this exact instance to AppraiseAdapter; later
     * clear and addAll calls must mutate it rather than replace it.
     */
    private List<Appraise> appraises = new ArrayList<Appraise>();
    /**
     * Null until the user-info request succeeds, so the avatar handler checks it before use.
     */
    protected BackUserInfo backUserInfo;
    private String mUserName;
    /**
     * Options for the enlarged avatar: the mascot drawable if loading fails, memory and disk
     * caching, and RGB_565 bitmaps.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.mascot)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt yields 0 if the UserId key is absent, so a missing extra silently queries user 0;
        // this must run before initView, whose requests read mUserId.
        mUserId = getIntent().getExtras().getInt("UserId");
        initView();

    }


    private void initView() {
        // Sends the user-info request first; the grid and list setup below does not wait for its
        // answer.
        initHead();
        //九宫格
        mPullRefresh.setPullLoadEnabled(false);
        mPullRefresh.setScrollLoadEnabled(false);
        data = new ArrayList<Good>();
        adapter = new GoodAdapter(this, data);
        gridView = mPullRefresh.getRefreshableView();
        // Universal Image Loader listener: pauses image loading during a fling but not during a
        // normal scroll.
        gridView.setOnScrollListener(new PauseOnScrollListener(AppContex.getContext().imageLoader, false, true));
        gridView.setAdapter(adapter);
        gridView.setNumColumns(2);
        gridView.setNumColumns(2);
        gridView.setHorizontalSpacing(14);
        gridView.setVerticalSpacing(14);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // position indexes data directly because the grid adapter is backed by this same
                // list.
                bundle.putInt("goodid", data.get(position).ID);
                qStartActivity(GoodDetailActivity.class, bundle);
            }
        });

        mPullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-down resets paging, so loadData sends lastid 0 and clears the grid on
                // success.
                mIsStart = true;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-up keeps the current items and asks for the page after the last one.
                mIsStart = false;
                loadData();
            }

        });
        mPullRefresh.setLastUpdatedLabel(
                StringUtils.dateFormat(new Date(), "MM-dd HH:mm"));
        // Only these refresh listeners call loadData, so this programmatic pull-down is what loads
        // the first page of goods.
        mPullRefresh.doPullRefreshing(true, 100);
        //评论listview
        appraiseAdapter = new AppraiseAdapter(PersonHomePageAcitivy.this, appraises, R.layout.item_appraise);
        mPullRefreshLV.setPullLoadEnabled(false);
        mPullRefreshLV.setScrollLoadEnabled(false);
        listView = mPullRefreshLV.getRefreshableView();
        listView.setDividerHeight(4);
        listView.setAdapter(appraiseAdapter);
        // Both directions go through onClick so the tab switching and request code is shared. The
        // view passed in decides whether the list is reset or appended.
        mPullRefreshLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // mRLAppraise is not mPullRefreshLV, so mIsAppraiseStart becomes true and the list
                // reloads from LastID 0.
                onClick(mRLAppraise);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // refreshView is mPullRefreshLV, whose id hits the person_pull_refresh_lv case, so
                // mIsAppraiseStart becomes false and the next page is appended.
                onClick(refreshView);
            }

        });
        // The goods grid is the tab shown on entry, matching the highlighted distance labels set
        // in initHead.
        mPullRefresh.setVisibility(View.VISIBLE);
        mPullRefreshLV.setVisibility(View.GONE);
    }

    /**
     * 设置用户头像\名称\性别
     */
    private void initHead() {

        // 0xffffa700 is the opaque highlight color for the active tab's labels; the inactive tab
        // uses black, as onClick shows.
        mTVDistanceNum.setTextColor(0xffffa700);
        mTVDistance.setTextColor(0xffffa700);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userID", String.valueOf(mUserId));

        RequestUtils.httpRequestModel(HttpRequest.HttpMethod.GET,
                RequestURL.GET_USER_INFO, params, new HttpCallBackModel<BackUserInfo>() {

                    @Override
                    public void onSuccess(BaseModelResult<BackUserInfo> result) {
                        // Only the success code is handled; any other status leaves the header
                        // untouched with no message.
                        switch (result.status.code) {
                            case RequestUtils.SUCESS_CODE:
                                backUserInfo = result.data;
                                // Overwrites the stored BACKUSER preference with the profile being
                                // viewed.
                                DataUtils.putPreferences("BACKUSER", backUserInfo);
                                System.out.println("result.data--" + String.valueOf(result.data));
                                AppContex.getContext().bitmapUtils.display(mCIVUserLogo, backUserInfo.HeadLogo + "@200");
                                System.out.println("1111" + backUserInfo.HeadLogo);
                                mUserName = backUserInfo.NickName;
                                mTVUserName.setText(mUserName);
                                mMobile = backUserInfo.Mobile;
                                // Sex 1 shows the boy icon; any other value, 0 included, shows the
                                // girl icon.
                                if (backUserInfo.Sex == 1) {
                                    mIVUserSex.setImageResource(R.drawable.boy);
                                } else {
                                    mIVUserSex.setImageResource(R.drawable.girl);
                                }

                                setStarLevel(backUserInfo);
                                // Appending "" turns the numeric counts into strings, so
                                // setText(CharSequence) is used rather than the resource-id
                                // overload.
                                mTVDistanceNum.setText(backUserInfo.GoodNumber + "");
                                mTVAppraiseNum.setText(backUserInfo.CommentNumber + "");
                                break;
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        QLog.e(TAG, "获取赠品failure------>");
                        showToast(msg);
                    }
                }, BackUserInfo.class);
    }


    private void loadData() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userID", String.valueOf(mUserId));
        // On a load-more with items present, this sends the last item's ID; otherwise it sends 0.
        // For example, if the grid ends with ID 57, a pull-up sends lastid=57, while a pull-down
        // or an empty grid sends 0.
        params.addQueryStringParameter("lastid",
                String.valueOf(!mIsStart && data.size() > 0 ? data.get(data.size() - 1).ID : 0));
        RequestUtils.httpRequestList(HttpRequest.HttpMethod.POST, RequestURL.MYGOODLIST_URL, params,
                new HttpCallBackList<Good>() {

                    @Override
                    public void onSuccess(BaseListResult<Good> result) {
                        QLog.e(TAG, "获取赠品success------>");
                        switch (result.status.code) {
                            case RequestUtils.SUCESS_CODE:
                                QLog.e(TAG, "------->" + result.data.size());
                                // On refresh the list is cleared first, so inserting at index 0
                                // equals a plain append; on load-more the new page follows the
                                // existing items.
                                if (mIsStart) {
                                    data.clear();
                                    data.addAll(0, result.data);
                                } else {
                                    data.addAll(result.data);
                                }

                                adapter.notifyDataSetChanged();

                                // Both indicators are completed because only one of the two
                                // refreshes is actually running.
                                mPullRefresh.onPullDownRefreshComplete();
                                mPullRefresh.onPullUpRefreshComplete();
                                // An empty page marks the grid as having no more data but leaves
                                // pull-load as it was. A non-empty page turns both flags on, so
                                // the first page with items is what enables pull-up loading.
                                if (result.data.size() == 0) {
                                    //没有更多数据
                                    mPullRefresh.setHasMoreData(false);
                                } else {
                                    //设置标志表示还可以刷新
                                    mPullRefresh.setHasMoreData(result.data.size() > 0);
                                    mPullRefresh.setPullLoadEnabled(result.data.size() > 0);
                                }
                                mPullRefresh.setLastUpdatedLabel(
                                        StringUtils.dateFormat(new Date(), "MM-dd HH:mm"));
                                break;

                            // A non-success status keeps the current items and only stops the
                            // indicators.
                            default:
                                mPullRefresh.onPullDownRefreshComplete();
                                mPullRefresh.onPullUpRefreshComplete();
                                mPullRefresh.setLastUpdatedLabel(
                                        StringUtils.dateFormat(new Date(), "MM-dd HH:mm"));
                                break;
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        QLog.e(TAG, "获取赠品failure------>");
                        showToast(msg);
                        mPullRefresh.onPullDownRefreshComplete();
                        mPullRefresh.onPullUpRefreshComplete();
                        mPullRefresh.setLastUpdatedLabel(
                                StringUtils.dateFormat(new Date(), "MM-dd HH:mm"));

                    }
                }, Good.class);
    }

    /**
     * The rating bar shows StarLevel as sent by the server.
     */
    private void setStarLevel(BackUserInfo userInfo) {
        mRbStar.setRating(userInfo.StarLevel);
    }

    /**
     * xUtils routes taps on the six listed ids here; the appraise list's refresh listener also
     * calls it directly, with either mRLAppraise or the list itself.
     */
    @Override
    @OnClick({R.id.personhome_rl_appraise, R.id.personhome_rl_distance,
            R.id.personhome_rl_letter, R.id.personhome_rl_report,R.id.person_head_back,R.id.personhome_iv_logo})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.person_head_back:
                finish();
                break;
            // 显示头像大图
            case R.id.personhome_iv_logo:
                // Before user info arrives there is no avatar URL, so a tap only shows the wait
                // message.
                if (backUserInfo == null) {
                    showToast("信息未加载全请稍等！");
                    break;
                }
                // Replaces the static Constant.zoomlist with a new list holding only this avatar
                // view, then starts ShowBigImageActivity.
                Constant.zoomlist = new ArrayList<ZoomImageView>();// 图片显示的控件为空
                ZoomImageView iv = new ZoomImageView(this);
                // The image loads asynchronously into the new view using the options above, so the
                // view may still be blank when the activity starts.
                AppContex.getContext().imageLoader.
                        displayImage(backUserInfo.HeadLogo + "@800",
                                iv, options);
                Constant.zoomlist.add(iv);
                qStartActivity(ShowBigImageActivity.class);
                break;
            //赠品列表
            case R.id.personhome_rl_distance:
                // Showing the goods tab sends no request; the grid keeps whatever it has already
                // loaded.
                mPullRefresh.setVisibility(View.VISIBLE);
                mPullRefreshLV.setVisibility(View.GONE);
                mTVDistance.setTextColor(0xffffa700);
                mTVDistanceNum.setTextColor(0xffffa700);
                mTVAppraise.setTextColor(Color.BLACK);
                mTVAppraiseNum.setTextColor(Color.BLACK);
                break;
            //评论；评论列表上拉加载更多时以列表自身调用
            case R.id.person_pull_refresh_lv:
            case R.id.personhome_rl_appraise:
                mPullRefresh.setVisibility(View.GONE);
                mPullRefreshLV.setVisibility(View.VISIBLE);
                mTVDistance.setTextColor(Color.BLACK);
                mTVDistanceNum.setTextColor(Color.BLACK);
                mTVAppraise.setTextColor(0xffffa700);
                mTVAppraiseNum.setTextColor(0xffffa700);
                // 评论数据加载
                mIsAppraiseStart = view != mPullRefreshLV;
                RequestParams params = new RequestParams();
                params.addQueryStringParameter("UserID", String.valueOf(mUserId));
                params.addQueryStringParameter("Type", "2");
                // Same paging rule as the goods list. If the last appraise has ID 12, a load-more
                // sends LastID=12; a tab tap, or an empty list, sends 0.
                params.addQueryStringParameter("LastID", String.valueOf(
                        !mIsAppraiseStart && appraises.size() > 0? appraises.get(appraises.size() - 1).ID : 0));

                RequestUtils.httpRequestList(HttpRequest.HttpMethod.GET, RequestURL.GETAPPRAISE, params,
                            new HttpCallBackList<Appraise>() {

                                @Override
                                public void onSuccess(BaseListResult<Appraise> result) {
                                    System.out.println("appraise onSuccess"+result.status.code);
                                    switch (result.status.code) {
                                        // Each tab tap reaches this branch with mIsAppraiseStart
                                        // true, so every switch to the tab reloads the list from
                                        // the start.
                                        case RequestUtils.SUCESS_CODE:
                                            System.out.println("personhomepage data" + result.data);
                                            if (mIsAppraiseStart) {
                                                appraises.clear();
                                                appraises.addAll(0, result.data);
                                            } else {
                                                appraises.addAll(result.data);
                                            }

                                            appraiseAdapter.notifyDataSetChanged();
                                            mPullRefreshLV.onPullDownRefreshComplete();
                                            mPullRefreshLV.onPullUpRefreshComplete();
                                            // An empty page disables both further pull-up loading
                                            // and the has-more flag; a non-empty page enables
                                            // both.
                                            mPullRefreshLV.setHasMoreData(result.data.size() > 0);
                                            mPullRefreshLV.setPullLoadEnabled(result.data.size() > 0);
                                            mPullRefreshLV.setLastUpdatedLabel(
                                                    StringUtils.dateFormat(new Date(), "MM-dd HH:mm"));
                                            break;

                                        // The not-logged-in code shows the server's message and
                                        // stops the indicators without touching the list or the
                                        // update label.
                                        case RequestUtils.NOLOGIN_CODE:
                                            showToast(result.status.message);
                                            mPullRefreshLV.onPullDownRefreshComplete();
                                            mPullRefreshLV.onPullUpRefreshComplete();
                                            break;

                                        default:
                                            mPullRefreshLV.onPullDownRefreshComplete();
                                            mPullRefreshLV.onPullUpRefreshComplete();
                                            mPullRefreshLV.setLastUpdatedLabel(
                                                    StringUtils.dateFormat(new Date(), "MM-dd HH:mm"));
                                            break;
                                    }
                                }

                                @Override
                                public void onFailure(String msg) {
                                    System.out.println("appraise onFailure");
                                    showToast(msg);
                                    mPullRefreshLV.onPullDownRefreshComplete();
                                    mPullRefreshLV.onPullUpRefreshComplete();
                                    mPullRefreshLV.setLastUpdatedLabel(
                                            StringUtils.dateFormat(new Date(), "MM-dd HH:mm"));

                                }
                            }, Appraise.class);
                break;
            //私信
            case R.id.personhome_rl_letter:
                // mUserName is set only by the user-info callback, so this blocks messaging until
                // the profile has loaded.
                if (StringUtils.isEmpty(mUserName)) {
                    showToast("信息未加载全请稍等！");
                    break;
                }
                // The self-check only runs for a logged-in user, comparing their mobile with the
                // profile's. A logged-out user goes straight on to LetterActivity.
                if(UCUtils.getInstance().isUserLogin()) {
                    if(UCUtils.getInstance().getMobile().equals(mMobile)){
                        showToast("不能跟自己私信");
                        break;
                    }
                }

                // The message screen receives the viewed user's ID and nickname.
                Bundle b = new Bundle();
                b.putInt("AtUserId", mUserId);
                b.putString("UserName", mUserName);
                qStartActivity(LetterActivity.class, b);
                break;
            //举报
            case R.id.personhome_rl_report:
                // Unlike messaging, this does not wait for the profile to load. Before it does,
                // mMobile is null, equals returns false, and the report screen opens.
                if(UCUtils.getInstance().isUserLogin()) {
                    if(UCUtils.getInstance().getMobile().equals(mMobile)){
                        showToast("不能举报自己");
                        break;
                    }
                }
                qStartActivity(ReportActivity.class);
                break;
        }

    }



}
