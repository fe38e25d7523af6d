// Stand-in for Baidu location BDLocationListener: told of each fix LocationClient reports.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
