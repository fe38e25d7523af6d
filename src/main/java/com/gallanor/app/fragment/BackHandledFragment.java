package com.gallanor.app.fragment;

import android.support.v4.app.Fragment;

/**
 * A fragment that gets the first chance to handle the back key of its activity, which must
 * implement BackHandledInterface.
 */
public abstract class BackHandledFragment extends Fragment {

	/** @return true if the fragment handled back */
	public abstract boolean onBackPressed();

	@Override
	public void onStart() {
		super.onStart();
		((BackHandledInterface) getActivity()).setSelectedFragment(this);
	}
}
