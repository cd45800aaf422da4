/*
 * Confirms an order for one cart entry and hands off to payment. init reads the "cartId" extra
 * into carIds, and the submit button calls submitOrder. submitOrder shows a progress dialog and
 * posts the cart list with a fixed shipping value to the order endpoint, with the login token at
 * the end of the URL. A "0" retcode opens PayActivity with the returned order ids and total and
 * closes this screen; any other retcode toasts the server's message. Every outcome, failures
 * included, dismisses the dialog through mHandler.
 */
package com.example.accountquwanma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.example.accountquwanma.defind.URLDefind;
import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.entity.SubmitOrder;
import com.example.accountquwanma.utils.TitleBarControl;
import com.example.accountquwanma.view.CustomProgressDialogs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityShopActivity extends Activity implements View.OnClickListener {

	private Button btn_submit;
	/**
	 * Holds exactly one id, added once in init; if the intent lacks "cartId", that entry is null.
	 * The request sends it under "cartId" as a list parameter.
	 */
	private List<String> carIds = new ArrayList<String>();
	private String cartId;
	private Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_shop);
		TitleBarControl.init(this, "确认订单", "", true, true, false);
		TitleBarControl.getBack().setOnClickListener(this);
		init();
	}
	private void init() {
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		cartId = getIntent().getStringExtra("cartId");
		carIds.add(cartId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_submit:
			submitOrder();
			break;

		case R.id.back:
			finish();
			break;
		}
	}

	private void submitOrder() {
		CustomProgressDialogs.startDialogs(ActivityShopActivity.this, null);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams map = new RequestParams();
		map.put("cartId", carIds);
		map.put("shipping", "2");
		client.post(URLDefind.SUBMIT_ORDER() + GloData.getLoginInfo().getToken(), map, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.out.println(response + "=========");
				try {
					
					if (response.getString("retcode").equals("0")) {
						Gson gson =new Gson();
						String ordList = response.getString("ordList");
						
						TypeToken<List<SubmitOrder>> type = new TypeToken<List<SubmitOrder>>(){};
						List<SubmitOrder> list = gson.fromJson(ordList, type.getType());
						
						
						// Payment receives "orderIds" and "money" straight from the reply's
						// "orderIds" and "total" strings, plus a fixed "num" of "1". finish() then
						// removes this screen, so going back from payment does not return here.
						Intent intent = new Intent(ActivityShopActivity.this,PayActivity.class);
						String orderIds = response.getString("orderIds");
						String total = response.getString("total");
						intent.putExtra("orderIds", orderIds);
						intent.putExtra("money", total);
						intent.putExtra("num", "1");
						startActivity(intent);
						finish();
					}else{
						final String msg = response.getString("msg");
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(ActivityShopActivity.this, msg, Toast.LENGTH_LONG).show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Runs after both branches and after a JSONException, so the dialog is
					// dismissed for every reply that reaches onSuccess.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							CustomProgressDialogs.stopDialogs();
						}
					});
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Transport and HTTP errors show the user no message; only the dialog is dismissed
				// and the body is printed.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						CustomProgressDialogs.stopDialogs();
					}
				});
				System.out.println(responseString + "========");
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// No body, or a JSON one, comes here instead; the dialog closes all the same.
				onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
			}

		});
	}
}
