/*
 * Binds each GallanorSecreta item to a chat-style row. Its Content goes into the text view, and
 * the round avatar always shows the local mascot drawable. The row layout is the itemLayoutId
 * passed to the constructor.
 */
package com.gallanor.app.adapter;

import android.content.Context;
import android.widget.TextView;

import com.gallanor.app.R;
import com.gallanor.app.entity.GallanorSecreta;
import com.xc.xcskin.view.XCRoundImageView;

import java.util.List;

public class GallanorSecretaAdapter extends CommonAdapter<GallanorSecreta> {

    public GallanorSecretaAdapter(Context context, List<GallanorSecreta> mDatas,int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, GallanorSecreta item, int position) {
        XCRoundImageView xcRoundImageView = (XCRoundImageView) helper.getView(R.id.lainsecreta_item_civ_senderhead);
        TextView textView = (TextView) helper.getView(R.id.lainsecreta_item_tv_sender_chatcontent);
        textView.setText(item.Content);
        xcRoundImageView.setImageResource(R.drawable.mascot);
    }
}
