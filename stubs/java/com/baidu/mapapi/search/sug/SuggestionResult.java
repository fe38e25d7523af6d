// Stand-in for Baidu search SuggestionResult: the type OnGetSuggestionResultListener names.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionResult extends SearchResult {
}
