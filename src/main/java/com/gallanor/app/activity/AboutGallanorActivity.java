/*
 * Shows the installed version and handles the about screen's buttons: going back, opening the
 * instructions screen, opening a contact dialog, and checking for an update. An update check posts
 * to the upgrade endpoint. If the server reports an update, it stores the download URL in url and
 * asks the user to confirm. Confirming runs downloadApp, which saves the APK with xUtils HttpUtils
 * while a ProgressDialog shows progress. The download callbacks post messages to mHandler, which
 * moves or closes that dialog. On success, installApk launches the system installer only if the
 * downloaded APK has this app's package name and signature set. The steps share url, pd, progress
 * and mSavePath, in that order of use.
 */
package com.gallanor.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gallanor.app.R;
import com.gallanor.app.demain.BaseModelResult;
import com.gallanor.app.entity.Upgrade;
import com.gallanor.app.fragment.CallDialogFragment;
import com.gallanor.app.net.HttpCallBackModel;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.Constant;
import com.gallanor.app.utils.FileUtils;
import com.gallanor.app.utils.QLog;
import com.gallanor.app.utils.SysUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@ContentView(R.layout.act_aboutlaina)
public class AboutGallanorActivity extends BaseActivity {

    @ViewInject(R.id.about_versionCode)
    private TextView mTV_versionCode;
    HashMap<String, String> mHashMap;
    /**
     * Path of the downloaded APK. The download's onSuccess sets it just before posting
     * DOWNLOAD_FINISH_OK, and installApk reads it when handling that message.
     */
    private String mSavePath;
    private CallDialogFragment mDialog;
    /**
     * Latest download percentage, 0 to 100. onLoading writes it and the DOWNLOAD message copies it
     * into pd.
     */
    private int progress;
    /**
     * Created in the download's onStart. Every mHandler case dereferences it, so messages are only
     * sent after a download has started.
     */
    private ProgressDialog pd;

    private String mVersionName;
    private String url;

    private static final String TAG = AboutGallanorActivity.class.getSimpleName();

    @Override
    public void onResume() {
        // The version text is refreshed each time the screen returns to the front, as well as once
        // in onCreate through initView.
        super.onResume();
        setVersion();
    }

    /**
     * Message codes for mHandler: a progress tick, a finished download to install, and a failed
     * download.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH_OK = 2;
    private static final int DOWNLOAD_FINISH_FAIL = 3;
    // ---------------------------------------------更新版本------------------------------------------//
    private Handler mHandler = new Handler(Looper.myLooper()) {

        // The handler is bound to the looper of the thread that builds the activity, so progress
        // and close-down steps run there, not inside the download callbacks.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DOWNLOAD:
                // 设置进度条
                pd.setProgress(progress);
                break;
            case DOWNLOAD_FINISH_OK:
                // 关闭进度条并安装
                pd.cancel();
                // The progress dialog is closed before the installer is launched, so the installer
                // is not covered by it.
                installApk();
                break;
            case DOWNLOAD_FINISH_FAIL:
                pd.cancel();
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // One dialog instance is created here and reused for every contact click.
        mDialog = new CallDialogFragment();
        setVersion();

    }

    private void setVersion() {
        // String.valueOf turns a null version name into the text null instead of throwing, so the
        // label always gets a value.
        mVersionName = String.valueOf(SysUtils.getAppVersionName(this));
        mTV_versionCode.setText("当前版本v" + mVersionName);
    }

    @Override
    @OnClick({ R.id.aboutlaina_back_iv, R.id.about_common_problem,
            R.id.about_common_check_update, R.id.about_contact })
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.aboutlaina_back_iv:
            finish();
            break;
        case R.id.about_common_problem:
            qStartActivity(InstructionActivity.class);
            break;
        case R.id.about_common_check_update:
            checkUpdate();
            break;
        case R.id.about_contact:
            // The fragment is shown under the tag photodialog each time the contact row is tapped.
            mDialog.show(getFragmentManager(), "photodialog");
            break;
        }
    }

    private void checkUpdate() {
        // The request is a POST with no parameters, and the response body is parsed as Upgrade.
        RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST,
                RequestURL.AAPUPGRADE, null,
                new HttpCallBackModel<Upgrade>() {

                    @Override
                    public void onSuccess(BaseModelResult<Upgrade> result) {
                        // Only the success code is read as a real answer. Any other code shows the
                        // server's message and changes nothing.
                        switch (result.status.code) {
                        case RequestUtils.SUCESS_CODE:
                            QLog.e(TAG, "检查版本-------->ok");
                            Upgrade upgrade = result.data;
                            if (upgrade.IsNeedUpdate) {
                                // The URL is kept in a field because the download starts later,
                                // from the dialog's positive button.
                                url = result.data.DownloadUrl;
                                showNoticeDialog();
                            } else {
                                showToast("当前为最新版本");
                            }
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
                }, Upgrade.class);
    }

    /**
     * 下载APK
     */
    private void downloadApp() {
        // An empty or null url skips the download entirely and shows a connection-error toast.
        if (!TextUtils.isEmpty(url)) {
            // Any earlier file at the install location is deleted first, so the new download does
            // not land on top of an old APK.
            FileUtils.deleteFileWithPath(Constant.APP_INSTALL_LOCATION);
            // 判断SD卡是否挂载
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                QLog.e(TAG, Constant.APP_INSTALL_LOCATION + "------------下载app位置");
                HttpUtils http = new HttpUtils();
                http.download(url, Constant.APP_INSTALL_LOCATION, true, true,
                        new RequestCallBack<File>() {
                            @Override
                            public void onStart() {
                                QLog.e(TAG, "----->开始下载APP");

                                // The dialog cannot be cancelled, so it stays up until a finish or
                                // fail message closes it.
                                pd = new ProgressDialog(AboutGallanorActivity.this);
                                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                pd.setCancelable(false);
                                pd.setMessage("正在下载更新");
                                pd.show();
                            }

                            @Override
                            public void onLoading(long total, long current,
                                    boolean isUploading) {

                                // Divides as float before scaling to a percent. For example,
                                // current 512 of total 2048 gives 0.25, then 25.
                                progress = (int) (((float) current / total) * 100);
                                QLog.e(TAG, "----->下载APP中>>" + progress);
                                // Only the field is updated here; the handler applies the value to
                                // pd.
                                mHandler.sendEmptyMessage(DOWNLOAD);
                            }

                            @Override
                            public void onFailure(HttpException error,
                                    String msg) {
                                QLog.e(TAG,
                                        "------->下载APP失败："
                                                + error.getMessage());
                                // The fail message closes the progress dialog; nothing is
                                // installed.
                                mHandler.sendEmptyMessage(DOWNLOAD_FINISH_FAIL);
                                showToast("更新失败");
                            }

                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {

                                QLog.e(TAG, "------->下载APP完成："
                                        + responseInfo.result.getPath());
                                // The saved path is taken from the File the download returns, not
                                // from the requested location.
                                mSavePath = responseInfo.result.getPath();
                                mHandler.sendEmptyMessage(DOWNLOAD_FINISH_OK);
                            }

                        });
            } else {
                showToast("手机没有sd卡");
            }
        } else {
            showToast("连接错误！！！");
        }
    }

    /**
     * Asks the user before updating. The positive button starts downloadApp and the negative one
     * only dismisses the dialog.
     */
    private void showNoticeDialog() {
        // 构造对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.soft_update_title);
        builder.setMessage(R.string.soft_update_info);
        // 更新
        builder.setPositiveButton(R.string.soft_update_updatebtn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        QLog.e(TAG, "------------->点击了");
                        dialog.cancel();
                        // The dialog is cancelled first, so the progress dialog from onStart is
                        // not stacked on top of it.
                        downloadApp();
                    }
                });
        // 稍后更新
        builder.setNegativeButton(R.string.soft_update_later,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * 安装应用
     */
    private void installApk() {
        File apkfile = new File(mSavePath);
        // If the file is missing, the method returns without a toast.
        if (!apkfile.exists()) {
            return;
        }
        // A package-name or signature mismatch stops the install and reports the update as failed.
        if (!isSignedLikeThisApp(apkfile)) {
            QLog.e(TAG, "------->APK签名不一致");
            showToast("更新失败");
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        // A file URI with the package-archive MIME type hands the APK to whatever activity handles
        // installs.
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        getContext().startActivity(i);
    }

    /**
     * 检查APK的包名和签名是否与当前应用一致
     */
    private boolean isSignedLikeThisApp(File apk) {
        // Returns true only when the APK file parses, has this app's package name, and has exactly
        // the same signature set as the installed app. Any other outcome returns false.
        try {
            PackageManager pm = getPackageManager();
            // getPackageArchiveInfo reads the APK file without installing it, and returns null if
            // the file cannot be parsed.
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
                    PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            // The installed app's own signatures are the reference. A NameNotFoundException here
            // falls to the catch and returns false.
            PackageInfo installed = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] a = archive.signatures;
            Signature[] b = installed.signatures;
            // Missing or empty signature arrays on either side count as no match.
            if (a == null || b == null || a.length == 0 || b.length == 0) {
                return false;
            }
            // Sets ignore order and duplicates. Archive [A, B] against installed [B, A] matches,
            // but [A] against [A, B] does not.
            return new HashSet<Signature>(Arrays.asList(a))
                    .equals(new HashSet<Signature>(Arrays.asList(b)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
