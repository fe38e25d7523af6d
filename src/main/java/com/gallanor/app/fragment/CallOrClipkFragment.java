/*
 * Bottom dialog that offers to call or copy a phone number, or to close. The number travels in the
 * fragment arguments, so it is still available when the framework recreates the dialog. Each
 * button closes the dialog after its action, and the dialog itself is built by
 * PhotoDialogFragment.bottomDialog.
 */
package com.gallanor.app.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gallanor.app.R;

public class CallOrClipkFragment extends DialogFragment {

    private String mobile;

    /** For the framework, which recreates the dialog with the arguments the other constructor set. */
    public CallOrClipkFragment() {
    }

    /**
     * Puts the number into the arguments rather than a field, because only arguments are kept when
     * the fragment is recreated.
     */
    public CallOrClipkFragment(String mobile) {
        super();
        Bundle args = new Bundle();
        args.putString("mobile", mobile);
        setArguments(args);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mobile = getArguments().getString("mobile");
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_callorclip, null);
        TextView call = (TextView) v.findViewById(R.id.call_or_clip_call_tv);
        TextView clip = (TextView) v.findViewById(R.id.call_or_clip_clip_tv);
        TextView cancel = (TextView) v.findViewById(R.id.call_or_clip_cancel_tv);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mobile != null && !mobile.isEmpty()) {
                    // ACTION_CALL dials immediately and requires the CALL_PHONE permission. A null
                    // or empty number skips the call and only closes the dialog.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
                    startActivity(intent);
                }
                dismiss();
            }
        });

        clip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mobile != null && !mobile.isEmpty()) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
                            Context.CLIPBOARD_SERVICE);
                    // The number is copied as plain text with the label "clip".
                    ClipData data = ClipData.newPlainText("clip", mobile);
                    clipboard.setPrimaryClip(data);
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

        // Hands the inflated view to the shared bottom-dialog helper, which builds the Dialog that
        // is returned.
        return PhotoDialogFragment.bottomDialog(getActivity(), v);
    }
}
