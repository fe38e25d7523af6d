/*
 * Profile step of registration: collects nickname, sex and an optional avatar into the Reg passed
 * under "reg". It then posts the full Reg to the registration endpoint and forwards it to
 * RegistSuccessActivity. Tapping the avatar shows a PhotoDialogFragment; the gallery or camera
 * result goes through PhotoPicker's crop step, and the cropped image is shown and uploaded, with
 * the returned value stored as HeadLogo. The avatar upload runs separately from registration, so
 * HeadLogo is sent with whatever value the Reg holds when next is pressed.
 */
package com.gallanor.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanor.app.AppConfig;
import com.gallanor.app.R;
import com.gallanor.app.demain.BaseModelResult;
import com.gallanor.app.entity.Reg;
import com.gallanor.app.fragment.PhotoDialogFragment;
import com.gallanor.app.net.HttpCallBackModel;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.Constant;
import com.gallanor.app.utils.LocalBitmap;
import com.gallanor.app.utils.PhotoPicker;
import com.gallanor.app.utils.QLog;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.xc.xcskin.view.XCRoundImageView;

import java.io.File;
import java.io.IOException;

/**
 * 注册页内4
 */
@ContentView(R.layout.act_regist_writemsg)
public class RegistWriteMsgActivity extends BaseActivity {
    private static final String TAG = RegistWriteMsgActivity.class.getSimpleName();
    @ViewInject(R.id.regist_tv_usersex)
    private TextView mTvUserSex;
    @ViewInject(R.id.boy_iv)
    private ImageView boy_iv;
    @ViewInject(R.id.girl_iv)
    private ImageView girl_iv;
    @ViewInject(R.id.regist_photo_iv)
    private XCRoundImageView regist_photo_iv;
    @ViewInject(R.id.regist_inputNickName_et)
    private EditText regist_inputNickName_et;
    @ViewInject(R.id.next_text)
    private TextView nextText;
    private Reg reg;
    private PhotoDialogFragment photoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化
        reg = (Reg)myBundle.getSerializable("reg");
        // Sex starts at 2, the same value the girl image sets, so registering without touching
        // either image sends 2.
        reg.Sex = 2;
        // A single dialog instance is created here and reused by showDialog and dismissDialog.
        photoDialog = new PhotoDialogFragment(Constant.PORTRAIT_PHONE);

    }

    @OnClick({R.id.regist_photo_iv, R.id.regist_title_back_rl, R.id.boy_iv, R.id.girl_iv, R.id.next_text})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist_photo_iv:
                showDialog();
                break;
            case R.id.regist_title_back_rl:
                finish();
                break;
            // Each sex choice updates the Reg, the label text and both images' backgrounds, so
            // only one of the two appears selected.
            case R.id.girl_iv:
                reg.Sex = 2;
                mTvUserSex.setText("女");
                girl_iv.setBackground(getResources().getDrawable(R.drawable.regist_women_select));
                boy_iv.setBackground(getResources().getDrawable(R.drawable.regist_man_unselect));
                break;
            case R.id.boy_iv:
                reg.Sex = 1;
                mTvUserSex.setText("男");
                girl_iv.setBackground(getResources().getDrawable(R.drawable.regist_women_unselect));
                boy_iv.setBackground(getResources().getDrawable(R.drawable.regist_man_select));
                break;
            case R.id.next_text://点击下一步
                // The nickname is checked after trimming, so input made only of spaces counts as
                // empty and blocks registration.
                if(isNickNameEmpty(regist_inputNickName_et.getText().toString().trim())){
                    showToast("昵称不能为空!");
                    return;
                }
                reg.NickName = regist_inputNickName_et.getText().toString().trim();
                regist();

                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Cancelled results are ignored for every request code.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case PhotoPicker.PHOTO_PICK_REQUEST://相册中
                    // A gallery pick supplies the image Uri in the returned Intent; if the Intent
                    // is null, nothing is cropped.
                    if (data != null) {
                        Uri imgUri = data.getData();
                        PhotoPicker.startZoom(this, imgUri);
                    }
                    break;
                case PhotoPicker.PHOTO_CAPTURE_REQUEST://拍照中
                    // The captured picture is taken from PhotoPicker's cache Uri rather than from
                    // the Intent, then sent to cropping.
                    Uri imgUri = PhotoPicker.getCachePhotoUri(RegistWriteMsgActivity.this);
                    PhotoPicker.startZoom(this, imgUri);
                    break;
                case PhotoPicker.PHOTO_ZOOM_REQUEST://裁图
                    // An IOException from getImageToView is reported to the user as an avatar
                    // upload failure.
                    try {
                        getImageToView();
                    } catch (IOException e) {
                        e.printStackTrace();
                        showToast("头像上传失败！");
                    }
                    break;
            }
        }
    }

    private boolean isNickNameEmpty(String nickName) {
        return nickName == null || nickName.isEmpty() || nickName.equals("");
    }

    private void showDialog() {
        photoDialog.show(getFragmentManager(), "photodialog");
    }

    private void dismissDialog() {
        photoDialog.dismiss();
    }

    private void getImageToView() throws IOException {

        Uri imgUri = PhotoPicker.getCacheRectPhotoUri(RegistWriteMsgActivity.this);
        Bitmap bm = LocalBitmap.showBitmap(RegistWriteMsgActivity.this, imgUri);
        // A null bitmap leaves the current avatar image unchanged, but the upload still runs.
        if (bm != null) {
            regist_photo_iv.setImageBitmap(bm);
        }
        uploadFile();
    }

    /**
     * 上传头像
     */
    private void uploadFile() {
        // The photo dialog is closed before the upload request is built.
        dismissDialog();
        RequestParams requestParams = new RequestParams();

        // The uploaded file is temp.jpg under AppConfig.DEFAULT_SAVE_IMAGE_PATH, sent as FileData
        // together with Type "uh".
        File f = new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH + "temp.jpg");
        requestParams.addBodyParameter("FileData", f);
        requestParams.addBodyParameter("Type", "uh");
        RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST, RequestURL.FILE_UPLOAD_URL, requestParams, new HttpCallBackModel<String>() {
            @Override
            public void onSuccess(BaseModelResult<String> result) {
                QLog.i(TAG,"-->onSuccess:%s",result.data);
                // The returned data is stored as HeadLogo without checking the status code, so any
                // onSuccess result overwrites it.
                reg.HeadLogo = result.data;
            }

            @Override
            public void onFailure(String error) {
                showToast(error);
            }
        }, String.class);
    }

    private void regist(){
        RequestParams params = new RequestParams();
        // Every Reg field is sent as a body parameter, with Sex converted to its string form; for
        // example, 1 becomes "1".
        params.addBodyParameter("Mobile", reg.Mobile);
        params.addBodyParameter("HeadLogo",reg.HeadLogo);
        params.addBodyParameter("Pwd", reg.Pwd);//密码
        params.addBodyParameter("ConfirmPwd",reg.ConfirmPwd);
        params.addBodyParameter("NickName", reg.NickName);//昵称
        params.addBodyParameter("Sex", String.valueOf(reg.Sex));
        params.addBodyParameter("VerifyCodeToken",reg.VerifyCodeToken);
        params.addBodyParameter("MobileCode",reg.MobileCode);
        RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST, RequestURL.REG_URL, params, new HttpCallBackModel<String>() {
            @Override
            public void onSuccess(BaseModelResult<String> result) {

                // onSuccess forwards to RegistSuccessActivity without checking the status code.
                QLog.i(TAG,"-->regist:%s","success");
                Bundle bundle = new Bundle();
                bundle.putSerializable("reg", reg);
                qStartActivity(RegistSuccessActivity.class, bundle);
            }

            @Override
            public void onFailure(String error) {
                showToast(error);
            }
        },String.class);
    }
}
