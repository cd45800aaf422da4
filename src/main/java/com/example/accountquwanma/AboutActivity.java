/*
 * Shows the about text fetched from the server in a single text view. onCreate sets the layout and
 * title bar, looks up the view in init, then calls showAbout, which opens a progress dialog and
 * sends one request whose URL ends with the stored login token. Every reply path posts its view
 * update and the dialog dismissal through mHandler, so they run on the thread that created the
 * activity.
 */
package com.example.accountquwanma;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.accountquwanma.defind.URLDefind;
import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.http.HttpUtil;
import com.example.accountquwanma.utils.TitleBarControl;
import com.example.accountquwanma.view.CustomProgressDialogs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends Activity implements View.OnClickListener {

	private TextView tv_about;
	/**
	 * Created along with the activity, so work posted here runs on the UI thread; both listeners
	 * go through it instead of touching views directly.
	 */
	private Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TitleBarControl.init(this, "关于我们", "", true, true, false);
		TitleBarControl.getBack().setOnClickListener(this);
		// init must run before showAbout, because the response callbacks write to tv_about.
		init();
		
		showAbout();
	}

	private void showAbout() {
		CustomProgressDialogs.startDialogs(AboutActivity.this, null);
		Map<String, String> map = new HashMap<String, String>();
		map.put("obj", "about.about");
		HttpUtil.start(URLDefind.ABOUT_US() + GloData.getLoginInfo().getToken(), map, new Response.Listener<String>() {

			@Override
			public void onResponse(final String dataStr) {
				try {
					JSONObject jsonObject = new JSONObject(dataStr);
					final String retcode = jsonObject.getString("retcode");
					// Any retcode other than "0" shows a retry-later message instead of the "list"
					// text; a reply that is not valid JSON leaves the view unchanged.
					if ("0".equals(retcode)) {
						final String text = jsonObject.getString("list");
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								tv_about.setText("\r" + "\r" + "\r" + "\r" + "\r" + "\r" + "\r" + "\r" + text);
							}
						});
					} else {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								tv_about.setText("\r" + "请稍后再试");
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Posted from finally, so the dialog closes on success, on a non-zero retcode
					// and on a parse failure alike.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							CustomProgressDialogs.stopDialogs();
						}
					});
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(AboutActivity.this, "网络异常", Toast.LENGTH_LONG).show();
						CustomProgressDialogs.stopDialogs();
					}
				});
			}
		});
	}

	private void init() {
		tv_about = (TextView) findViewById(R.id.tv_about);
	}

	@Override
	public void onClick(View v) {
		// Only the title-bar back view is given this listener, so any click here closes the
		// screen.
		finish();
	}

}
