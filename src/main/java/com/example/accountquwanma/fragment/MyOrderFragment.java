/*
 * Lists the user's orders for one status tab, loading them each time the lazy fragment starts. The
 * "position" argument picks a status string, and it is appended to the order URL with the login
 * token. A successful reply holds ordList; its orders are parsed into OrderList and each order's
 * OrderGoods entries are parsed into OrderDetail and attached to the order with the same orderId.
 * The result fills the adapter, or the no-data panel is shown instead. The progress dialog opens
 * before the request and closes on every reply or error.
 */
package com.example.accountquwanma.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.accountquwanma.OrderDetailActivity;
import com.example.accountquwanma.R;
import com.example.accountquwanma.adapter.OrderAdapter;
import com.example.accountquwanma.defind.URLDefind;
import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.entity.OrderDetail;
import com.example.accountquwanma.entity.OrderList;
import com.example.accountquwanma.http.HttpUtil;
import com.example.accountquwanma.view.CustomProgressDialogs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shizhefei.fragment.LazyFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**(我的订单fragment)
 * 
 */
public class MyOrderFragment extends LazyFragment {
	
	private Handler mHandler=new Handler();
	private ListView lv_daichu;
	private LinearLayout ll_nodata;
	private OrderAdapter adapter;
	/**
	 * Shared across reloads: it is cleared before each request and refilled in the response
	 * callback, and the same instance is passed to the adapter.
	 */
	private List<OrderList> list =new ArrayList<OrderList>();
	
	private int position;
	
	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.fragment_tabmain_item);
		
		init();
		
	}
	
	private void init() {
		lv_daichu=(ListView) findViewById(R.id.lv_daichu);
		
		ll_nodata=(LinearLayout) findViewById(R.id.ll_nodata);
		
		adapter = new OrderAdapter(getActivity());
		lv_daichu.setAdapter(adapter);
		
		lv_daichu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// putExtra accepts the order as an object, so OrderList is Serializable or
				// Parcelable.
				OrderList order = (OrderList) adapter.getItem(position);
				Intent intent=new Intent(getActivity(),OrderDetailActivity.class);
				intent.putExtra("orderList", order);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onFragmentStartLazy() {
		position=getArguments().getInt("position");
		// Tab to status: 0 sends "1", 1 "pay", 2 "4", 3 "sucess", 4 "all"; any other position
		// sends no request and keeps the current list.
		switch (position) {
		case 0:
			showOrder("1");
			break;
		//已付款
		case 1:
			showOrder("pay");
			break;
		case 2:
			showOrder("4");
			break;
		//已完成
		case 3:
			showOrder("sucess");
			break;
		//全部
		case 4:
			showOrder("all");
			break;

		default:
			break;
		}
		super.onFragmentStartLazy();
	}
	
	private void showOrder (String status) {
		// Cleared before the request, so the earlier rows are dropped even if the request later
		// fails.
		list.clear();
		CustomProgressDialogs.startDialogs(getActivity(), null);
		HttpUtil.addJsonPostRequest(URLDefind.ORDER()+GloData.getLoginInfo().getToken()+"&status="+status, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				System.out.println(response+"============");
				try {
					String result = response.getString("retcode");
					if (result.equals("0")) {
						String data =response.getString("ordList");
						// Length is the emptiness test: a value of 3 characters or fewer, such as
						// "[]", shows the no-data panel.
						if (data.length()>3) {
							Gson gson =new Gson();
							TypeToken<List<OrderList>> tokens =new TypeToken<List<OrderList>>(){};
							List<OrderList> data2 =gson.fromJson(data ,tokens.getType());
							list.addAll(data2);
							
							System.out.println(data);
						
							// Parsed a second time as raw JSON because OrderGoods is an object
							// keyed by arbitrary names, read through keys() rather than mapped by
							// Gson.
							JSONArray jsonarray =new JSONArray(data);
							
							for (int j = 0; j < jsonarray.length(); j++) {
							
							String jsonObject =jsonarray.getString(j);
							JSONObject json =new JSONObject(jsonObject);
							
							JSONObject orderGoods =json.getJSONObject("OrderGoods");
							
							Iterator<String> keys = orderGoods.keys();
							Gson gson2 =new Gson();
							while (keys.hasNext()) {
								String key =keys.next();
								String dataGoods =orderGoods.getString(key);
								OrderDetail orderDetail =gson2.fromJson(dataGoods ,new TypeToken<OrderDetail>(){}.getType());
								
								// Each detail is compared with every order in the list: one whose
								// orderId matches no order is dropped, and one that matches
								// several orders is added to each.
								for (int i = 0; i < list.size(); i++) {
									if (orderDetail.orderId.equals(list.get(i).orderId) ) {
										list.get(i).getOrderDetails().add(orderDetail);
									}
								}
							}
						}
							// The adapter and views are touched only inside the posted runnable,
							// after all details have been attached.
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									lv_daichu.setVisibility(View.VISIBLE);
									ll_nodata.setVisibility(View.GONE);
									adapter.setList(list);
									adapter.notifyDataSetChanged();
								}
							});
						}else {
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									ll_nodata.setVisibility(View.VISIBLE);
									lv_daichu.setVisibility(View.GONE);
									
								}
							});
							
						}
						
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply still refreshes the adapter, so the cleared list is
					// redrawn as empty.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
							if (getActivity() != null) {
								Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
							}
						}
					});
				}finally {
					// Runs after every parsed or failed response, so the dialog opened by
					// showOrder is always closed.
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
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG)
							.show();
						}
						CustomProgressDialogs.stopDialogs();
					}
				});
			}
		});
	}

	
	
	
	@Override
	protected void onDestroyViewLazy() {
	
		super.onDestroyViewLazy();
	}

}
