/*
 * Shows the user's own feedback thread and sends new feedback. onCreate fetches the list with a
 * GET, and send trims the text and POSTs it. Both network callbacks only post message codes to
 * handler, whose handleMessage updates the ListView and adapter. A sent message is appended at
 * once as a temporary local entry; one second later it is re-added with its temporary flag cleared
 * and the list is refreshed, until the next visit reloads everything from the server.
 */
package com.gallanor.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.gallanor.app.R;
import com.gallanor.app.adapter.FeedBackViewAdapter;
import com.gallanor.app.demain.BaseListResult;
import com.gallanor.app.demain.BaseModelResult;
import com.gallanor.app.entity.Feedback;
import com.gallanor.app.net.HttpCallBackList;
import com.gallanor.app.net.HttpCallBackModel;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.QLog;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.act_feedback)
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = FeedbackActivity.class.getSimpleName();
    @ViewInject(R.id.return_imageView)
    private ImageView mIVBack;
    @ViewInject(R.id.et_sendmessage)
    private EditText mEditTextContent;
    @ViewInject(R.id.btn_send)
    private Button mBtnSend;
    @ViewInject(R.id.listview)
    private ListView mListView;
    /**
     * Created on GET_OK, or on the first SEND_OK if the list request failed.
     */
    private FeedBackViewAdapter mAdapter;
    /**
     * Replaced by the server's list on a successful fetch; SEND_OK and the delayed task append to
     * it.
     */
    private List<Feedback> mDataArrays = new ArrayList<Feedback>();
    /** handler发送成功 */
    private static final int SEND_OK = 1;
    /** handler发送失败 */
    private static final int SEND_FAIL = 2;
    /** handler临时消息更新 */
    private static final int TEMP = 5;
    /** handler获取成功 */
    private static final int GET_OK = 3;
    /** handler获取失败 */
    private static final int GET_FAIL = 4;
    /**
     * Holds the last trimmed text sent. SEND_OK reads it when the response arrives, so a second
     * send before the first reply would change what the temporary entry shows.
     */
    private String contString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list is requested once per creation of the screen.
        getFeedMsg();
    }

    @Override
    @OnClick({ R.id.return_imageView, R.id.btn_send })
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.return_imageView:
            back();
            break;
        case R.id.btn_send:
            send();
            break;

        default:
            break;
        }
    }

    /** 发送：获取编辑框内的信息并提交 */
    private void send() {
        // 1:获取编辑框内的信息
        contString = mEditTextContent.getText().toString().trim();
        // Text is trimmed first, so input made only of spaces counts as empty and is never sent.
        if (contString.length() > 0) {
            sendFeedMsg(contString);
        } else {
            showToast("发送内容不能为空");
        }
    }

    /** 获取意见反馈信息 */
    private void getFeedMsg() {
        // A successful response replaces mDataArrays and posts GET_OK. Any other status code or a
        // failure posts GET_FAIL, with a toast of the server message or error as well.
        RequestUtils.httpRequestList(HttpRequest.HttpMethod.GET, RequestURL.FEEDBACK_GETMYLIST, null,
                new HttpCallBackList<Feedback>() {
            @Override
            public void onSuccess(BaseListResult<Feedback> result) {
                switch (result.status.code) {
                case RequestUtils.SUCESS_CODE:
                    mDataArrays = result.data;
                    QLog.e(TAG, "获取反馈信息---------->" + mDataArrays.size() + mDataArrays.toString());
                    handler.sendEmptyMessage(GET_OK);
                    break;
                default:
                    showToast(result.status.message);
                    handler.sendEmptyMessage(GET_FAIL);
                    break;
                }
            }

            @Override
            public void onFailure(String msg) {
                QLog.e(TAG, "获取反馈信息失败---------->" + msg);
                showToast(msg);
                handler.sendEmptyMessage(GET_FAIL);
            }
        }, Feedback.class);
    }

    /** 发送反馈信息 */
    private void sendFeedMsg(String contString) {
        RequestParams params = new RequestParams();
        // The content goes in the query string although the method is POST.
        params.addQueryStringParameter("content", contString);
        // SUCESS_CODE posts SEND_OK; any other code or a failure posts SEND_FAIL, each with a
        // toast.
        RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST, RequestURL.FEEDBACK_ADD, params,
                new HttpCallBackModel<String>() {
            @Override
            public void onSuccess(BaseModelResult<String> result) {
                switch (result.status.code) {
                case RequestUtils.SUCESS_CODE:
                    showToast("提交成功");
                    handler.sendEmptyMessage(SEND_OK);
                    break;
                default:
                    showToast(result.status.message);
                    handler.sendEmptyMessage(SEND_FAIL);
                    break;
                }
            }

            @Override
            public void onFailure(String msg) {
                QLog.e(TAG, "发送信息失败---------->" + msg);
                handler.sendEmptyMessage(SEND_FAIL);
                showToast(msg);
            }
        }, String.class);
    }

    /** Handler */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Every UI change for this screen passes through here, so the adapter and the ListView
            // are only touched on the handler's looper.
            switch (msg.what) {
            case SEND_OK:
                mEditTextContent.setText("");

                /** 点击发送后将填写的信息加到内存，让用户知道发送的内容，等下一次进来重新从接口获取 */
                final Feedback entity = new Feedback();
                // A local entry marked as not a reply and as temporary, built from contString.
                entity.setIsBack(false);
                entity.setIsTemp(true);
                entity.setContent(contString);
                mDataArrays.add(entity);

                // 列表获取失败时适配器尚未创建
                if (mAdapter == null) {
                    mAdapter = new FeedBackViewAdapter(FeedbackActivity.this, mDataArrays);
                    mListView.setAdapter(mAdapter);
                }
                mAdapter.notifyDataSetChanged();
                // Scrolls to the last row so the new entry is visible.
                mListView.setSelection(mListView.getCount() - 1);

                // 一秒后在主线程改动列表，与刷新列表的 TEMP 消息同在一个线程
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Removing and then adding moves the entry to the end with isTemp cleared;
                        // the TEMP message then redraws the list.
                        mDataArrays.remove(entity);
                        entity.setIsTemp(false);
                        mDataArrays.add(entity);
                        handler.sendEmptyMessage(TEMP);
                    }
                }, 1000);
                break;
            case SEND_FAIL:
                showToast("提交意见失败请检查网络");
                break;
            case GET_OK:
                // A new adapter is built over the list just received, replacing any adapter made
                // by an earlier SEND_OK.
                mAdapter = new FeedBackViewAdapter(FeedbackActivity.this, mDataArrays);
                mListView.setAdapter(mAdapter);
                mListView.setSelection(mListView.getCount() - 1);
                break;
            case GET_FAIL:
                showToast("获取意见失败请检查网络");
                break;
            case TEMP:
                // mAdapter is set in SEND_OK before this task is posted, so it is never null here.
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mListView.getCount() - 1);
                break;
            default:
                break;
            }
        }
    };

    /** 任意按键都返回 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, not only back, finishes the screen, and returning true marks the key as
        // handled.
        back();
        return true;
    }

    /** 返回 */
    private void back() {
        finish();
    }
}
