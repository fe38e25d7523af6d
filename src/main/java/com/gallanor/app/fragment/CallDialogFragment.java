package com.gallanor.app.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gallanor.app.R;

/**
 * Bottom dialog "contact us": dials the service number shown in dialog_call, or cancels.
 */
public class CallDialogFragment extends DialogFragment {

    @SuppressLint({"NewApi", "InflateParams"})
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_call, null);
        final TextView call = (TextView) v.findViewById(R.id.call_phone_tv);
        TextView cancel = (TextView) v.findViewById(R.id.cancel_tv);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + call.getText()));
                startActivity(intent);
                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
        v.setMinimumWidth(outMetrics.widthPixels);

        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.setContentView(v);
        // 在底部显示dialog
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.DialogAnimStyle);
        return dialog;
    }
}
