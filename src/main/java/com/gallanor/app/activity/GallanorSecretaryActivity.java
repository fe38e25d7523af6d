/*
 * Fetches the system message list, with the query parameter lirstID set to "0", and shows it in a
 * ListView. On success the entries go into a fresh list behind a new GallanorSecretaAdapter. The
 * time button shows CreateTimeFriendStr of the last entry, and the list scrolls to that entry. Any
 * other status code or a network failure only shows a toast, and the back button finishes the
 * screen.
 */
package com.gallanor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.gallanor.app.R;
import com.gallanor.app.adapter.GallanorSecretaAdapter;
import com.gallanor.app.demain.BaseListResult;
import com.gallanor.app.entity.GallanorSecreta;
import com.gallanor.app.net.HttpCallBackList;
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

@ContentView(R.layout.act_secreta)
public class GallanorSecretaryActivity extends BaseActivity {
    private static final String TAG = GallanorSecretaryActivity.class.getSimpleName();
    @ViewInject(R.id.gallanorSecreta_listview)
    private ListView mLvLetter;
    @ViewInject(R.id.gallanorSecreta_bt_time)
    private Button mBtTime;
    private GallanorSecretaAdapter mGallanorSecretaAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLetterList();
    }

    private void getLetterList() {
        // A new local list on each call, filled only by the success callback, so earlier results
        // are never mixed in.
        final List<GallanorSecreta> gallanorSecretas = new ArrayList<>();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("lirstID", "0");
        RequestUtils.httpRequestList(HttpRequest.HttpMethod.GET, RequestURL.MY_SYSMESSGE_LIST,
                params, new HttpCallBackList<GallanorSecreta>() {
            @Override
            public void onSuccess(BaseListResult<GallanorSecreta> result) {
                switch (result.status.code) {
                case RequestUtils.SUCESS_CODE:
                    gallanorSecretas.addAll(result.data);

                    // The button text is set only when at least one entry came back; e.g. with 4
                    // entries it shows the time of index 3.
                    if (result.data.size() > 0) {
                        mBtTime.setText(gallanorSecretas.get(result.data.size() - 1).CreateTimeFriendStr);
                    }
                    // The adapter is rebuilt on every successful fetch.
                    mGallanorSecretaAdapter = new GallanorSecretaAdapter(GallanorSecretaryActivity.this, gallanorSecretas,
                            R.layout.item_lainasecreta);
                    mLvLetter.setAdapter(mGallanorSecretaAdapter);

                    // Selects the last row so the newest entry is in view.
                    mLvLetter.setSelection(result.data.size() - 1);
                    break;
                default:
                    showToast(result.status.message);
                    break;
                }
            }

            @Override
            public void onFailure(String msg) {
                QLog.e(TAG, "获取信息失败---------->" + msg);
                showToast(msg);
            }
        }, GallanorSecreta.class);
    }

    @Override
    @OnClick(R.id.gallanorSecreta_iv_back)
    public void onClick(View v) {
        switch (v.getId()) {
        // The back icon is the only view routed to this handler, and it finishes the screen.
        case R.id.gallanorSecreta_iv_back:
            finish();
            break;
        default:
            break;
        }
    }
}
