/*
 * Builds the contact dialog. The call row opens the dialer with the row's own text as the number,
 * and cancel only closes the dialog. PhotoDialogFragment.bottomDialog supplies the full-width
 * window at the bottom of the screen.
 */
package com.gallanor.app.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gallanor.app.R;

/**
 * Bottom dialog "contact us": dials the service number shown in dialog_call, or cancels.
 */
public class CallDialogFragment extends DialogFragment {

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent, because the dialog window becomes the parent when bottomDialog
        // sets the content view.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_call, null);
        final TextView call = (TextView) v.findViewById(R.id.call_phone_tv);
        TextView cancel = (TextView) v.findViewById(R.id.cancel_tv);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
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

        // bottomDialog sets this view as the content, makes the window MATCH_PARENT wide and
        // aligns it to the bottom.
        return PhotoDialogFragment.bottomDialog(getActivity(), v);
    }
}
