// Stand-in for Baidu location BDLocation: one fix with its city and address.
package com.baidu.location;

public class BDLocation {
	double latitude;
	double longitude;
	String city;
	String addrStr;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
