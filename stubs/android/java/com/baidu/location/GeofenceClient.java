// Stand-in for Baidu's location SDK (a device and a location service), which no registry serves.
package com.baidu.location;

import android.content.Context;

/**
 * Stand-in for Baidu's location SDK, which no registry serves: the geofence client, which the app
 * makes and never asks anything of.
 */
public class GeofenceClient {
	public GeofenceClient(Context context) {
	}
}
