/*
 * First step of registration: the entered phone number is sent to the server to request a
 * verification code. On success, a Reg carrying the number and the returned code token is passed
 * to YanzhengmaActivity. The agreement link opens AgreementActivity, while both the image button
 * and the back key return to LoginActivity and close this screen.
 */
package com.gallanor.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.gallanor.app.R;
import com.gallanor.app.demain.BaseModelResult;
import com.gallanor.app.entity.Reg;
import com.gallanor.app.net.HttpCallBackModel;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.QLog;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 注册页内1
 */
@ContentView(R.layout.act_regist)
public class RegistActivity extends BaseActivity {
    private static final String TAG = RegistActivity.class.getSimpleName();
    @ViewInject(R.id.regist_phoNum_et)
    private EditText regist_phoNum_et;
    /**
     * Holds the number read by next(). The asynchronous success callback reads this field later,
     * so a second call to next() before the reply arrives replaces the value the callback sees.
     */
    private String regist_phoNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Clicks on these three views are bound through the xUtils OnClick annotation, so a view id
     * added to the switch also has to be listed here.
     */
    @OnClick({R.id.regist_nextstep, R.id.user_agreement_tv, R.id.imageView})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist_nextstep:
                next();
                break;
            case R.id.user_agreement_tv://协议
                qStartActivity(AgreementActivity.class);
                break;
            case R.id.imageView:
                qStartActivity(LoginActivity.class);
                finish();
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            // Back opens the login screen and finishes this one; the key event is still passed on
            // to super afterwards.
            case KeyEvent.KEYCODE_BACK:
                qStartActivity(LoginActivity.class);
                finish();
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void next() {
        regist_phoNum = regist_phoNum_et.getText().toString();
        // An empty field sends nothing and only shows a prompt; the number gets no format or
        // length check.
        if (!TextUtils.isEmpty(regist_phoNum)) {
            RequestParams requestParams = new RequestParams();
            // The request carries type "1" and the mobile number as query-string parameters, and
            // the code token comes back as the String data of the result.
            requestParams.addQueryStringParameter("type", "1");
            requestParams.addQueryStringParameter("mobile", regist_phoNum);
            RequestUtils.httpRequestModel(
                    HttpRequest.HttpMethod.POST, RequestURL.SEND_CODE_URL, requestParams,
                    new HttpCallBackModel<String>() {
                        @Override
                        public void onSuccess(BaseModelResult<String> result) {
                            // Every status other than the success code falls to the default
                            // branch, which shows the server's own message.
                            switch (result.status.code) {

                                case RequestUtils.ERROR_CODE:
                                default:
                                    // 请求错误
                                    showToast(result.status.message);
                                    QLog.e(TAG, "ERROR_CODE");
                                    break;

                                case RequestUtils.SUCESS_CODE:
                                    if (result.status.code == RequestUtils.SUCESS_CODE) {
                                        Reg regModel = new Reg();
                                        regModel.Mobile = regist_phoNum;
                                        // The token from the send-code call is kept so the final
                                        // registration request can send it as VerifyCodeToken.
                                        regModel.VerifyCodeToken = result.data;
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("reg", regModel);
                                        qStartActivity(YanzhengmaActivity.class, bundle);
                                    } else {
                                        showToast("获取验证码失败");
                                        QLog.d(TAG, "ERROR_CODE", result.status.message);
                                    }
                                    break;
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            // A transport failure is logged and shows a fixed failure toast rather
                            // than the error text.
                            QLog.e(TAG, error);
                            showToast("获取验证码失败");
                        }

                    }, String.class);
        } else {
            showToast("请填写手机号码");
        }
    }

}
