/*
 * Shows the signed-in user's profile: nickname, sex icon, the Integral and FreezeIntegral
 * counters, published and received counts, received-review count, star rating and avatar, all
 * filled from one GET whose success handler stores the answer in backUserInfo. onCreateView sends
 * the user to LoginActivity if needed and requests the profile; onResume uses mViewCreated to skip
 * the resume right after creation and to request the profile again while it is still missing. The
 * header buttons either open activities or swap fragments into main_frame on the back stack,
 * passing on the review counts from the last successful load.
 */
package com.gallanor.app.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.gallanor.app.activity.BaseActivity;
import com.gallanor.app.activity.LoginActivity;
import com.gallanor.app.activity.PersonHomePageAcitivy;
import com.gallanor.app.activity.SetActivity;
import com.gallanor.app.demain.BaseModelResult;
import com.gallanor.app.entity.BackUserInfo;
import com.gallanor.app.net.HttpCallBackModel;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.UCUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.xc.xcskin.view.XCRoundImageView;

/**
 * 个人中心
 */
public class MyInfoFragment extends BaseFragment {

    private View view;

    @ViewInject(R.id.myinfo_name)
    private TextView mTvName; // 用户名称

    @ViewInject(R.id.myinfo_credit_integral)
    private TextView mTvCreditIntegral; // 赠积分

    @ViewInject(R.id.myinfo_frozen_integral)
    private TextView mTvFrozenIntegral; // 冻结积分

    @ViewInject(R.id.myinfo_pulish_count)
    private TextView mTvPulishCount; // 已发布数

    @ViewInject(R.id.myinfo_get_count)
    private TextView mTvGetCount; // 已获赠数

    @ViewInject(R.id.myinfo_appraise_count)
    private TextView mTvAppraiseCount; // 收到评价数

    @ViewInject(R.id.myinfo_ratingbar)
    private RatingBar mRbStar; // 整体评价

    @ViewInject(R.id.myinfo_sex)
    private ImageView mIvSex; // 性别

    @ViewInject(R.id.myinfo_photo)
    private XCRoundImageView roundImageView; // LOGO

    private DisplayImageOptions options; // 参数 LOGO图片

    /**
     * Both counts stay 0 until a profile load succeeds.
     */
    private int mAppraiseCountToMe; // 给我的评论个数
    private int mAppraiseCountToTa; // 我给对方的评论个数
    BackUserInfo backUserInfo;
    /**
     * True from onCreateView, which has checked the login and asked for the profile, to the
     * onResume that follows, which then does neither again.
     */
    private boolean mViewCreated;

    /**
     * Same pattern as MsgFragment1, but here setImg and settvcolor carry the selected drawable and
     * orange.
     */
    public MyInfoFragment() {
        // 标题栏部分
        leftVisibility = View.INVISIBLE;
        title = "我的";
        rightVisibility = View.INVISIBLE;
        rightImg = R.drawable.zengpin_msg;

        // 底部部分
        bottomVisibility = View.VISIBLE;
        findImg = R.drawable.find_unselect;
        zengpinImg = R.drawable.zengpin_unselect;
        setImg = R.drawable.set_select;
        findtvcolor = R.color.gray;
        zengpintvcolor = R.color.gray;
        settvcolor = R.color.orange;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A failed or non-success load leaves backUserInfo null, so each later resume while logged
        // in asks again; once a profile is loaded, resumes no longer refresh it.
        if (!UCUtils.getInstance().isUserLogin() && !mViewCreated) {
            qStartActivity(LoginActivity.class);
        } else if (backUserInfo == null && !mViewCreated) {
            // back from the login screen: the profile is asked for now
            initView();
        }
        // Cleared on every resume so that only the one right after creation is skipped.
        mViewCreated = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutId = R.layout.frag_myinfo;
        view = super.onCreateView(inflater, container, savedInstanceState);
        ViewUtils.inject(this, view);
        // The login screen is opened but the profile request below still goes out; if it yields
        // nothing, the resume after login retries.
        if (!UCUtils.getInstance().isUserLogin()) {
            qStartActivity(LoginActivity.class);
        }
        initData();
        initView();
        mViewCreated = true;
        return view;
    }

    @Override
    public void initView() {
        // 设置LOGO参数，加载失败的图片、启用内存和磁盘缓存
        options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.mascot).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        RequestParams params = new RequestParams();
        // The request always sends userID 0; the ID in the answer is what the avatar click later
        // passes on.
        params.addQueryStringParameter("userID", "0");

        RequestUtils.httpRequestModel(HttpRequest.HttpMethod.GET, RequestURL.GET_USER_INFO,
                params, new HttpCallBackModel<BackUserInfo>() {

            @Override
            public void onSuccess(BaseModelResult<BackUserInfo> result) {
                switch (result.status.code) {
                // Only the success code is handled; other codes change neither the views nor
                // backUserInfo.
                case RequestUtils.SUCESS_CODE:
                    backUserInfo = result.data;
                    // Sex 1 and 2 each pick an icon; any other value leaves the current icon.
                    if (backUserInfo.Sex == 1) {
                        mIvSex.setImageResource(R.drawable.boy);
                    }
                    if (backUserInfo.Sex == 2) {
                        mIvSex.setImageResource(R.drawable.girl);
                    }
                    mTvName.setText(backUserInfo.NickName);
                    mTvCreditIntegral.setText(backUserInfo.Integral + "");
                    mTvFrozenIntegral.setText(backUserInfo.FreezeIntegral + "");
                    mTvPulishCount.setText(backUserInfo.GoodNumber + "");
                    mTvGetCount.setText(backUserInfo.GetGoodNumber + "");
                    mTvAppraiseCount.setText(backUserInfo.ComentNumberAtMe + "");
                    // Kept in fields so the appraise click can pass them on.
                    mAppraiseCountToMe = backUserInfo.ComentNumberAtMe;
                    mAppraiseCountToTa = backUserInfo.ComentNumberAtTa;

                    // 设置头像
                    setLogo(backUserInfo);
                    // 设置用户整体评价
                    setStarLevel(backUserInfo);
                    break;
                }
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
                System.out.println("myInfo frag 1--" + msg);
            }
        }, BackUserInfo.class);
    }

    // 网络请求用户头像
    private void setLogo(BackUserInfo backUserInfo) {
        // "@200" is appended to HeadLogo as it stands; options is always built by initView before
        // this runs, since setLogo is only called from its callback.
        AppContex.getContext().imageLoader.displayImage(backUserInfo.HeadLogo + "@200", roundImageView, options);
    }

    // 设置用户整体评价
    private void setStarLevel(BackUserInfo backUserInfo) {
        mRbStar.setRating(backUserInfo.StarLevel);
    }

    @Override
    @OnClick({ R.id.myinfo_photo, R.id.myinfo_publish, R.id.myinfo_get, R.id.myinfo_appraise, R.id.myinfo_set })
    public void onClick(View v) {
        switch (v.getId()) {
        // 用户头像点击触发
        case R.id.myinfo_photo:
            // 用户信息尚未加载成功时不跳转
            if (backUserInfo == null) {
                break;
            }
            Bundle bundle = new Bundle();
            // The loaded profile's ID becomes UserId for PersonHomePageAcitivy.
            bundle.putInt("UserId", backUserInfo.ID);
            ((BaseActivity) getActivity()).qStartActivity(PersonHomePageAcitivy.class, bundle);
            break;

        // 已发布指定的碎片
        case R.id.myinfo_publish:
            replaceFragment(R.id.main_frame, new PublishFragment());
            break;

        // 已获赠指定的碎片
        case R.id.myinfo_get:
            replaceFragment(R.id.main_frame, new GetFragment());
            break;

        // 评论指定的碎片
        case R.id.myinfo_appraise:
            // AppraiseFragment gets both counts as AtMe and AtTa; before a successful load both
            // are 0.
            final AppraiseFragment fragment = new AppraiseFragment();
            Bundle appraiseArgs = new Bundle();
            appraiseArgs.putInt("AtMe", mAppraiseCountToMe);
            appraiseArgs.putInt("AtTa", mAppraiseCountToTa);
            fragment.setArguments(appraiseArgs);
            replaceFragment(R.id.main_frame, fragment);
            break;

        // 设置按钮
        case R.id.myinfo_set:
            qStartActivity(SetActivity.class);
            break;
        default:
            break;
        }
    }

    // 加载碎片的功能
    public void replaceFragment(int containerId, Fragment fragment) {
        // Uses the activity's support FragmentManager, so the fragment must be attached;
        // addToBackStack(null) lets Back undo the replace.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(containerId, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

}
