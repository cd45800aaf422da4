/*
 * Shows the logged-in user's collected goods in a grid. onCreate starts a JSON POST to the
 * collection URL with the login token appended, parses the "Goods" object of each entry into the
 * list, and hands the list to CollectionAdapter on the main thread. Tapping an item opens
 * ShopDeatilActivity with that item's id, name, store, rental and deposit, and the back button
 * finishes the activity.
 */
package com.example.accountquwanma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.accountquwanma.adapter.CollectionAdapter;
import com.example.accountquwanma.defind.URLDefind;
import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.entity.Goods;
import com.example.accountquwanma.http.HttpUtil;
import com.example.accountquwanma.utils.TitleBarControl;
import com.example.accountquwanma.view.CustomProgressDialogs;
import com.example.accountquwanma.view.MyGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionActivity extends Activity implements View.OnClickListener {
	private MyGridView gv_collection;
	private CollectionAdapter adapter;
	/**
	 * Filled inside the response callback and then handed to the adapter.
	 */
	private List<Goods> list = new ArrayList<Goods>();
	private Handler mHandler = new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		TitleBarControl.init(this, "我的收藏", "", true, true, false);
		TitleBarControl.getBack().setOnClickListener(this);
		gv_collection = (MyGridView) findViewById(R.id.gv_collection);
		adapter = new CollectionAdapter(this);
		gv_collection.setAdapter(adapter);
		// Loads asynchronously; the grid stays empty until the posted adapter update runs.
		showCollection();

		gv_collection.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the list given to the adapter by setList, so items exist
				// only after a successful load.
				Goods goods = (Goods) adapter.getItem(position);
				Intent intent = new Intent(MyCollectionActivity.this,
						ShopDeatilActivity.class);
				intent.putExtra("goodsId", goods.goodsId);
				intent.putExtra("name", goods.goodsName);
				intent.putExtra("storeId", goods.storeId);
				// The extra keys differ from the field names: rental is sent as "money" and
				// deposit as "yajin".
				intent.putExtra("money", goods.rental);
				intent.putExtra("yajin", goods.deposit);
				startActivity(intent);
			}
		});
	}

	private void showCollection() {
		CustomProgressDialogs.startDialogs(this, null);

		// Requires GloData.getLoginInfo() to be non-null, because the token is appended to the
		// URL; the request body is null.
		HttpUtil.addJsonPostRequest(URLDefind.MY_COLLECTION()
				+ GloData.getLoginInfo().getToken(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						try {

							if (jsonObject.getString("retcode").equals("0")) {
								// "collections" is a JSON object rather than an array, so its keys
								// are iterated and each value's "Goods" field is read as a string
								// and parsed by Gson.
								JSONObject collections = jsonObject
										.getJSONObject("collections");
								Iterator<String> iterator = collections.keys();

								Gson gson = new Gson();
								while (iterator.hasNext()) {
									String next = iterator.next();
									String goodsStr = collections
											.getJSONObject(next).getString(
													"Goods");

									TypeToken<Goods> token = new TypeToken<Goods>() {
									};
									Goods goods = gson.fromJson(goodsStr,
											token.getType());
									list.add(goods);
								}
								// The adapter is updated through the handler on the main thread; a
								// non-zero retcode skips this and leaves the grid empty.
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										adapter.setList(list);
										adapter.notifyDataSetChanged();
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(MyCollectionActivity.this, "网络异常",
											Toast.LENGTH_LONG).show();
								}
							});
						} finally {
							// Posted in finally, so the progress dialog is dismissed after both a
							// successful parse and a JSONException.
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
					public void onErrorResponse(VolleyError arg0) {
						// A transport failure shows the same "网络异常" toast as a parse failure and
						// also dismisses the dialog.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(MyCollectionActivity.this,
										"网络异常", Toast.LENGTH_LONG).show();
								CustomProgressDialogs.stopDialogs();
							}
						});

					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}

	}
}
