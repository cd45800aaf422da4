package com.example.accountquwanma.utils;

import android.content.Context;

import com.example.accountquwanma.app.QuWanMaApp;

/**
 * Starts the app's location client; the fix arrives in QuWanMaApp.MyLocationListener.
 */
public class ToolNetwork {

	public static void InitLocation(Context context) {
		QuWanMaApp app = (QuWanMaApp) context.getApplicationContext();
		app.mLocationClient.start();
	}
}
