/*
 * onCreate makes sure myBundle is not null before xUtils injection, then registers the activity
 * with AppManager, and onDestroy undoes that registration. Subclasses get start helpers that copy
 * an optional Bundle into an explicit Intent, toasts that skip empty messages, one loading dialog
 * that is replaced rather than stacked, and a two-press exit guard. The empty listener methods let
 * subclasses override only the callbacks they bind.
 */
package com.gallanor.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallanor.app.AppManager;
import com.gallanor.app.R;
import com.lidroid.xutils.ViewUtils;

/**
 * Base for the app's activities: injects the @ContentView layout and views, and offers the same
 * toast, start and loading dialog helpers as BaseFragment.
 */
public class BaseActivity extends FragmentActivity implements IBaseActFrag, View.OnClickListener,
        AdapterView.OnItemClickListener {
    /** 启动时传入的参数，不会为null */
    protected Bundle myBundle;
    /**
     * The one loading dialog: showProgressDialog replaces it and dismissProgressDialog cancels it.
     */
    protected AlertDialog dialog;
    // 图片裁剪比例
    protected int aspectX;
    protected int aspectY;
    /**
     * True during the 2000 ms after the first back press in exitBy2Click.
     */
    private boolean isExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras returns null when the starting intent had no extras; the empty Bundle below
        // lets subclasses read myBundle without null checks.
        myBundle = getIntent().getExtras();
        if (myBundle == null) {
            myBundle = new Bundle();
        }
        // xUtils sets the @ContentView layout and the @ViewInject fields here, so subclasses can
        // use their views right after super.onCreate.
        ViewUtils.inject(this);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so AppManager.finishActivity no longer reaches this activity.
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void qStartActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void qStartActivity(Class<? extends Activity> cls) {
        // A null bundle adds no extras.
        qStartActivity(cls, null);
    }

    @Override
    public void qStartActivity(Class<? extends Activity> cls, Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setClass(this, cls);
        startActivity(intent);
    }

    /**
     * Builds the Intent the same way as qStartActivity with a bundle, but the result comes back to
     * onActivityResult with requestCode.
     */
    public void qStartActivityForResult(Class<? extends Activity> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setClass(this, cls);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void showToast(String message) {
        // TextUtils.isEmpty covers both null and "", so a blank toast is never shown.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showCenterToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            // Long duration, and centered rather than in the default bottom position.
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    /** 用fragment替换容器中的内容 */
    public void replaceFragment(int containerId, Fragment fragment) {
        // commit schedules the replacement; it takes effect when the fragment manager runs the
        // transaction, not inside this call.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    /**
     * 显示loading ...进度条
     */
    public void showProgressDialog(String message) {
        // A previous dialog that is still showing is dismissed first, so only one loading dialog
        // is on screen at a time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        // AlertDialog installs its own layout when it is first shown, so the custom layout is set
        // after show, and the text view is then looked up in that layout.
        dialog.show();
        dialog.setContentView(R.layout.loading_process_dialog_anim);
        ((TextView) dialog.findViewById(R.id.loading_process_dialog_textview)).setText(message);
    }

    /**
     * 取消loading ... 进度条显示
     */
    public void dismissProgressDialog() {
        // Does nothing when no dialog was created or it is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /** 两秒内按两次返回键退出 */
    public void exitBy2Click() {
        // The first press arms the flag, warns, and clears the flag 2000 ms later; a press while
        // the flag is set finishes. Example: presses at 0 ms and 1500 ms exit; presses at 0 ms and
        // 2500 ms only warn twice.
        if (!isExit) {
            isExit = true;
            showToast("再按一次退出程序");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
        }
    }
}
