/*
 * Final registration screen: with the Reg passed under "reg", either continue view logs the new
 * user in using the stored mobile number and password. On the success code, the returned UserInfo
 * and its Token are saved through UCUtils and MainActivity opens. Any other status shows the
 * server message, and the back image only finishes the screen.
 */
package com.gallanor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gallanor.app.R;
import com.gallanor.app.demain.BaseModelResult;
import com.gallanor.app.demain.UserInfo;
import com.gallanor.app.entity.Reg;
import com.gallanor.app.net.HttpCallBackModel;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.QLog;
import com.gallanor.app.utils.UCUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 注册页内5
 */
@ContentView(R.layout.act_regist_success)
public class RegistSuccessActivity extends BaseActivity {
    private static final String TAG = RegistSuccessActivity.class.getSimpleName();
    @ViewInject(R.id.imageView1)
    private TextView backImageView;
    @ViewInject(R.id.regist_success_gotomain_tv)
    private TextView registGoToMain;
    @ViewInject(R.id.regist_success_gotomain_tv)
    private TextView regist_success_gotomain_tv;
    private Reg reg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QLog.i(TAG, "-->onCeate:%s", "success");
        // Only Mobile and Pwd are read from this Reg, so the earlier steps must have filled both
        // before this screen starts.
        reg = (Reg)myBundle.getSerializable("reg");
    }

    @OnClick({R.id.regist_success_next_tv, R.id.regist_success_gotomain_tv, R.id.imageView1})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both views share one action, so tapping either one starts the login request.
            case R.id.regist_success_next_tv:
            case R.id.regist_success_gotomain_tv:
                next();
                break;
            case R.id.imageView1:
                finish();
                break;
        }
    }

    private void next() {
        QLog.i(TAG, "-->next:", "success");

        RequestParams params = new RequestParams();
        // The credentials are sent as form body parameters, unlike the send-code step, which used
        // query-string parameters.
        params.addBodyParameter("Mobile",reg.Mobile);
        params.addBodyParameter("Pwd",reg.Pwd);
        RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST, RequestURL.LOGIN_URL, params, new HttpCallBackModel<UserInfo>() {
            @Override
            public void onSuccess(BaseModelResult<UserInfo> result) {
                switch (result.status.code){
                    case RequestUtils.SUCESS_CODE:
                        // The user and then its token are saved before MainActivity is started.
                        UCUtils.getInstance().saveLoginUser(result.data);
                        UCUtils.getInstance().savaToken(result.data.Token);
                        qStartActivity(MainActivity.class);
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
        },UserInfo.class);
    }
}
