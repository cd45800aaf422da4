// Stand-in for Baidu's location SDK (a device and a location service), which no registry serves.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu's location SDK, which no registry serves. The device's position is a setting of
 * this machine: the Java system properties location.lat, location.lng, location.city (with its
 * suffix, e.g. "上海市") and location.addr. Without location.addr the fix has no address (a failed fix).
 * start() delivers one fix to the listeners on the main thread, unless stop() comes first.
 */
public class LocationClient {
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		final BDLocation location = new BDLocation();
		location.addrStr = System.getProperty("location.addr");
		location.city = System.getProperty("location.city");
		location.latitude = Double.parseDouble(System.getProperty("location.lat", "0"));
		location.longitude = Double.parseDouble(System.getProperty("location.lng", "0"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
