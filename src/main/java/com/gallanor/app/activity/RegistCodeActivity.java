/*
 * Verification-code screen that only navigates: the next view opens RegistSetPwdActivity without
 * passing any bundle, and the return image finishes this screen.
 */
package com.gallanor.app.activity;

import android.os.Bundle;
import android.view.View;

import com.gallanor.app.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 注册页内2
 */
@ContentView(R.layout.act_regist_yanzhengma)
public class RegistCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Both click ids are bound through the xUtils OnClick annotation, so they must match the cases
     * in the switch below.
     */
    @OnClick({R.id.next_text, R.id.return_imageView})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_text://下一步
                qStartActivity(RegistSetPwdActivity.class);
                break;
            case R.id.return_imageView://返回
                finish();
                break;
        }
    }
}
