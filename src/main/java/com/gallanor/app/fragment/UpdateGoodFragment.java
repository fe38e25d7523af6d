/*
 * Bottom action sheet with delete, edit and cancel for one good whose ID comes in the fragment
 * arguments. Delete posts the ID to DELECT_URL and, on success, sets result code
 * Constant.DELECT_SUCCESS and finishes the hosting activity. Edit asks the hosting
 * GoodDetailActivity for its field map, rebuilds a Good from those strings and opens
 * PublishGoodActivity for result with it. Both paths cast getActivity(), so the host must be a
 * GoodDetailActivity for edit and a BaseActivity for the delete toasts.
 */
package com.gallanor.app.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallanor.app.R;
import com.gallanor.app.activity.BaseActivity;
import com.gallanor.app.activity.GoodDetailActivity;
import com.gallanor.app.activity.PublishGoodActivity;
import com.gallanor.app.demain.BaseModelResult;
import com.gallanor.app.demain.Good;
import com.gallanor.app.net.HttpCallBackModel;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.Constant;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;

public class UpdateGoodFragment extends DialogFragment {

    private int goodID;

    /** For the framework, which recreates the dialog with the arguments the other constructor set. */
    public UpdateGoodFragment() {
    }

    public UpdateGoodFragment(int goodID) {
        Bundle args = new Bundle();
        args.putInt("goodID", goodID);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read here, when the dialog is built, so goodID is set before the delete handler can use
        // it; getInt gives 0 if the argument is missing.
        goodID = getArguments().getInt("goodID");
        View v = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_gooddetail, null);
        TextView delectTV = (TextView) v.findViewById(R.id.good_detail_delect_tv);
        TextView updateTV = (TextView) v.findViewById(R.id.good_detail_update_tv);
        TextView cancelTV = (TextView) v.findViewById(R.id.good_detail_cancel_tv);
        delectTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                params.addQueryStringParameter("goodid", String.valueOf(goodID));
                // The delete is sent on the first tap with no confirm step, and the dialog stays
                // open while the request is out.
                RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST,
                        RequestURL.DELECT_URL, params,
                        new HttpCallBackModel<String>() {

                            @Override
                            public void onSuccess(BaseModelResult<String> result) {
                                // 44: server message to show, 88: deleted
                                switch (result.status.code) {
                                    case RequestUtils.ERROR_CODE:
                                        ((BaseActivity) getActivity())
                                                .showCenterToast(result.status.message);
                                        break;
                                    case RequestUtils.SUCESS_CODE:
                                        ((BaseActivity) getActivity())
                                                .showCenterToast("删除成功");
                                        // result code 120 tells the caller the good was deleted
                                        getActivity().setResult(Constant.DELECT_SUCCESS);
                                        // Finishing the hosting activity takes this dialog down
                                        // with it.
                                        getActivity().finish();
                                        break;
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                ((BaseActivity) getActivity()).showToast(msg);
                            }
                        }, String.class);
            }
        });
        updateTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, String> goodMap = ((GoodDetailActivity) getActivity())
                        .getUpdateData();
                // A null map means there is nothing to edit; nothing is started and the dialog
                // stays open.
                if (goodMap != null) {
                    Good good = new Good();
                    // Every numeric entry must be present and parsable: Integer.parseInt or
                    // Double.parseDouble throws on a missing or malformed value, e.g. goodLat
                    // "abc", and then no screen is started.
                    good.ID = Integer.parseInt(goodMap.get("goodID"));
                    good.Name = goodMap.get("goodName");
                    good.Logo = goodMap.get("goodLogo");
                    good.CategoryID = Integer.parseInt(goodMap
                            .get("goodCategory"));
                    good.Description = goodMap.get("goodDescription");
                    good.GetAddress = goodMap.get("goodAddress");
                    good.GetLat = Double.parseDouble(goodMap.get("goodLat"));
                    good.GetLon = Double.parseDouble(goodMap.get("goodLon"));
                    good.ImageList = goodMap.get("goodImageList");
                    good.GetTypeID = Integer.parseInt(goodMap
                            .get("goodGetTypeID"));
                    good.GetTypeName = goodMap.get("goodGetTypeName");
                    Bundle bundle = new Bundle();
                    // The rebuilt Good is passed whole as a Serializable extra under the key
                    // "good".
                    bundle.putSerializable("good", good);
                    ((GoodDetailActivity) getActivity())
                            .qStartActivityForResult(PublishGoodActivity.class,
                                    bundle, 110);
                    // Dismissed only after the launch, and only on the non-null path.
                    dismiss();
                }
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
