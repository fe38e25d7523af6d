// Stand-in for Baidu map BaiduMap: keeps the markers put on the map and its centre; draws no tiles.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private LatLng center;

	BaiduMap() {
	}

	public void clear() {
		markers.clear();
	}

	public void addOverlay(MarkerOptions marker) {
		markers.add(marker);
	}

	public void setMapStatus(MapStatusUpdate update) {
		center = update.target;
	}

	public List<MarkerOptions> getMarkers() {
		return markers;
	}
}
