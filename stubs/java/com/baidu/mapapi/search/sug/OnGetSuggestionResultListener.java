// Stand-in for Baidu search OnGetSuggestionResultListener: the listener GoodDetailActivity implements.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
	void onGetSuggestionResult(SuggestionResult result);
}
