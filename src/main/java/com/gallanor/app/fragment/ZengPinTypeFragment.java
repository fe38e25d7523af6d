/*
 * Sets up a gift-category screen, configuring the title bar and tabs through fields inherited from
 * BaseFragment. It inflates frag_zengpintype, injects a ListView, and builds a string ArrayAdapter
 * over the type list using the item_string layout.
 */
package com.gallanor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gallanor.app.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class ZengPinTypeFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private View view;

	@ViewInject(R.id.zengpintype_pulltorefreshlv)
	private ListView mPullRefresh;

	private boolean mIsStart = true;

	private ArrayAdapter<String> adapter;

	private List<String> type;

	/**
	 * Same tab styling as the gift grid, with the middle tab selected, but the right title-bar
	 * image is hidden.
	 */
	public ZengPinTypeFragment() {
		leftVisibility = View.INVISIBLE;
		title = "赠品类别";
		rightVisibility = View.INVISIBLE;
		rightImg = R.drawable.zengpin_msg;
		bottomVisibility = View.VISIBLE;

		findImg = R.drawable.find_unselect;
		zengpinImg = R.drawable.zengpin_select;
		setImg = R.drawable.set_unselect;

		findtvcolor = R.color.gray;
		zengpintvcolor = R.color.orange;
		settvcolor = R.color.gray;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutId = R.layout.frag_zengpintype;
		view = super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this, view);
		initData();
		initViewData();
		return view;
	}

	/**
	 * The adapter wraps the type list, and item_string is used for each row.
	 */
	private void initViewData() {
		adapter = new ArrayAdapter<String>(this.getActivity(),
				R.layout.item_string, type);
	}

}
