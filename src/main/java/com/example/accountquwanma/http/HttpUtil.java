/*
 * Keeps one static Volley queue. init must run before start or addJsonPostRequest, because both
 * add to mQueue. start sends a map as a form-encoded POST and hands the raw text answer to its
 * listener. addJsonPostRequest sends a JSONObject as the body and gets back a parsed JSONObject.
 * Volley delivers both listeners on the main thread.
 */
package com.example.accountquwanma.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import org.json.JSONObject;

/**
 * The app's one Volley queue: form posts answered as text and JSON posts answered as a JSONObject.
 */
public class HttpUtil {
	private static RequestQueue mQueue;

	public static void init(Context context) {
		mQueue = Volley.newRequestQueue(context);
	}

	public static void start(String url, final Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// Volley calls getParams when it encodes the body. It returns the caller's map itself, so
		// the map is read at send time, not when the request is queued.
		mQueue.add(new StringRequest(Request.Method.POST, url, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		});
	}

	public static void addJsonPostRequest(String url, JSONObject body,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		mQueue.add(new JsonObjectRequest(Request.Method.POST, url, body, listener, errorListener));
	}
}
