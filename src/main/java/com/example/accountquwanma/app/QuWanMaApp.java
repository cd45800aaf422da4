/*
 * Initializes app-wide services at process start and turns a Baidu location fix into a region
 * code. onCreate saves the application as a static context, sets up the thread pool, HTTP and
 * image helpers, and registers the location listener. A fix with an address goes through showCode,
 * whose server reply is stored in GloData and posted on EventBus. A fix with no address, or a null
 * location, posts a fixed fallback code and city instead.
 */
package com.example.accountquwanma.app;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.example.accountquwanma.defind.URLDefind;
import com.example.accountquwanma.entity.FragmentStatus;
import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.http.HttpUtil;
import com.example.accountquwanma.http.ScheduledThreadPool;
import com.example.accountquwanma.http.ToolImage;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QuWanMaApp extends Application {
	private static Context mContext;
	private Handler mHandler = new Handler();
	public LocationClient mLocationClient;
	public GeofenceClient mGeofenceClient;
	public MyLocationListener mMyLocationListener;
	public Vibrator mVibrator;
	public TextView mLocationResult, logMsg;
	public TextView trigger, exit;

	@Override
	public void onCreate() {
		// Assigned before anything else so gainContext is non-null from this point on.
		mContext = this;
		ScheduledThreadPool.getInstance();
		HttpUtil.init(mContext);
		ToolImage.initImageLoader(mContext);
		// 百度定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		// The listener is registered here but start is not called, so callbacks begin only once
		// something calls start on mLocationClient.
		mLocationClient.registerLocationListener(mMyLocationListener);
		mGeofenceClient = new GeofenceClient(getApplicationContext());
		mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		super.onCreate();
	}

	public static Context gainContext() {
		return mContext;
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				System.out.println("地址:=============" + location.getAddrStr());
				// A fix without an address counts as a failure, and the fallback is posted so
				// subscribers still get a code and city.
				if (location.getAddrStr() == null) {
					Toast.makeText(mContext, "定位失败,请检查您的网络", Toast.LENGTH_LONG).show();
					EventBus.getDefault().post(new FragmentStatus("code", "wtw3sjq6n92j", "上海"));
				} else {
					// 去掉城市名末尾的一个字符
					StringBuffer sb = new StringBuffer(location.getCity());
					// Drops the last character of the city name, so a 3-character name becomes 2
					// characters; the trimmed form is both stored and sent to showCode.
					sb = sb.deleteCharAt(sb.length() - 1);
					GloData.setLocationStr(sb.toString());
					showCode(location.getLatitude(), location.getLongitude(), sb.toString());
				}
				// Stops updates after the first non-null result, whether or not it had an address;
				// a null result leaves the client running.
				mLocationClient.stop();
			} else {
				EventBus.getDefault().post(new FragmentStatus("code", "wtw3sjq6n92j", "上海"));
			}

		}
	}

	private void showCode(double latitude, double longitude, final String city) {
		System.out.println(latitude + ":=======" + longitude);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("lat", latitude + "");
		params.put("lng", longitude + "");
		HttpUtil.start(URLDefind.GETMAPDETAIL, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String dataStr) {
				try {
					JSONObject jsonObject = new JSONObject(dataStr);
					// Only retcode 0 updates state; any other retcode is ignored with no event,
					// and a missing field raises JSONException, which is only printed.
					if (jsonObject.getString("retcode").equals("0")) {
						GloData.setCurrentCode(jsonObject.getString("code"));
						GloData.setDingweiCode(jsonObject.getString("code"));
						GloData.setSelectAdr(city);
						EventBus.getDefault().post(new FragmentStatus("code", jsonObject.getString("code"), city));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Posts the toast through mHandler, which was created on the thread that
				// constructed the application, so the toast is shown on that thread.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(gainContext(), "网络异常", Toast.LENGTH_LONG).show();
					}
				});
			}
		});

	}

}
