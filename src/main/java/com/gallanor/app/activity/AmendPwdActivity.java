/*
 * Lets a logged-in user change their password. The finish button reads three trimmed fields and
 * checks them in order, showing a toast for the first failure. If all pass, it posts the old, new
 * and confirmation passwords to the update endpoint. On success the local login is cleared and the
 * login screen opened, so the user signs in again with the new password.
 */
package com.gallanor.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallanor.app.R;
import com.gallanor.app.demain.BaseModelResult;
import com.gallanor.app.demain.UserInfo;
import com.gallanor.app.net.HttpCallBackModel;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.UCUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * The xUtils annotation supplies the layout, and the ViewInject fields below are bound from it.
 */
@ContentView(R.layout.act_amend_pwd)
public class AmendPwdActivity extends BaseActivity {

    @ViewInject(R.id.head_amend_tv)
    private TextView mBackTextView;

    @ViewInject(R.id.head_amend_tv_finish)
    private TextView mFinishTextView;

    @ViewInject(R.id.amend_old_pwd)
    private EditText mAmend_old_pwd;

    @ViewInject(R.id.amend_new_pwd)
    private EditText mAmend_new_pwd;

    @ViewInject(R.id.amend_countersign_pwd)
    private EditText mAmend_countersign_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @OnClick({ R.id.head_amend_tv, R.id.head_amend_tv_finish })
    public void onClick(View v) {
        // The back label closes the screen and the finish label runs save.
        switch (v.getId()) {
        case R.id.head_amend_tv:
            finish();
            break;
        case R.id.head_amend_tv_finish:
            // 保存按钮
            save();
            break;
        }
    }

    private void save() {
        // Values are trimmed, so surrounding spaces neither count toward the length rule nor get
        // sent.
        String old_pwd = mAmend_old_pwd.getText().toString().trim();
        String new_pwd = mAmend_new_pwd.getText().toString().trim();
        String countersign_pwd = mAmend_countersign_pwd.getText().toString()
                .trim();

        // The checks stop at the first failure. For example, old abc, new 12345 and confirm 12345
        // pass the first check but fail the 6 to 15 length rule, since 5 is too short.
        if (TextUtils.isEmpty(old_pwd)) {
            showToast("请输入当前密码");
        } else if (!(new_pwd.length() >= 6 && new_pwd.length() <= 15)) {
            showToast("密码长度6-15位");

        } else if (!new_pwd.equals(countersign_pwd)) {

            showToast("两次输入的密码不一致");

        } else if (!(!TextUtils.isEmpty(new_pwd) & !TextUtils
                .isEmpty(countersign_pwd))) {
            showToast("你输入的密码不能为空");

        } else if (!new_pwd.equals(countersign_pwd)) {
            showToast("两次密码不一样");
        } else {

            // All three values go as POST body fields; the confirmation is sent as well as
            // compared here.
            RequestParams params = new RequestParams();
            params.addBodyParameter("OriginalPwd", old_pwd);
            params.addBodyParameter("Pwd", new_pwd);
            params.addBodyParameter("ConfirmPwd", countersign_pwd);
            RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST,
                    RequestURL.UPDATEU_USERPWD_URL, params,
                    new HttpCallBackModel<UserInfo>() {

                        @Override
                        public void onSuccess(BaseModelResult<UserInfo> result) {
                            switch (result.status.code) {
                            case RequestUtils.SUCESS_CODE:// 成功
                                showToast("密码修改成功");
                                // Clearing the stored login before opening LoginActivity and
                                // finishing leaves no session from the old password.
                                UCUtils.getInstance().loginOut();
                                qStartActivity(LoginActivity.class);
                                finish();
                                break;
                            default:
                                // A non-success code leaves the user on this screen with the
                                // server's message.
                                showToast(result.status.message);
                                break;
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            showToast(msg);
                        }
                    }, UserInfo.class);
        }
    }
}
