// Stand-in for Baidu map MapStatusUpdateFactory: moves the map centre to a point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(latLng);
	}
}
