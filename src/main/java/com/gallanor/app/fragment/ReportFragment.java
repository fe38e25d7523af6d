/*
 * Bottom action sheet for reporting: it reuses the good-detail dialog layout, turns its first item
 * into the report action and hides the edit item. Tapping that item opens ReportThingActivity and
 * closes the dialog; cancel only closes it.
 */
package com.gallanor.app.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallanor.app.R;
import com.gallanor.app.activity.BaseActivity;
import com.gallanor.app.activity.ReportThingActivity;

public class ReportFragment extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_gooddetail, null);
        TextView delectTV = (TextView) v.findViewById(R.id.good_detail_delect_tv);
        TextView updateTV = (TextView) v.findViewById(R.id.good_detail_update_tv);
        TextView cancelTV = (TextView) v.findViewById(R.id.good_detail_cancel_tv);
        // The layout's delete entry becomes the report entry, and the update entry is hidden
        // because reporting is the only action here.
        delectTV.setText("举报");
        updateTV.setVisibility(View.GONE);
        delectTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The host has to be a BaseActivity for this cast; the report screen is started
                // before the dialog is dismissed.
                Intent intent = new Intent(getActivity().getApplicationContext(),
                        ReportThingActivity.class);
                ((BaseActivity) getActivity()).startActivity(intent);
                dismiss();
            }
        });
        cancelTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return PhotoDialogFragment.bottomDialog(getActivity(), v);
    }
}
