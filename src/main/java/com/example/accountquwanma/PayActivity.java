/*
 * Reads the "money", "num" and "orderIds" extras once in onCreate, and keeps only orderIds for the
 * request. The pay button posts orderIds to the PAY URL with the logged-in token appended. Results
 * come back through mHandler on the main thread. A "0" retcode toasts and closes the screen, any
 * other retcode toasts the server's msg, and a network failure toasts a fixed text. In every case
 * the progress dialog started in pay() is stopped.
 */
package com.example.accountquwanma;

import android.app.Activity;
import android.content.Intent;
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

/**
 * Pays the orders given in the "orderIds" extra ("12,15"), showing the "money" total and the "num" count.
 */
public class PayActivity extends Activity implements View.OnClickListener {
	private String orderIds;
	/**
	 * Created along with the activity, so it is bound to the main thread's Looper, and the
	 * response callbacks post their UI work here.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		TitleBarControl.init(this, "支付订单", "", true, true, false);
		TitleBarControl.getBack().setOnClickListener(this);
		Intent intent = getIntent();
		orderIds = intent.getStringExtra("orderIds");
		TextView tv_money = (TextView) findViewById(R.id.tv_money);
		TextView tv_num = (TextView) findViewById(R.id.tv_num);
		tv_money.setText(intent.getStringExtra("money") + "元");
		tv_num.setText("共" + intent.getStringExtra("num") + "件商品");
		findViewById(R.id.btn_zfb).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_zfb:
			pay();
			break;
		default:
			break;
		}
	}

	private void pay() {
		CustomProgressDialogs.startDialogs(this, null);
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderIds", orderIds);
		// Needs a stored login: the token from GloData.getLoginInfo() is appended directly to the
		// URL that PAY() returns.
		HttpUtil.start(URLDefind.PAY() + GloData.getLoginInfo().getToken(), map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String dataStr) {
						try {
							JSONObject jsonObject = new JSONObject(dataStr);
							// retcode is compared as text, so only "0" counts as success. Any
							// other value goes to the msg branch.
							if (jsonObject.getString("retcode").equals("0")) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_LONG).show();
										finish();
									}
								});
							} else {
								// Read before posting and made final so the Runnable can capture
								// it. If the answer has no "msg", a JSONException skips the toast,
								// but the finally block still stops the dialog.
								final String msg = jsonObject.getString("msg");
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(PayActivity.this, msg, Toast.LENGTH_LONG).show();
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Posted after the branch's toast Runnable, so the Handler runs it
							// second. It still runs when parsing throws.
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
						// A single Runnable both reports the failure and stops the dialog.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(PayActivity.this, "网络异常", Toast.LENGTH_LONG).show();
								CustomProgressDialogs.stopDialogs();
							}
						});
					}
				});
	}
}
