/*
 * Password step of registration: takes the Reg passed under the "reg" key and checks the two
 * password fields. When they match, both are stored in the Reg and it is forwarded to
 * RegistWriteMsgActivity. The return image simply finishes the screen.
 */
package com.gallanor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gallanor.app.R;
import com.gallanor.app.entity.Reg;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 注册页内3
 */
@ContentView(R.layout.act_regist_setpwd)
public class RegistSetPwdActivity extends BaseActivity {
    @ViewInject(R.id.regist_setpwd_et)
    private EditText regist_setpwd_et;
    @ViewInject(R.id.regist_comfirmpwd_et)
    private EditText regist_comfirmpwd_et;

    private Reg reg;
    @ViewInject(R.id.next_text)
    private Button nextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Reg is read from myBundle here and completed on the next click, so this screen
        // relies on being started with a "reg" entry.
        reg = (Reg)myBundle.getSerializable("reg");
    }

    @OnClick({R.id.next_text, R.id.return_imageView})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_text:
                String pwd = regist_setpwd_et.getText().toString().trim();
                String confirmPwd = regist_comfirmpwd_et.getText().toString().trim();
                // Length is checked on the trimmed password: 6 to 15 characters pass, so a
                // 5-character value like "abc12" or any 16-character value is rejected before the
                // match check runs.
                if (pwd.length() < 6 || pwd.length()>15) {
                    showToast("密码长度6-15位");
                    return;
                }
                if(pwd.equals(confirmPwd)){
                    reg.Pwd = pwd;
                    reg.ConfirmPwd = confirmPwd;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("reg",reg);
                    qStartActivity(RegistWriteMsgActivity.class,bundle);
                }else{
                    showToast("两次输入的密码不一致");
                }

                break;
            case R.id.return_imageView:
                finish();
                break;
        }
    }
}
