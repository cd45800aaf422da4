// Stand-in for Baidu's location SDK (a device and a location service), which no registry serves.
package com.baidu.location;

/**
 * Stand-in for Baidu's location SDK, which no registry serves: receives the fixes of a LocationClient.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
