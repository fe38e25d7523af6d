/*
 * Report screen for another user: loads type-2 entries from the local SysResoures table and shows
 * the reported user's avatar, name, sex and star level from the BACKUSER preference. The user
 * picks one of four reasons before posting a report. The chosen reason text is kept in a field,
 * and the four indicator images are switched so only the selected one appears selected. On the
 * success code the screen shows a toast and finishes; other statuses show the server message.
 */
package com.gallanor.app.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.gallanor.app.dao.DBSQLiteOpenHelper;
import com.gallanor.app.dao.SysResouresDaoImpl;
import com.gallanor.app.demain.BaseResult;
import com.gallanor.app.entity.BackUserInfo;
import com.gallanor.app.entity.SysResouresData;
import com.gallanor.app.net.HttpCallBack;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.DataUtils;
import com.gallanor.app.utils.QLog;
import com.gallanor.app.view.CircleImageView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 举报
 */
@ContentView(R.layout.act_report)
public class ReportActivity extends BaseActivity {

    /**
     * 骚扰
     */
    @ViewInject(R.id.report_saorao_iv)
    private ImageView mIvSaorao;
    /**
     * 无理要求
     */
    @ViewInject(R.id.report_wuli_iv)
    private ImageView mIvWuli;
    /**
     * 违约
     */
    @ViewInject(R.id.report_weiyue_iv)
    private ImageView mIvWeiyue;
    /**
     * 其他
     */
    @ViewInject(R.id.report_other_iv)
    private ImageView mIvOther;
    @ViewInject(R.id.report_cx_photo)
    private CircleImageView circleImageView;
    @ViewInject(R.id.report_ratingbar)
    private RatingBar mRbStar;
    @ViewInject(R.id.report_name)
    private TextView mTvName;
    @ViewInject(R.id.report_sex)
    private ImageView mIvSex;

    /**
     * Created in getData and used only there to open the database for the resource query.
     */
    private DBSQLiteOpenHelper db;

    private SysResouresDaoImpl sdi = new SysResouresDaoImpl();
    /**
     * 本地数据
     */
    private List<SysResouresData> reports = new ArrayList<SysResouresData>();
    /**
     * Defaults to the first reason, matching linearLayout1, so reporting without making a choice
     * still sends it.
     */
    private String reason = "骚扰";
    /**
     * First local entry from getData; in the code shown it is only used in the log line of
     * report().
     */
    private SysResouresData mSysResouresData;
    private BackUserInfo backUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData runs before initView; when the query returns no rows, it shows a prompt and
        // calls finish.
        getData();
        initView();
    }

    private void initView() {
        // The reported user is read from preferences stored under "BACKUSER" as a BackUserInfo.
        backUserInfo = DataUtils.getPreferences("BACKUSER",
                BackUserInfo.class);
        // The avatar URL is the stored HeadLogo with "@200" appended, loaded through the app
        // context's bitmapUtils.
        AppContex.getContext().bitmapUtils.display(circleImageView,
                backUserInfo.HeadLogo+"@200");
        setSex();
        mTvName.setText(backUserInfo.NickName);
        setStarLevel(backUserInfo);
    }

    private void setSex() {
        // Sex 1 shows the boy icon; any other value, including 0, shows the girl icon.
        if(backUserInfo.Sex == 1) {
            mIvSex.setImageResource(R.drawable.boy);
        }else {
            mIvSex.setImageResource(R.drawable.girl);
        }

    }

    private void setStarLevel(BackUserInfo backUserInfo) {
        // StarLevel is passed straight to the RatingBar.
        mRbStar.setRating(backUserInfo.StarLevel);
    }

    private void getData() {
        db = new DBSQLiteOpenHelper(getContext());
        // The database is opened writable, and the type-2 query result replaces the initial empty
        // list.
        SQLiteDatabase sdb = db.getWritableDatabase();
        reports = sdi.getSysResouresByType(sdb, 2);
        System.out.println(reports.size()+"------------->>>"+reports.toString());
        if (reports.size() == 0) {
            showToast("请检查.....");
            finish();
            return;
        }
        mSysResouresData = reports.get(0);

    }

    @OnClick({R.id.report_bt_report, R.id.report_header_back, R.id.linearLayout1, R.id.linearLayout2,
            R.id.linearLayout3, R.id.linearLayout4})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.report_header_back:
                finish();
                break;
            // Each reason row sets the reason text sent as Comment and marks only its own
            // indicator as selected.
            case R.id.linearLayout1:
                reason = "骚扰";
                mIvSaorao.setImageResource(R.drawable.report_select);
                mIvWuli.setImageResource(R.drawable.report_white);
                mIvWeiyue.setImageResource(R.drawable.report_white);
                mIvOther.setImageResource(R.drawable.report_white);
                break;
            case R.id.linearLayout2:
                reason = "赠送物品时，提出无理要求";
                mIvSaorao.setImageResource(R.drawable.report_white);
                mIvWuli.setImageResource(R.drawable.report_select);
                mIvWeiyue.setImageResource(R.drawable.report_white);
                mIvOther.setImageResource(R.drawable.report_white);
                break;
            case R.id.linearLayout3:
                reason = "没有按约赠送/领取物品";
                mIvSaorao.setImageResource(R.drawable.report_white);
                mIvWuli.setImageResource(R.drawable.report_white);
                mIvWeiyue.setImageResource(R.drawable.report_select);
                mIvOther.setImageResource(R.drawable.report_white);
                break;
            case R.id.linearLayout4:
                reason = "其他";
                mIvSaorao.setImageResource(R.drawable.report_white);
                mIvWuli.setImageResource(R.drawable.report_white);
                mIvWeiyue.setImageResource(R.drawable.report_white);
                mIvOther.setImageResource(R.drawable.report_select);
                break;
            case R.id.report_bt_report:
                report();
                break;
        }
    }

    private void report() {
        RequestParams requestParams = new RequestParams();
        // The report targets backUserInfo.ID, with Type 1 and the selected reason as Comment; the
        // local resource entry is not sent.
        requestParams.addBodyParameter("UOrGID", backUserInfo.ID+"");
        requestParams.addBodyParameter("Type", 1+"");
        requestParams.addBodyParameter("Comment", reason);
        QLog.e("Report",mSysResouresData.ID+"   "+1+reason);
        RequestUtils.httpRequest(HttpRequest.HttpMethod.POST, RequestURL.REPORT, requestParams, new HttpCallBack() {
            @Override
            public void onSuccess(BaseResult result) {
                QLog.e("result.status.code------",result.status.code+"");
                // Only the success code finishes the screen; any other code keeps it open and
                // shows the message.
                switch (result.status.code){
                    case RequestUtils.SUCESS_CODE:
                        showToast("举报成功");
                        finish();
                        break;
                    default:
                        showToast(result.status.message);
                }
            }

            @Override
            public void onFailure(String error) {
                // Transport errors show the raw error text and leave the screen open.
                showToast(error);
            }
        });
    }
}
