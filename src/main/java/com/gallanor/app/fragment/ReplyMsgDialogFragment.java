/*
 * Dialog for answering one message: the text typed in the box is posted with the message's ID to
 * REPLY_MSG. The ID travels in the fragment arguments set by the int constructor and is read back
 * in onCreate, so it survives recreation. A reply listener can be given through setOnMsgReply; if
 * none is set by onCreate, the hosting activity is used. On a success code the dialog shows a
 * toast, closes itself and then tells the listener to refresh.
 */
package com.gallanor.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gallanor.app.R;
import com.gallanor.app.demain.BaseModelResult;
import com.gallanor.app.listener.OnMsgReplyCallBack;
import com.gallanor.app.net.HttpCallBackModel;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

public class ReplyMsgDialogFragment extends DialogFragment {
    private OnMsgReplyCallBack onMsgReplyCallBack;
    private EditText msgContent;
    private int msgid;

    /** For the framework, which recreates the dialog with the arguments the other constructor set. */
    public ReplyMsgDialogFragment() {
    }

    public ReplyMsgDialogFragment(int msgid) {
        Bundle args = new Bundle();
        args.putInt("msgid", msgid);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 when the arguments lack msgid, and getArguments is null if only the
        // no-argument constructor ran, so the dialog is created through the int constructor.
        msgid = getArguments().getInt("msgid");
        // recreated by the framework, the dialog tells the activity that shows it of a reply
        if (onMsgReplyCallBack == null) {
            // The cast throws ClassCastException if the activity does not implement
            // OnMsgReplyCallBack.
            onMsgReplyCallBack = (OnMsgReplyCallBack) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the dialog, not a container, hosts the view.
        View v = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_msgreply, null);
        msgContent = (EditText) v.findViewById(R.id.msgreply_et_sendmessage);
        Button msgSend = (Button) v.findViewById(R.id.msgreply_btn_send);
        msgSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendMsgReply();
            }
        });
        // Uses the bottom dialog builder from PhotoDialogFragment, as the other dialogs in this
        // package do.
        return PhotoDialogFragment.bottomDialog(getActivity(), v);
    }

    protected void sendMsgReply() {
        String msgContents = msgContent.getText().toString();
        // Only an empty box is refused, with a toast and no request; text made only of spaces is
        // still sent.
        if (TextUtils.isEmpty(msgContents)) {
            Toast.makeText(getActivity(), "亲！说点什么呗！！", Toast.LENGTH_SHORT)
                    .show();
        } else {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("msgid", String.valueOf(msgid));
            params.addQueryStringParameter("msg", msgContents);
            // kept for the answer, which may come after the dialog is closed
            final Activity activity = getActivity();
            RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST,
                    RequestURL.REPLY_MSG, params,
                    new HttpCallBackModel<String>() {

                        @Override
                        public void onSuccess(BaseModelResult<String> result) {
                            // 88: reply saved, 44: server message to show
                            switch (result.status.code) {
                                case RequestUtils.SUCESS_CODE:
                                    Toast.makeText(activity, "回复成功！",
                                            Toast.LENGTH_SHORT).show();
                                    // The dialog closes before the listener is told, so the
                                    // listener's refresh runs with the dialog already going away.
                                    dismiss();
                                    onMsgReplyCallBack.notifyChangeMsg();
                                    break;
                                case RequestUtils.ERROR_CODE:
                                    Toast.makeText(activity,
                                            result.status.message,
                                            Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            // A failed request leaves the dialog open, so the same text can be
                            // sent again.
                            Toast.makeText(activity, msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }, String.class);
        }

    }

    /**
     * Replaces the listener; if called before onCreate, the activity fallback is not used.
     */
    public void setOnMsgReply(OnMsgReplyCallBack onMsgReplyCallBack) {
        this.onMsgReplyCallBack = onMsgReplyCallBack;
    }
}
