// Stand-in for Baidu's location SDK (a device and a location service), which no registry serves.
package com.baidu.location;

/**
 * Stand-in for Baidu's location SDK, which no registry serves: one fix. A failed fix has no address.
 */
public class BDLocation {
	String addrStr;
	String city;
	double latitude;
	double longitude;

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
