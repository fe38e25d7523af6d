package com.gallanor.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gallanor.app.R;
import com.gallanor.app.utils.Constant;
import com.gallanor.app.utils.PhotoPicker;

/**
 * Bottom dialog to take a photo, pick from the album, or cancel. type is Constant.PUBLISH_PHONE
 * (several photos through ImgFileListActivity) or Constant.PORTRAIT_PHONE (one photo from the
 * system picker).
 */
public class PhotoDialogFragment extends DialogFragment {

    private int type;

    /** For the framework, which recreates the dialog with the arguments the other constructor set. */
    public PhotoDialogFragment() {
    }

    public PhotoDialogFragment(int type) {
        super();
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        type = getArguments().getInt("type");
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_photo_dialog, null);
        TextView selfie = (TextView) v.findViewById(R.id.selfie_tv);
        TextView album = (TextView) v.findViewById(R.id.form_album_tv);
        TextView cancel = (TextView) v.findViewById(R.id.cancel_tv);
        selfie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPicker.startCapture(getActivity());
                dismiss();
            }
        });

        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == Constant.PORTRAIT_PHONE) {
                    PhotoPicker.startPick(getActivity());
                } else {
                    PhotoPicker.startImgFileList(getActivity());
                }
                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return bottomDialog(getActivity(), v);
    }

    /** A dialog of the given view at the bottom of the screen, full width (the app's bottom dialogs share it). */
    @SuppressLint("NewApi")
    static Dialog bottomDialog(Activity activity, View v) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
        v.setMinimumWidth(outMetrics.widthPixels);

        final Dialog dialog = new Dialog(activity, R.style.MyDialog);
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
