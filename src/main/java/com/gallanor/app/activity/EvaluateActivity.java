/*
 * Shows the rating screen for one good and posts a star rating, a remark and an optional image to
 * the comment endpoint. onCreate calls getData, which reads the good's logo, name, id and type
 * from myBundle, fills the header and loads a framed logo. Tapping a star sets mStarNum, and the
 * camera icon opens one shared PhotoDialogFragment. onActivityResult chains capture or pick into a
 * crop and then into getImageToView, which uploads the file and stores the returned value in
 * mImages. publish sends whatever mImages holds at that moment, so an image reaches the comment
 * only if its upload succeeded before the user taps publish.
 */
package com.gallanor.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanor.app.AppConfig;
import com.gallanor.app.R;
import com.gallanor.app.demain.BaseModelResult;
import com.gallanor.app.fragment.PhotoDialogFragment;
import com.gallanor.app.net.HttpCallBackModel;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.AsyncImageLoader;
import com.gallanor.app.utils.Bimp;
import com.gallanor.app.utils.LocalBitmap;
import com.gallanor.app.utils.PhotoPicker;
import com.gallanor.app.utils.QLog;
import com.gallanor.app.utils.StringUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;

/**
 * 评价
 * 
 */
@ContentView(R.layout.act_evaluate)
public class EvaluateActivity extends BaseActivity {
    private static final String TAG = AmendUserInfoActivity.class.getSimpleName();

    /**
     * Filled once by getData from the extras "GoodLogo", "GoodName" and "GoodId"; mGoodId is later
     * sent as GoodID.
     */
    private String mGoodLogo;
    private String mGoodName;
    private String mGoodId;
    /**
     * Stays null until an upload succeeds, and each later successful upload overwrites it, so only
     * the last uploaded image is sent with the comment.
     */
    private String mImages;// 图片id

    /**
     * Can hand back a cached drawable at once or deliver it later through its callback; loadImage
     * handles both cases.
     */
    private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

    @ViewInject(R.id.evaluate_tv_content)
    private EditText mTvContent;

    /* 星星 */
    private int mStarNum = 0;
    /**
     * The five star views; onClick repaints all of them on every star tap, so their look always
     * matches mStarNum.
     */
    @ViewInject(R.id.evaluate_iv_one)
    private ImageView mIvStartOne;
    @ViewInject(R.id.evaluate_iv_two)
    private ImageView mIvStartTwo;
    @ViewInject(R.id.evaluate_iv_three)
    private ImageView mIvStartThree;
    @ViewInject(R.id.evaluate_iv_four)
    private ImageView mIvStartFour;
    @ViewInject(R.id.evaluate_iv_five)
    private ImageView mIvStartFive;

    /**
     * Logo, name and type label of the header, all filled by getData.
     */
    @ViewInject(R.id.evaluate_iv_logo)
    private ImageView mIvLogo;
    @ViewInject(R.id.evaluate_tv_name)
    private TextView mTvName;
    @ViewInject(R.id.evaluate_tv_type)
    private TextView mTvType;
    /**
     * "Get" selects the label for rating the giver; any other value selects the label for rating
     * the receiver.
     */
    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData reads myBundle and writes to the injected views, so it has to run after
        // super.onCreate.
        getData();
    }

    private void getData() {
        mGoodLogo = myBundle.getString("GoodLogo");
        mGoodName = myBundle.getString("GoodName");
        mGoodId = myBundle.getString("GoodId");
        mType = myBundle.getString("Type");
        // Bundle.getString returns null for a missing key, so the extras must carry "Type", or
        // this call throws a NullPointerException.
        if (mType.equals("Get")) {
            mTvType.setText("对赠送者评价");
        } else {
            mTvType.setText("对领取者评价");
        }
        // Pixel size of R.dimen.dp; loadImage uses 1.6 times it as the frame width, e.g. dp = 3.0
        // gives (int) 4.8 = 4.
        dp = getResources().getDimension(R.dimen.dp); // dp转换
        // One instance is created here, shown by showDialog and dismissed by uploadFile.
        photoDialog = new PhotoDialogFragment(1);

        mTvName.setText(mGoodName);
        loadImage(mGoodLogo, mIvLogo);
    }

    /**
     * Set in getData before the first loadImage call, which reads it.
     */
    private float dp;

    private void loadImage(String url, final ImageView iv) {
        Drawable cacheImage = asyncImageLoader.loadDrawable(url + "@100", new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable) {
                // Runs when the loader finishes fetching, which happens only when no cached
                // drawable was returned.
                Bitmap bitmap = Bimp.createFramedPhotoDrawable(480, 480, imageDrawable, (int) (dp * 1.6f));
                iv.setImageBitmap(bitmap);
            }
        });
        // Cache hit: the framed bitmap is set right away, so the callback path is not needed.
        if (cacheImage != null) {
            Bitmap bitmap = Bimp.createFramedPhotoDrawable(480, 480, cacheImage, (int) (dp * 1.6f));
            iv.setImageBitmap(bitmap);
        }
    }

    @Override
    @OnClick({ R.id.evaluate_iv_back, R.id.evaluate_iv_one, R.id.evaluate_iv_two, R.id.evaluate_iv_three,
            R.id.evaluate_iv_four, R.id.evaluate_iv_five, R.id.evaluate_iv_camera, R.id.evaluate_tv_publish })
    public void onClick(View v) {
        // Each star sets mStarNum to its position, fills the stars up to it and empties the rest;
        // tapping the third star gives 3, with stars one to three filled and four and five empty.
        // Without any tap, publish sends 0.
        switch (v.getId()) {
        case R.id.evaluate_iv_back: // 返回
            finish();
            break;
        case R.id.evaluate_tv_publish: // 发布
            publish();
            break;
        case R.id.evaluate_iv_one: // 一星
            mStarNum = 1;
            mIvStartOne.setImageDrawable(getResources().getDrawable(R.drawable.star));
            mIvStartTwo.setImageDrawable(getResources().getDrawable(R.drawable.star_null));
            mIvStartThree.setImageDrawable(getResources().getDrawable(R.drawable.star_null));
            mIvStartFour.setImageDrawable(getResources().getDrawable(R.drawable.star_null));
            mIvStartFive.setImageDrawable(getResources().getDrawable(R.drawable.star_null));
            break;
        case R.id.evaluate_iv_two: // 二星
            mStarNum = 2;
            mIvStartOne.setImageDrawable(getResources().getDrawable(R.drawable.star));
            mIvStartTwo.setImageDrawable(getResources().getDrawable(R.drawable.star));
            mIvStartThree.setImageDrawable(getResources().getDrawable(R.drawable.star_null));
            mIvStartFour.setImageDrawable(getResources().getDrawable(R.drawable.star_null));
            mIvStartFive.setImageDrawable(getResources().getDrawable(R.drawable.star_null));
            break;
        case R.id.evaluate_iv_three: // 三星
            mStarNum = 3;
            mIvStartOne.setImageDrawable(getResources().getDrawable(R.drawable.star));
            mIvStartTwo.setImageDrawable(getResources().getDrawable(R.drawable.star));
            mIvStartThree.setImageDrawable(getResources().getDrawable(R.drawable.star));
            mIvStartFour.setImageDrawable(getResources().getDrawable(R.drawable.star_null));
            mIvStartFive.setImageDrawable(getResources().getDrawable(R.drawable.star_null));
            break;
        case R.id.evaluate_iv_four: // 四星
            mStarNum = 4;
            mIvStartOne.setImageDrawable(getResources().getDrawable(R.drawable.star));
            mIvStartTwo.setImageDrawable(getResources().getDrawable(R.drawable.star));
            mIvStartThree.setImageDrawable(getResources().getDrawable(R.drawable.star));
            mIvStartFour.setImageDrawable(getResources().getDrawable(R.drawable.star));
            mIvStartFive.setImageDrawable(getResources().getDrawable(R.drawable.star_null));
            break;
        case R.id.evaluate_iv_five: // 五星
            mStarNum = 5;
            mIvStartOne.setImageDrawable(getResources().getDrawable(R.drawable.star));
            mIvStartTwo.setImageDrawable(getResources().getDrawable(R.drawable.star));
            mIvStartThree.setImageDrawable(getResources().getDrawable(R.drawable.star));
            mIvStartFour.setImageDrawable(getResources().getDrawable(R.drawable.star));
            mIvStartFive.setImageDrawable(getResources().getDrawable(R.drawable.star));
            break;
        // Only opens the photo dialog; the image arrives later through onActivityResult.
        case R.id.evaluate_iv_camera: // 图像
            camera();
            break;
        default:
            break;
        }
    }

    /** 选择相机 */
    private void camera() {
        showDialog();
    }

    /** 发布评价 */
    private void publish() {
        // The GoodID, StarNum and Images parameters are added first but are dropped if the remark
        // check below returns early.
        RequestParams params = new RequestParams();
        params.addBodyParameter("GoodID", mGoodId);
        params.addBodyParameter("StarNum", String.valueOf(mStarNum));
        // Holds null when no upload has succeeded yet.
        params.addBodyParameter("Images", mImages);

        // Prefixing with "" turns the Editable into a String. An empty remark shows a toast and
        // returns before any request is made.
        if (StringUtils.isEmpty("" + mTvContent.getText())) {
            showToast("请添写描述");
            return;
        } else {
            params.addBodyParameter("Remark", "" + mTvContent.getText());
        }

        QLog.e(TAG, "GoodID:" + mGoodId + "   StarNum:" + mStarNum + "   Images:" + mImages + "   Remark:"
                + mTvContent.getText());
        // On SUCESS_CODE the screen toasts and finishes. Any other code shows the server message
        // and keeps the screen open so the user can publish again.
        RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST, RequestURL.COMMENT, params,
                new HttpCallBackModel<String>() {
            @Override
            public void onSuccess(BaseModelResult<String> result) {
                switch (result.status.code) {
                case RequestUtils.SUCESS_CODE:
                    QLog.e(TAG, "headLogo---------->" + result.status.message);
                    showToast("评价成功");
                    finish();
                    break;
                default:
                    QLog.e(TAG, "评价失败---------->" + result.status.code + "---" + result.status.message);
                    showToast(result.status.message);
                    break;
                }
            }

            @Override
            public void onFailure(String msg) {
                QLog.e(TAG, "评价失败---------->" + msg);
                showToast(msg);
            }
        }, String.class);

    }

    private PhotoDialogFragment photoDialog;

    /**
     * Shows the dialog created in getData under the tag "photodialog".
     */
    private void showDialog() {
        photoDialog.show(getFragmentManager(), "photodialog");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result is ignored for every request code. Capture and pick both lead to the
        // crop screen, and only a finished crop leads to the upload.
        Uri imgUri;
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
            case PhotoPicker.PHOTO_CAPTURE_REQUEST:// 当选择拍照时调用相机程序
                imgUri = PhotoPicker.getCachePhotoUri(this);
                PhotoPicker.startZoom(this, imgUri);
                break;
            case PhotoPicker.PHOTO_PICK_REQUEST:// 当选择从本地获取图片时
                // A pick result may carry no data Intent; in that case the crop is not started.
                if (null != data) {
                    imgUri = data.getData();
                    PhotoPicker.startZoom(this, imgUri);
                }
                break;
            case PhotoPicker.PHOTO_ZOOM_REQUEST:// 裁剪完成
                try {
                    getImageToView();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Shows the cropped picture once getImageToView has decoded it.
     */
    @ViewInject(R.id.evaluate_iv_camera)
    private ImageView mIvCamera;

    /**
     * 裁剪之后，获取返回的图片，设置给ImageView，并上传图片
     * 
     * @throws IOException
     */
    private void getImageToView() throws IOException {
        // Reads the cropped image from the cache crop URI. A null bitmap leaves the icon
        // unchanged, but the upload still runs.
        Uri imgUri = PhotoPicker.getCacheRectPhotoUri(this);
        Bitmap bm = LocalBitmap.showBitmap(this, imgUri);
        if (null != bm) {
            mIvCamera.setImageBitmap(bm);
        }
        uploadFile();
    }

    /** 发生网络请求 */
    private void uploadFile() {
        // Dismisses the photo dialog before building the upload request.
        photoDialog.dismiss();
        RequestParams params = new RequestParams();
        // The request sends the file at AppConfig.DEFAULT_SAVE_IMAGE_PATH plus "temp.jpg", not the
        // URI read in getImageToView.
        File f = new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH + "temp.jpg");
        System.out.println(f.getAbsolutePath());
        f.exists();
        // The file goes in the "FileData" body part together with the fixed Type value "gc".
        params.addBodyParameter("FileData", f);
        params.addBodyParameter("Type", "gc");

        // On SUCESS_CODE, result.data becomes mImages for the next publish; on any other code or a
        // failure, mImages keeps its earlier value.
        RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST, RequestURL.FILE_UPLOAD_URL,
                params, new HttpCallBackModel<String>() {
            @Override
            public void onSuccess(BaseModelResult<String> result) {
                switch (result.status.code) {
                case RequestUtils.SUCESS_CODE:
                    QLog.e(TAG, "headLogo---------->" + result.data);
                    mImages = result.data;
                    break;
                default:
                    showToast(result.status.message);
                    break;
                }
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
            }
        }, String.class);

    }
}
