// Stand-in for Baidu search GeoCodeResult: the (forward) geocode result type the listener names.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
