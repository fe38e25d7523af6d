// Stand-in for Baidu map BitmapDescriptor: a marker icon, by drawable resource.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
