/*
 * Base fragment for screens hosted by MainActivity. Subclasses fill the public display fields and
 * layoutId in their constructors, and the inflated layout and initData hand them to the activity.
 * It implements the IBaseActFrag helpers for starting activities and showing toasts. pop shows a
 * dropdown with one list, or two when a second value table is given. Item clicks post a Message to
 * handler, which refreshes or replaces the adapters, and the fields that pop stores are what the
 * handler reads later. It also owns a single loading dialog that showProgressDialog replaces and
 * dismissProgressDialog cancels.
 */
package com.gallanor.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gallanor.app.R;
import com.gallanor.app.activity.BaseActivity;
import com.gallanor.app.activity.IBaseActFrag;
import com.gallanor.app.activity.MainActivity;
import com.gallanor.app.adapter.PopLVAdapter;
import com.gallanor.app.adapter.PopSecondLVAdapter;
import com.gallanor.app.listener.OnSelectPopupWindowListener;
import com.gallanor.app.utils.Constant;

import java.util.List;

public class BaseFragment extends Fragment implements IBaseActFrag {
    private View view;
    /**
     * Layout resource that onCreateView inflates; subclasses must assign it before calling
     * super.onCreateView.
     */
    public int layoutId;
    // 各组件是否显示
    public int leftVisibility = View.INVISIBLE;
    public int leftIvVisbility = View.INVISIBLE;
    public int leftTvVisbility = View.INVISIBLE;

    public int leftIvBackVisbility = View.INVISIBLE;
    public String title;
    public int rightVisibility;
    public int rightImg;

    // mainactivity中bottom部分选中和未选中的图片设置
    public int bottomVisibility;
    public int findImg;
    public int zengpinImg;
    public int setImg;
    // mainactivity中find和设置选中和未选中的文字颜色设置
    public int findtvcolor;
    public int zengpintvcolor;
    public int settvcolor;

    private PopupWindow mPopupWindow;
    private View popview;
    public OnSelectPopupWindowListener mLitsener;
    protected ListView secondPopLV;
    private ListView firstPopLV;
    private PopLVAdapter firstPopAdapter;
    protected PopSecondLVAdapter secondPopAdapter;
    // 第一个弹出框
    private List<String> value1;
    // 第二个弹出框的数据
    private String[][] value2;
    /**
     * Created on the looper of the thread that builds the fragment. When value2 is set, msg.arg1
     * selects the row of value2 that becomes the second list's contents. Otherwise it only redraws
     * the first list so the new selection shows. Messages with what == 291 also rebuild the second
     * list and dismiss the popup.
     */
    Handler handler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (value2 != null) {
                secondPopAdapter = new PopSecondLVAdapter(getActivity(), value2[msg.arg1]);
                secondPopLV.setAdapter(secondPopAdapter);
                secondPopAdapter.notifyDataSetChanged();
            } else {
                firstPopAdapter.notifyDataSetChanged();
            }
            if (msg == null) {
                return;
            }
            if (291 == msg.what) {
                if (value2 == null || value2.length <= 0) {
                    return;
                }

                secondPopAdapter = new PopSecondLVAdapter(getActivity(), value2[msg.arg1]);
                secondPopLV.setAdapter(secondPopAdapter);
                firstPopAdapter.notifyDataSetChanged();
                secondPopAdapter.notifyDataSetChanged();
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        }
    };
    private AlertDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied.
        view = inflater.inflate(layoutId, null);
        return view;
    }

    // 初始化视图
    public void initView() {

    }

    // 初始化数据
    public void initData() {
        // 把当前fragment设置给mainActivity
        ((MainActivity) getActivity()).resetData(this);
    }

    @Override
    public void qStartActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void qStartActivity(Class<? extends Activity> cls) {
        qStartActivity(cls, null);
    }

    @Override
    public void qStartActivity(Class<? extends Activity> cls, Bundle bundle) {
        Intent intent = new Intent();
        // A null bundle simply starts the activity without extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setClass(getActivity(), cls);
        startActivity(intent);
    }

    @Override
    public void showToast(String message) {
        // Silently skips empty messages and the detached state in which getActivity() returns
        // null.
        if (!TextUtils.isEmpty(message) && getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public BaseActivity getContext() {
        // Narrows the host to BaseActivity and throws ClassCastException if it is any other
        // activity.
        return (BaseActivity) getActivity();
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

    public void finish() {
        getActivity().finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    /**
     * 监听器OnSelectPopupWindowListener，返回点击时选中的第一个listView项的索引
     *
     * @param v
     *            触发事件的视图
     * @param popLayoutId
     *            第一个弹出框的界面id
     * @param listviewId
     *            弹出框中第一个ListView的id
     * @param value1
     *            弹出的第一个列表项的值
     * @param value2
     *            弹出框中第二个ListView中的值
     * @return 点击事件中选中的第一个listView的索引值 使用方法，定义OnSelectPopupWindowListener接口，匿名内部类实现，查看接口说明
     */

    public int pop(final View v, int popLayoutId, int listviewId, final List<String> value1, String[][] value2) {
        // Stored so that handler can rebuild the second list from value2 later.
        this.value1 = value1;
        this.value2 = value2;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        popview = LayoutInflater.from(getActivity()).inflate(popLayoutId, null);
        firstPopLV = (ListView) popview.findViewById(listviewId);
        // 得出第一个pop中listView的高度
        firstPopAdapter = new PopLVAdapter(getActivity(), value1);
        // Measures the first row with unspecified size specs to get one row's height, so value1
        // must not be empty. The popup is then sized to list every row: for example, a 48-pixel
        // row and 5 items give a height of 240.
        View listItem = firstPopAdapter.getView(0, null, firstPopLV);
        listItem.measure(0, 0); // 计算ListView的item的宽高
        int itemHeight = listItem.getMeasuredHeight(); // 获取高度
        System.out.println(itemHeight + "---------->listView高度");

        int popWidth = dm.widthPixels;
        int popHeight = itemHeight * value1.size();

        int[] location = new int[2];
        // 获得控件在屏幕中的位置
        v.getLocationOnScreen(location);
        // 控件动画
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 0);
        // 动画时间
        animation.setDuration(1000);
        mPopupWindow = new PopupWindow(popview, popWidth, popHeight, true);

        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_bg));

        firstPopLV.setAdapter(firstPopAdapter);
        firstPopLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {

                // Records the position globally before notifying the listener, so the listener can
                // read Constant.currentLVPosition as well.
                Constant.currentLVPosition = position;
                firstPopAdapter.setSelectedPosition(position);
                if (mLitsener != null) {
                    mLitsener.onSelect(position);
                }

                Message msg = handler.obtainMessage();
                msg.arg1 = position;
                msg.what = 0;
                handler.sendMessage(msg);
                mPopupWindow.dismiss();

                // Matches the exact class name, so a TextView subclass with another name keeps its
                // text. Only TextView, EditText and Button are updated.
                String simpleName = v.getClass().getSimpleName();
                switch (simpleName) {
                    case "TextView":
                        ((TextView) v).setText(value1.get(position));
                        break;
                    case "EditText":
                        ((TextView) v).setText(value1.get(position));
                        break;
                    case "Button":
                        ((TextView) v).setText(value1.get(position));
                        break;
                }
                // The override hook runs last, after the text has been updated and the popup
                // dismissed.
                afterItemClick();
            }

        });
        if (value2 != null) {
            // When value2 is given, the popup layout must contain R.id.poptwo_lv2. The second list
            // starts with value2[0].
            secondPopLV = (ListView) popview.findViewById(R.id.poptwo_lv2);
            secondPopAdapter = new PopSecondLVAdapter(getActivity(), value2[0]);
            secondPopLV.setAdapter(secondPopAdapter);
            secondPopLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Toast.makeText(getActivity(), "itemL:" + position, Toast.LENGTH_SHORT).show();
                }
            });
        }
        popview.setAnimation(animation);
        popview.startAnimation(animation);
        mPopupWindow.showAsDropDown(v, 0, 0);

        // Returns right after showing the popup, before any click in it. The value is therefore
        // the position from an earlier selection, not from this popup.
        return Constant.currentLVPosition;
    }

    /**
     * 代码设置该监听器的实现类mLitsener
     *
     * @param litsener
     */
    public void setSelectPopupWindowListener(OnSelectPopupWindowListener litsener) {
        this.mLitsener = litsener;
    }

    /**
     * 在调用pop()方法后调用，该方法开发者可以重写
     */
    public void afterItemClick() {
    }

    /**
     * toast to show message in center view
     *
     * @param message
     */
    @Override
    public void showCenterToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * 显示loading ...进度条
     */
    public void showProgressDialog() {
        // Only one dialog is kept: a visible one is dismissed before a new one is created.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Called after show(), once the dialog window exists, so the custom loading layout
        // replaces the default AlertDialog content.
        dialog.setContentView(R.layout.loading_process_dialog_anim);
    }

    /**
     * 取消loading ... 进度条显示
     */
    public void dismissProgressDialog() {
        // cancel leaves the reference in place, and the next showProgressDialog creates a new
        // dialog anyway.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

}
