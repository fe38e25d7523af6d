/*
 * Binds each HistoryCity to a history_city_item row by putting its Address into the single
 * city-name text view.
 */
package com.gallanor.app.adapter;

import android.content.Context;
import android.widget.TextView;

import com.gallanor.app.R;
import com.gallanor.app.entity.HistoryCity;

import java.util.List;

public class HistoryCityAdapter extends CommonAdapter<HistoryCity> {

	public HistoryCityAdapter(Context context, List<HistoryCity> mDatas, int itemLayoutId) {
		super(context, mDatas, R.layout.history_city_item);
	}
	@Override
	public void convert(ViewHolder helper, HistoryCity item, int position) {
		TextView textview = (TextView) helper.getView(R.id.history_city_cityname);
		textview.setText(item.Address);
	}
}
