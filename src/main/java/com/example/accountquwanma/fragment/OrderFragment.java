/*
 * Shows the signed-in user's rental cart as an expandable list of stores and their items, and lets
 * the user select, edit, delete and check out items. onResume fetches the cart through
 * showOrderCar, which rebuilds the shared titles list and hands it to MyExpListAdapter through
 * initData. Every later change mutates titles or its CarInfo objects in place, then calls
 * notifyDataSetChanged and setMoney. Date edits from the wheel picker built by getDataPick, and
 * quantity edits, stay local until editCar posts them. Removals go through deleteCar, and both
 * server replies are applied on mHandler. The bottom button's own label decides between checkout,
 * which passes the checked items to SubmitOrderActivity through GloData, and deleting the checked
 * items.
 */
package com.example.accountquwanma.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.accountquwanma.R;
import com.example.accountquwanma.ShopDeatilActivity;
import com.example.accountquwanma.SubmitOrderActivity;
import com.example.accountquwanma.defind.URLDefind;
import com.example.accountquwanma.entity.CarInfo;
import com.example.accountquwanma.entity.CarName;
import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.http.HttpUtil;
import com.example.accountquwanma.http.ToolImage;
import com.example.accountquwanma.utils.DataUtil;
import com.example.accountquwanma.utils.TitleBarControl;
import com.example.accountquwanma.utils.Utility;
import com.example.accountquwanma.view.CustomProgressDialogs;
import com.example.accountquwanma.view.MyDialog;
import com.example.accountquwanma.view.NumericWheelAdapter;
import com.example.accountquwanma.view.OnWheelScrollListener;
import com.example.accountquwanma.view.WheelView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the title bar's right button, which init registers with this
 * fragment.
 */
public class OrderFragment extends Fragment implements OnClickListener{

	private OrderInfoAdapter adapter;
	private MyExpListAdapter adapter3;
	private ExpandableListView  lv_order;
	private CheckBox cb_quanxuan;
	private Button tv_jiesuan;
	private TextView tv_money;
	/**
	 * Popup now showing a date picker. The picker's confirm and cancel buttons dismiss it through
	 * this field, and its dismiss listener sets the field back to null.
	 */
	PopupWindow menuWindow;
	private LinearLayout ll_money;
	private LinearLayout ll_nodata;
	/**
	 * Store groups of the cart, each a CarName holding its CarInfo items. The same list object is
	 * given to MyExpListAdapter, so changes made here appear after notifyDataSetChanged without
	 * building a new adapter.
	 */
	private List<CarName> titles = new ArrayList<CarName>();
	private List<CarName> newCar = new ArrayList<CarName>();
	/**
	 * Wheels of the most recently built date picker. scrollListener and the picker's confirm
	 * button read these fields, so building a new picker changes what they refer to.
	 */
	private WheelView year;
	private WheelView month;
	private WheelView day;
	 /**
	  * UI changes from network callbacks, and several from view binding, are queued here, so they
	  * run only after the code now running returns.
	  */
	 private Handler mHandler = new Handler();
	 private String token = "";
	 private String title = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root layout parameters of the layout are not
		// resolved against the container.
		return inflater.inflate(R.layout.fragment_order, null);
	}

	@Override
	public void onResume() {
		
		// While logged in, the cart is fetched again on every resume; when logged out, only the
		// empty view is shown and no request is made.
		if (GloData.getLoginInfo() != null) {
			lv_order.setVisibility(View.VISIBLE);
			ll_nodata.setVisibility(View.GONE);
			token = GloData.getLoginInfo().getToken();
			showOrderCar(token);
		}else {
			lv_order.setVisibility(View.GONE);
			ll_nodata.setVisibility(View.VISIBLE);
		}
		
		// Clearing the total and the select-all box matches the fetched data, because showOrderCar
		// marks every item it parses as unchecked.
		tv_money.setText("¥0");
		cb_quanxuan.setChecked(false);
		
		super.onResume();
	}

	@Override
	public void onStart() {
		// init runs here, before onResume, because onResume and every callback use the views it
		// looks up. It runs again on each start, rebinding the same views and listeners.
		init();
		
		super.onStart();
	}
	
    private void initData(List<CarName> list) {
    	System.out.println(list.size()+"=================");
    	// Each fetch builds a new adapter over the titles list itself, not over a copy.
    	adapter3 = new MyExpListAdapter(getActivity(), list);
    	lv_order.setAdapter(adapter3);
    	// The count is read before any group is expanded, so it covers the groups and not their
    	// children. Each group is then opened, so every item row shows without a tap.
    	int groupCount = lv_order.getCount();
        for (int i=0; i<groupCount; i++) {
            lv_order.expandGroup(i);  
        }  
	}
    
    public void showDialog(String msg,int status,final CarInfo carInfo,final CarName carName){
    	// The left button deletes the item through deleteCar and then closes the dialog. The right
    	// button only closes it.
    	MyDialog dialog = new MyDialog(getActivity(), R.style.MyDialog, msg,"确定","取消","",false, new MyDialog.DialogClickListener() {
			
			@Override
			public void onRightBtnClick(Dialog dialog) {
				dialog.cancel();
			}
			
			@Override
			public void onLeftBtnClick(Dialog dialog, EditText et_orderNo) {
				deleteCar(carInfo,carName);
				dialog.cancel();
			}
		});
		dialog.show();
    }

	/**
	 * The item is removed locally only after the server answers with retcode "0". A network error
	 * says so and shows the total of the lines that stay.
	 */
	private void deleteCar(final CarInfo carInfo,final CarName carName) {
		// The only form field is the item's cartId. The login token is read from GloData at call
		// time and appended to the endpoint URL.
		Map<String, String> map = new HashMap<String, String>();
		map.put("cartId", carInfo.getCartId()); 
		HttpUtil.start(URLDefind.DELETE_CAR()+GloData.getLoginInfo().getToken(), map, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(String data) {
						try {
							JSONObject  json= new JSONObject(data);
							String retcode = json.getString("retcode");
							// Any other retcode leaves the cart unchanged and shows no message.
							if (retcode.equals("0")) {
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										// Removing the last item of a store also drops the store's
										// group. An empty cart then switches to the no-data view.
										carName.getList().remove(carInfo);
				    					if(carName.getList().size()<=0){
				    						titles.remove(carName);
				    					}
				    					if (titles.size() <= 0) {
											lv_order.setVisibility(View.GONE);
											ll_nodata.setVisibility(View.VISIBLE);
										}else {
											ll_nodata.setVisibility(View.GONE);
											lv_order.setVisibility(View.VISIBLE);
										}
				    					adapter3.notifyDataSetChanged();
				    					// The total is recomputed from whichever items are still
				    					// checked.
				    					setMoney();
									}
								});
					   			
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				 		
			   }
		    }, 
			new Response.ErrorListener() {
	
				@Override
				public void onErrorResponse(VolleyError arg0) {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if (getActivity() != null) {
								Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
							}
							setMoney();
						}
					});
				}
	
	});
		
	}
	
	private void showOrderCar(String token){

		    // The progress dialog opened here is closed in the finally block on a reply, or in the
		    // error listener.
		    CustomProgressDialogs.startDialogs(getActivity(),null);
			// The request is a JSON POST with no body; the token travels in the URL.
			HttpUtil.addJsonPostRequest(URLDefind.SHOP_CAR()+token,
					null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject all) {
							
							try {
								Gson gson = new Gson();
								
								String retcode = all.getString("retcode");
								if (retcode.equals("0")) {
									// The group list is rebuilt from scratch on each successful
									// reply, so groups from the previous fetch are discarded
									// before parsing.
									titles.clear();
									String cartList = all.getString("cartList");
									   // A cartList whose text is three characters or fewer is
									   // treated as an empty cart and goes to the else branch.
									   if (cartList.length()>3) {
										JSONObject carltJson = all.getJSONObject("cartList");
										Iterator<String> keys = carltJson.keys();
										while(keys.hasNext())  
						                {  
						                    // 键的格式为 "店铺ID|店铺名"
						                    String key = keys.next();
						                    // The split uses the last bar. For a key "12|Shop A"
						                    // this gives storeId "12" and title "Shop A", and for
						                    // "1|a|b" it gives storeId "1|a" and title "b".
						                    title = key.substring(key.lastIndexOf("|") + 1, key.length());
						                    String storeId = key.substring(0, key.lastIndexOf("|"));
						                    titles.add(new CarName(title,storeId));
						                    JSONObject itemjson = carltJson.getJSONObject(key);
						                    Iterator<String> itemkeys = itemjson.keys();
						                    while(itemkeys.hasNext()){
						                    	String goodKey = itemkeys.next();
						                    	 String goodInfo = itemjson.getString(goodKey);
							                     // Each value under a store key is one cart item,
							                     // parsed by Gson into a CarInfo.
							                     CarInfo carInfo = gson.fromJson(goodInfo,new TypeToken<CarInfo>() {}.getType());
							                     List<CarInfo> carInfos = new ArrayList<CarInfo>();
							                     // The item is matched by its own storeId against
							                     // every group built so far, and is appended to each
							                     // group with that storeId. The list being added
							                     // always holds just this one item.
							                     for (int i = 0; i < titles.size(); i++) {
							                    	 CarName carName = titles.get(i);
							                    	 // Every group seen so far is reset to unchecked on
							                    	 // each item, so after parsing no group and no item
							                    	 // is checked.
							                    	 carName.setChecked(false);
													if (carName.storeId.equals(carInfo.getStoreId())) {
													 carInfo.setChecked(false);
													 carInfos.add(carInfo);
													 carName.getList().addAll(carInfos);
													}
												}
						                    }
						                    
						                    
										}
										// The list is shown only after all keys are parsed,
										// through initData on mHandler.
										mHandler.post(new Runnable() {
											
											@Override
											public void run() {
												initData(titles);
											}
										});
									}else {
										mHandler.post(new Runnable() {
										
										@Override
										public void run() {
											// titles was cleared above and nothing was added in
											// this branch, so this always shows the no-data view.
											if (titles.size() <= 0) {
												ll_nodata.setVisibility(View.VISIBLE);
												lv_order.setVisibility(View.GONE);
											}else {
												ll_nodata.setVisibility(View.GONE);
												lv_order.setVisibility(View.VISIBLE);
											}
										}
									});
				
									}
									   
								}else {
									// A nonzero retcode clears the stored login and shows the
									// server's msg text. The next onResume then takes the
									// logged-out branch.
									String msg = all.getString("msg");
									mHandler.post(new Runnable() {
										
										@Override
										public void run() {
											GloData.setLoginInfo(null);
											Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
										}
									});
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}finally{
								// The finally block runs on success, on an error retcode and on a
								// JSONException, so the dialog closes in each of these cases.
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
							// On a network failure the dialog closes, and the toast appears only
							// while the fragment is attached to an activity.
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									CustomProgressDialogs.stopDialogs();
									if (getActivity() != null) {
										Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
									}
								}
							});
							
						}
					});
	}
	
	private void setAdapet() {
		adapter = new OrderInfoAdapter(titles);
		lv_order.setAdapter(adapter);
	}
    
	/**
	 * Flat adapter with one row per store. Each row holds a nested ListView of that store's items,
	 * built with OrderDetailInfoAdapter.
	 */
	class OrderInfoAdapter extends BaseAdapter{

		private LayoutInflater inflater = getActivity().getLayoutInflater();
		private List<CarName> list = new ArrayList<CarName>();
		/**
		 * Group check state keyed by row position; all entries start false when the adapter is
		 * constructed.
		 */
		public HashMap<Integer, Boolean> isSelected;

		public OrderInfoAdapter(List<CarName> list) {
			this.list = list;
			if (isSelected == null) {
				isSelected = new HashMap<Integer, Boolean>();
				for (int i = 0; i < list.size(); i++) {
					isSelected.put(i, false);
				}
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so convertView is never reused here.
			View view = inflater.inflate(R.layout.item_order, null);
			ListView listView = (ListView) view.findViewById(R.id.lv_orderDetail);
			CheckBox cb_repeat = (CheckBox) view.findViewById(R.id.cb_item);
			TextView tv_addr = (TextView) view.findViewById(R.id.tv_addr);
			ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img);
			final Button btn_edit = (Button) view.findViewById(R.id.btn_edit);
			final CarName items = list.get(position);
			if (!items.isEdit()) {
				btn_edit.setText("编辑");
			}else {
				btn_edit.setText("完成");
				setMoney();
			}
			// The checkbox shows the state stored under this position, and its tag carries the
			// position to the click handler.
			cb_repeat.setChecked(isSelected.get(position));
			cb_repeat.setTag(position);
			cb_repeat.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Integer tag = (Integer) v.getTag();
					// 在点击后将点击的position的选中状态保存在isSelected中
					if (isSelected.get(tag)) {
						items.setChecked(false);
						isSelected.put(tag, false);
					} else {
						items.setChecked(true);
						isSelected.put(tag, true);
					}
					notifyDataSetChanged();
				}
			});
			tv_addr.setText(items.name);
			final OrderDetailInfoAdapter adapter2 = new OrderDetailInfoAdapter(items,items.getList(), null);
			listView.setAdapter(adapter2);
			Utility.setListViewHeightBasedOnChildren(listView);
			btn_edit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The first tap switches the store to edit mode. A tap in edit mode sends one
					// editCar request per item, and edit mode ends as each reply succeeds.
					if (!items.isEdit()) {
						items.setEdit(true);
						btn_edit.setText("完成");
						adapter2.notifyDataSetChanged();
					}else{
						for (int i = 0; i < items.getList().size(); i++) {
							CarInfo carInfo = items.getList().get(i);
							editCar(carInfo,items);
							System.out.println(carInfo.toString());
						}
					}
				}
			});
			// The group's flag is copied to every item, so checking a store row checks all of its
			// items on the next bind.
			if (items.isChecked()) {
				for (CarInfo carInfo : items.getList()) {
					carInfo.setChecked(true);
				}
				adapter2.notifyDataSetChanged();
			}else {
				for (CarInfo carInfo : items.getList()) {
					carInfo.setChecked(false);
				}
				adapter2.notifyDataSetChanged();
			}
			return view;
		}
	}
	
	/**
	 * Item rows for one store in OrderInfoAdapter's nested list. Quantity and date edits are
	 * written straight onto the CarInfo objects.
	 */
	class OrderDetailInfoAdapter extends BaseAdapter{

		private LayoutInflater inflater = getActivity().getLayoutInflater();
		private List<CarInfo> list = new ArrayList<CarInfo>();
		private CarName carName;
		public HashMap<String, Boolean> isSelected;
		public OrderDetailInfoAdapter(CarName carName,List<CarInfo> list,HashMap<String, Boolean> isSelected) {
			this.carName = carName;
			this.list = list;
			// When the caller passes null, a map keyed by cartId is built, with every item
			// starting unselected.
			if (isSelected == null) {
				isSelected = new HashMap<String, Boolean>();
				for (int i = 0; i < list.size(); i++) {
					isSelected.put(list.get(i).getCartId(), false);
				}
				this.isSelected = isSelected;
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Only the checkbox is cached in the holder; the other views are looked up again on
			// every bind.
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_shop_detail, null);
				holder = new ViewHolder();
				holder.cb_detailrepeat = (CheckBox) convertView.findViewById(R.id.cb_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageView iv_photo = (ImageView) convertView.findViewById(R.id.iv_detail_img);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_detail_name);
			TextView tv_startTime = (TextView) convertView.findViewById(R.id.tv_detail_starttime);
			TextView tv_endTime = (TextView) convertView.findViewById(R.id.tv_detail_endtime);
			TextView tv_addtimeNum = (TextView) convertView.findViewById(R.id.tv_detail_addtime);
			TextView tv_edit_endTime = (TextView) convertView.findViewById(R.id.tv_edit_endTime);
			TextView tv_edit_starTime = (TextView) convertView.findViewById(R.id.tv_edit_starTime);
			TextView tv_rent = (TextView) convertView.findViewById(R.id.tv_detail_rent);
			TextView tv_cash = (TextView) convertView.findViewById(R.id.tv_detail_cash);
			TextView tv_detail_num = (TextView) convertView.findViewById(R.id.tv_detail_num);
			LinearLayout ll_edit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
			LinearLayout ll_info = (LinearLayout) convertView.findViewById(R.id.ll_info);
			LinearLayout ll_startTime = (LinearLayout) convertView.findViewById(R.id.ll_startTime);
			LinearLayout ll_endTime = (LinearLayout) convertView.findViewById(R.id.ll_endTime);
			TextView tv_edit_num = (TextView) convertView.findViewById(R.id.tv_edit_num);
			RelativeLayout rl_jian = (RelativeLayout) convertView.findViewById(R.id.rl_jian);
			RelativeLayout rl_add = (RelativeLayout) convertView.findViewById(R.id.rl_add);
			final CarInfo item = list.get(position);
			tv_edit_num.setText(item.getNum());
			// The store's edit flag picks which panel is visible: the edit panel with controls, or
			// the read-only panel.
			if (carName.isEdit()) {
				ll_edit.setVisibility(View.VISIBLE);
				ll_info.setVisibility(View.GONE);
			} else {
				ll_edit.setVisibility(View.GONE);
				ll_info.setVisibility(View.VISIBLE);
			}
			ToolImage.getImageLoader().displayImage("http://shop.example/" + item.getGoods().thumb,iv_photo, options);
			tv_name.setText(item.getGoods().goodsName + "");
			System.out.println(item.isChecked()+"============"+isSelected.get(item.getCartId()));
			holder.cb_detailrepeat.setChecked(item.isChecked());
			final int pos = position;
			// The click only flips the item's flag; no total is recomputed here.
			holder.cb_detailrepeat.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (item.isChecked()) {
						list.get(pos).setChecked(false);
					} else {
						list.get(pos).setChecked(true);
					}
				}
			});
			// A date that contains "-" is already in yyyy-MM-dd form and is shown as is. Otherwise
			// it is a timestamp, converted through DataUtil.stringToDate3.
			if (item.getStartDate().contains("-")) {
				tv_startTime.setText(item.getStartDate());
				tv_endTime.setText(item.getEndDate());
				tv_edit_endTime.setText(item.getEndDate());
				tv_edit_starTime.setText(item.getStartDate());
			} else {
				tv_startTime.setText(DataUtil.stringToDate3(item.getStartDate()));
				tv_endTime.setText(DataUtil.stringToDate3(item.getEndDate()));
				tv_edit_endTime.setText(DataUtil.stringToDate3(item.getEndDate()));
				tv_edit_starTime.setText(DataUtil.stringToDate3(item.getStartDate()));
			}
			tv_detail_num.setText("X" + item.getNum());
			tv_addtimeNum.setText(item.getDays());
			tv_rent.setText(item.getGoods().rental);
			tv_cash.setText(item.getGoods().deposit);
			
			ll_startTime.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPopwindow(getDataPick(tv_edit_starTime,item,0));
				}
			});
			
			ll_endTime.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPopwindow(getDataPick(tv_edit_endTime,item,1));
				}
			});
			rl_add.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The new quantity comes from the label text, not from the item, and minus
					// stops at 1. Both are stored on the item and reach the server only through
					// editCar.
					int num = Integer.parseInt(tv_edit_num.getText().toString());
					if (num >= 1) {
						num++;
						tv_edit_num.setText(num + "");
						item.setNum(num + "");
					}
				}
			});
			rl_jian.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
		        	int num = Integer.parseInt(tv_edit_num.getText().toString());
		        	if (num > 1) {
		        		num--;
						tv_edit_num.setText(num + "");
						item.setNum(num + "");
					}
				}
			});
			
			return convertView;
		}

	}

	private void editCar(final CarInfo carInfo,final CarName carName) {
		
		 // A dialog is opened only when none exists, so a loop of editCar calls shares one dialog.
		 // The first reply that reaches stopDialogs closes it for all the calls.
		 if (CustomProgressDialogs.customProgressDialogs == null) {
			CustomProgressDialogs.startDialogs(getActivity(),null);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("cartId", carInfo.getCartId()); 
		long startDatelo = 0l;
		String strDate = "";
		long endDatelo = 0l;
		String edDate = "";
		// 日期可能是秒级时间戳，也可能是 yyyy-MM-dd 格式
		if (!carInfo.getStartDate().contains("-")) {
			 // A timestamp start date is used as the number of seconds directly, and its text form
			 // comes from stringToDate3. A dashed date is converted to seconds through
			 // DataUtil.getTime and sent as typed.
			 startDatelo = Long.parseLong(carInfo.getStartDate());
			 strDate = DataUtil.stringToDate3(carInfo.getStartDate());
		}else {
			 startDatelo = Long.parseLong(DataUtil.getTime(carInfo.getStartDate()));
			 strDate = carInfo.getStartDate();
		}
		
		if (!carInfo.getEndDate().contains("-")) {
			 endDatelo = Long.parseLong(carInfo.getEndDate());
			 edDate = DataUtil.stringToDate3(carInfo.getEndDate());
		}else {
			 endDatelo = Long.parseLong(DataUtil.getTime(carInfo.getEndDate()));
			 edDate = carInfo.getEndDate();
		}
       
		// The days are whole days, truncated: ends 172800 seconds after the start give 2, and
		// 190000 seconds also give 2. The value is applied to the item only after the server
		// accepts the edit.
		final int day = (int) ((endDatelo - startDatelo) / (3600 * 24));
		System.out.println(strDate+"========="+edDate);
		// The server always receives both dates in text form, along with the item's current
		// quantity.
		map.put("startDate",strDate);
		map.put("endDate",edDate);
		map.put("num",carInfo.getNum());
		HttpUtil.start(URLDefind.EDIT_CAR()+GloData.getLoginInfo().getToken(), map, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(String dataStr) {
						try {
							JSONObject json = new JSONObject(dataStr);
							String retcode = json.getString("retcode");
							if (retcode.equals("0")) {
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										// A successful reply ends edit mode for the whole store
										// and stores the new day count, so the rent and the total
										// use it.
										carName.setEdit(false);
										carInfo.setDays(day+"");
										adapter3.notifyDataSetChanged();
				    					setMoney();
									}
								});
								
							}else {
							   // A rejected edit shows the server's msg, and the item keeps its
							   // local dates and quantity.
							   String msg = json.getString("msg");
							   mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
								}
							   });
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}finally{
							// The finally block closes the progress dialog after every reply,
							// whether it was accepted, rejected or unparsable.
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									CustomProgressDialogs.stopDialogs();
								}
							});	
						}
					}
				}, 
				new Response.ErrorListener() {
	
					@Override
					public void onErrorResponse(VolleyError arg0) {
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if (getActivity() != null) {
									Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
								}
								CustomProgressDialogs.stopDialogs();
							}
						});
					}
	
			});
		
	}
    /**
	 * 显示日期选择弹窗
	 * 
	 * @param view
	 */
	private void showPopwindow(View view) {

		// The popup spans the full width and wraps the picker's height.
		menuWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// 使其聚集 
		menuWindow.setFocusable(true);
		// 设置允许在外点击消失
		menuWindow.setBackgroundDrawable(new BitmapDrawable());

		// 显示的位置为:屏幕的宽度的一半-弹出窗口的宽度的一半
		menuWindow.showAtLocation(view, Gravity.CENTER_HORIZONTAL, 0, 0);

		menuWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Clearing the field on dismiss lets the next showPopwindow start from a fresh
				// PopupWindow.
				menuWindow = null;
			}
		});
	}
	 
	/**
	 * Builds a year/month/day wheel picker that starts at today. Its confirm button writes the
	 * chosen date to tv_time and to the item's start date when position is 0, or to its end date
	 * otherwise.
	 */
	private View getDataPick(final TextView tv_time,final CarInfo item,final int position) {
	        Calendar c = Calendar.getInstance();
	        int curYear = c.get(Calendar.YEAR);
	        int curMonth = c.get(Calendar.MONTH) + 1;//通过Calendar算出的月数要+1
	        int curDate = c.get(Calendar.DATE);
	        LayoutInflater inflater=getActivity().getLayoutInflater();
			 View view=inflater.inflate(R.layout.datapick, null);
	            year = (WheelView) view.findViewById(R.id.year);
	            // The year wheel runs from 1950 to ten years past the current year.
	            NumericWheelAdapter numericWheelAdapter1=new NumericWheelAdapter(1950, curYear + 10);
	            year.setAdapter(numericWheelAdapter1);
	            year.setLabel("年");
	            // The wheels are cyclic, so scrolling past the last value wraps to the first.
	            year.setCyclic(true);
	            year.addScrollingListener(scrollListener);

	            month = (WheelView) view.findViewById(R.id.month);
	            NumericWheelAdapter numericWheelAdapter2=new NumericWheelAdapter(1, 12);
	            month.setAdapter(numericWheelAdapter2);
	            month.setLabel("月");
	            month.setCyclic(true);
	            month.addScrollingListener(scrollListener);

	            day = (WheelView) view.findViewById(R.id.day);
	            // The day wheel starts with as many days as the current month has, from getDay.
	            initDay(curYear,curMonth);
	            day.setLabel("日");
	            day.setCyclic(true);

	            // The year wheel index is the year minus 1950, matching the adapter that starts at 1950.
	            // Month and day indexes are zero-based.
	            year.setCurrentItem(curYear - 1950);
	            month.setCurrentItem(curMonth - 1);
	            day.setCurrentItem(curDate - 1);
	            
	           Button bt = (Button) view.findViewById(R.id.set);
	          OnClickListener onClickListener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
		 						"yyyy-MM-dd");
						 // Wheel indexes are zero-based and padded to two digits: month index 2
						 // becomes "03" and day index 8 becomes "09", giving a yyyy-MM-dd string.
						 String monthStr = (month.getCurrentItem()+1)+"";
						 String dayStr = (day.getCurrentItem()+1)+"";
						if((month.getCurrentItem()+1)<10){
							 monthStr = "0"+(month.getCurrentItem()+1);
						}
						if((day.getCurrentItem()+1)<10){
							dayStr = "0"+(day.getCurrentItem()+1);
						}
						final String str = (year.getCurrentItem()+1950)+"-"+monthStr +"-"+dayStr;
						 try {
							// DataUtil.getTime turns the picked date into seconds, so it is
							// multiplied by 1000 before being compared with the millisecond clock.
							final String time = DataUtil.getTime(str);
							long timeLo = Long.parseLong(time);
							long currentTime = System.currentTimeMillis();
							System.out.println(timeLo +":"+currentTime);
							String strDate = str;
							// time 为秒级时间戳，早于当前时间则改用今天
							if(timeLo*1000<currentTime){
								// Any date before now, which includes today picked at midnight, is
								// replaced by today's date from stringToDate4.
								strDate = DataUtil.stringToDate4(currentTime+"");
							}
							
							tv_time.setText(strDate);
							Date date = simpleDateFormat.parse(strDate);
							long datetime = date.getTime();
							// The item is updated in dashed form, which the bind code and editCar
							// recognise by the "-" they check for.
							if (position == 0) {
								item.setStartDate(strDate+"");
							}else {
								item.setEndDate(strDate+"");
							}
							
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// The popup closes after a confirm even when parsing failed, because the
						// dismiss call sits after the catch.
						menuWindow.dismiss();
						
					}
				};
				bt.setOnClickListener(onClickListener );
				
				Button cancel = (Button) view.findViewById(R.id.cancel);
				OnClickListener cancelClickListener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						menuWindow.dismiss();
						
					}
				};
				cancel.setOnClickListener(cancelClickListener );
	        
	        return view;
	    }
	 
	 
	 
	 
	 /**
	  * Only the year and month wheels carry this listener. When either stops scrolling, the day
	  * wheel is rebuilt for the selected month, so changing the month to February limits the days
	  * to 28 or 29.
	  */
	 OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		    @Override
		    public void onScrollingStarted(WheelView wheel) {
		 
		    }
		 
		    @Override
		    public void onScrollingFinished(WheelView wheel) {
		        int n_year = year.getCurrentItem() + 1950;//年
		        int n_month = month.getCurrentItem() + 1;//月
		 
		        initDay(n_year,n_month);
		 
		    }
		};
		 
		 
		/**
		 * Returns 31 for months 1, 3, 5, 7, 8, 10 and 12, and 30 for the other months except
		 * February. February has 29 days when year % 4 is 0 and 28 otherwise.
		 */
		private int getDay(int year, int month) {
		    int day = 30;
		    boolean flag = false;
		 
		    switch (year % 4) {
		        case 0:
		            flag = true;
		            break;
		        default:
		            flag = false;
		            break;
		    }
		 
		    switch (month) {
		        case 1:
		        case 3:
		        case 5:
		        case 7:
		        case 8:
		        case 10:
		        case 12:
		            day = 31;
		            break;
		        case 2:
		            day = flag ? 29 : 28;
		            break;
		        default:
		            day = 30;
		            break;
		    }
		 
		    return day;
		}
		     
		private void initDay(int n_year,int n_month) {
		        // Day labels are formatted with "%02d", so the wheel shows "01" through "31".
		        NumericWheelAdapter numericWheelAdapter=new NumericWheelAdapter(1,  getDay(n_year,n_month), "%02d");
		        day.setAdapter(numericWheelAdapter);
		}
	    
    

	
    /**
     * 初始化标题栏和控件
     */
    private void init() {
    	// The title bar shows the cart title, and its right button starts out labelled "编辑全部"
    	// (edit all).
    	TitleBarControl.init(getActivity(), "购物车",
				"编辑全部",true, false, true);
		TitleBarControl.getRight().setOnClickListener(this);
    	
    	// The views are read through getView(), which exists only after onCreateView; this is why
    	// init is called from onStart.
    	lv_order = (ExpandableListView) getView().findViewById(R.id.lv_order);
    	ll_money = (LinearLayout) getView().findViewById(R.id.ll_money);
    	ll_nodata = (LinearLayout) getView().findViewById(R.id.ll_nodata);
		cb_quanxuan = (CheckBox) getView().findViewById(R.id.cb_quanxuan);
		tv_money = (TextView) getView().findViewById(R.id.tv_money);
    	tv_jiesuan = (Button) getView().findViewById(R.id.tv_jiesuan);
    	// The bottom button has two roles chosen by its label: "结算" (checkout) or, while a store
    	// is in edit mode, "删除" (delete).
    	tv_jiesuan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A zero total skips both actions, in each form written here: "¥0" from onResume,
				// "¥ 0" from a delete and "¥ 0.00" from setMoney.
				if (!tv_money.getText().toString().matches("¥ ?0(\\.00)?")) {
					if (tv_jiesuan.getText().toString().equals("结算")) {
						// Checkout builds new store groups that hold only the checked items. These
						// are the same CarInfo objects, not copies.
						List<CarName> carNames = new ArrayList<CarName>();
						for (int i = 0; i < titles.size(); i++) {
							CarName carName = new CarName(titles.get(i).name,titles.get(i).storeId);
							List<CarInfo> list = new ArrayList<CarInfo>();
							for (int j = 0; j < titles.get(i).getList().size(); j++) {
								if (titles.get(i).getList().get(j).isChecked()) {
									
									String startDate = titles.get(i).getList().get(j).getStartDate();
									String endDate = titles.get(i).getList().get(j).getEndDate();
									if (startDate.contains("-")) {
										startDate = DataUtil.getTime(startDate);
									}
									if (endDate.contains("-")) {
										endDate = DataUtil.getTime(endDate);
									}
									// Both dates are compared in seconds. The current value is
									// today's date string turned back into seconds, so a start on
									// today passes and only earlier days fail.
									long start = Long.parseLong(startDate);
									long currentTime = Long.parseLong(DataUtil.getTime(DataUtil.stringToDate4(System.currentTimeMillis()+"")));
									if (start < currentTime) {
										Toast.makeText(getActivity(), "开始日期已过期，请重新选择日期", Toast.LENGTH_LONG).show();
										// One item that has expired stops the whole checkout, and
										// nothing is stored in GloData.
										return;
									}
									list.add(titles.get(i).getList().get(j));
									
								}
							}
							carName.setList(list);
							carNames.add(carName);
						}
						
						// Stores with no checked items are dropped before the list is handed over.
						List<CarName> newCarNames = new ArrayList<CarName>();
						for (int i = 0; i < carNames.size(); i++) {
							if (carNames.get(i).getList()!=null&&carNames.get(i).getList().size()>0) {
								newCarNames.add(carNames.get(i));
							}
						}
						// SubmitOrderActivity receives the selection through GloData, not through
						// the Intent.
						GloData.setCarList(newCarNames);
						Intent intent = new Intent(getActivity(), SubmitOrderActivity.class);
						startActivity(intent);
					}else {
						// The total is shown as zero right away, while each checked item is
						// removed only when deleteCar's reply arrives.
						tv_money.setText("¥ 0");
						List<CarName> carNames = new ArrayList<CarName>();
						for (int i = 0; i < titles.size(); i++) {
							CarName carName = new CarName(titles.get(i).name,titles.get(i).storeId);
							List<CarInfo> list = new ArrayList<CarInfo>();
							for (int j = 0; j < titles.get(i).getList().size(); j++) {
								if (titles.get(i).getList().get(j).isChecked()) {
									// The removal is posted to mHandler after the reply, so it
									// never runs during this loop, and iterating the live list
									// here is not disturbed.
									deleteCar(titles.get(i).getList().get(j),titles.get(i));
								}
							}
						}
					}
				}
			}
		});
    	
    	cb_quanxuan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // With no groups, the box is reset to unchecked and nothing else changes.
				 // Otherwise every store and item takes the box's new state.
				 if (titles.size()>0) {
					 if (cb_quanxuan.isChecked()) {
							for (int i = 0; i < titles.size(); i++) {
								titles.get(i).setChecked(true);
								for (int j = 0; j < titles.get(i).getList().size(); j++) {
									titles.get(i).getList().get(j).setChecked(true);
								}
							}
							adapter3.notifyDataSetChanged();
							setMoney();
						}else {
							for (int i = 0; i < titles.size(); i++) {
								titles.get(i).setChecked(false);
								for (int j = 0; j < titles.get(i).getList().size(); j++) {
									titles.get(i).getList().get(j).setChecked(false);
								}
								adapter3.notifyDataSetChanged();
							}
							setMoney();
						}
				 }else {
					 cb_quanxuan.setChecked(false);
				 }
				
			}
		});
    }
    
    /**
     * Computes the cart total from the checked items of every store and writes it to tv_money with
     * two decimals. A rental, deposit, days or num value that is not numeric makes a parse call
     * throw here.
     */
    public void setMoney() {
    	newCar.clear();
		tv_money.setText("");
		double num = 0;
		List<CarName> list2 = new ArrayList<CarName>();
		list2.clear();
		for (int i = 0; i < titles.size(); i++) {
			List<CarInfo> list = titles.get(i).getList();
			CarName carName = new CarName(titles.get(i).name,titles.get(i).name);
			for (int j = 0; j < list.size(); j++) {
				List<CarInfo> carInfos = new ArrayList<CarInfo>();
				carInfos.clear();
				if (list.get(j).isChecked()) {
					CarInfo info = list.get(j);
					carInfos.add(info);
					// 租金 * 天数 * 数量 + 押金 * 数量
					double money = (Double.parseDouble(list.get(j).getGoods().rental))*Integer.parseInt(list.get(j).getDays())*Integer.parseInt(list.get(j).getNum())+Double.parseDouble(list.get(j).getGoods().deposit)*Integer.parseInt(list.get(j).getNum());
					num+=money;
				}
				carName.setList(carInfos);
			}
			list2.add(carName);
		}
		// The pattern keeps at least one integer digit and exactly two decimals, so 263 prints as
		// "¥ 263.00" and 0 as "¥ 0.00".
		DecimalFormat df = new DecimalFormat("######0.00"); 
		tv_money.setText("¥ "+df.format(num));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			// With an empty cart the button does nothing.
			if (titles.size()>0) {
				// "编辑全部" puts every store in edit mode and hides the total bar. The other label
				// sends one editCar per item in every store, and each store leaves edit mode as
				// its own reply succeeds.
				if (TitleBarControl.getRight().getText().equals("编辑全部")) {
					for (int i = 0; i < titles.size(); i++) {
						titles.get(i).setEdit(true);
					}
					adapter3.notifyDataSetChanged();
					ll_money.setVisibility(View.GONE);
					TitleBarControl.getRight().setText("完成");
				} else {
					for (int i = 0; i < titles.size(); i++) {
						for (CarInfo carInfo : titles.get(i).getList()) {
							editCar(carInfo, titles.get(i));
						}
					}
					adapter3.notifyDataSetChanged();
					ll_money.setVisibility(View.VISIBLE);
					TitleBarControl.getRight().setText("编辑全部");
				}
			}
			break;
		

		default:
			break;
		}
	}
	
	 /**
	  * The same placeholder drawable is passed for all three image states of the item thumbnails.
	  */
	 private DisplayImageOptions options = ToolImage.getFadeOptions(R.drawable.moren, R.drawable.moren, R.drawable.moren);
	    
	 /**
	  * Holds only the item checkbox, which getChildView and OrderDetailInfoAdapter reuse with a
	  * recycled row.
	  */
	 public class ViewHolder {
			private CheckBox cb_detailrepeat;
		}
	 
	    /**
	     * Expandable adapter over the titles list: groups are stores and children are their
	     * CarInfo items. Its clicks change flags on those shared objects, then recompute the total
	     * and rebind.
	     */
	    public class MyExpListAdapter extends BaseExpandableListAdapter {
	        private Context context;  
	        private List<CarName> list = new ArrayList<CarName>();
	        ViewHolder holder;
	        
	        public MyExpListAdapter(Context context,List<CarName> list){
	        	this.context = context;
	        	this.list = list;
	        }

			@Override
			public int getGroupCount() {
				return list.size();
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				return list.get(groupPosition).getList().size();
			}

			@Override
			public Object getGroup(int groupPosition) {
				return list.get(groupPosition);
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return list.get(groupPosition).getList().get(childPosition);
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			/**
			 * Ids are positions, which shift when deleteCar removes items or groups, so they are
			 * not declared stable.
			 */
			@Override
			public boolean hasStableIds() {
				return false;
			}
			
			@Override
			public View getGroupView(final int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
	                    LayoutInflater inflater = (LayoutInflater) context  
	                              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	                    // A new group row is inflated on every call; convertView is not reused for
	                    // groups.
	                    View v = inflater.inflate(R.layout.item_order, null);
					
					CheckBox cb_repeat = (CheckBox) v.findViewById(R.id.cb_item);
					TextView tv_addr = (TextView) v.findViewById(R.id.tv_addr);
					final Button btn_edit = (Button) v.findViewById(R.id.btn_edit);
					final CarName items = list.get(groupPosition);
					tv_jiesuan.setBackgroundColor(getResources().getColor(R.color.money));
					// Each bound group posts its own bottom-bar state. The group or child that
					// binds last therefore decides whether the bar shows "结算" with the total or
					// "删除" without it.
					if (!items.isEdit()) {
						btn_edit.setText("编辑");
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								ll_money.setVisibility(View.VISIBLE);
								tv_jiesuan.setText("结算");
							}
						});
					}else {
						btn_edit.setText("完成");
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								ll_money.setVisibility(View.GONE);
								tv_jiesuan.setText("删除");
							}
						});
						
					}
					cb_repeat.setChecked(items.isChecked());
					cb_repeat.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Unchecking a store clears its items and the select-all box. Checking
							// it checks all of its items but leaves the select-all box alone.
							if (items.isChecked()) {
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										cb_quanxuan.setChecked(false);
									}
								});
								
								items.setChecked(false);
								for (int i = 0; i < list.get(groupPosition).getList().size(); i++) {
									
									list.get(groupPosition).getList().get(i).setChecked(false);
									list.get(groupPosition).getList().get(i).isChecked();
								}
							} else {
								items.setChecked(true);
								for (int i = 0; i < list.get(groupPosition).getList().size(); i++) {
									list.get(groupPosition).getList().get(i).setChecked(true);
									list.get(groupPosition).getList().get(i).isChecked();
								}
							}
							tv_jiesuan.setText("结算");
							setMoney();
							notifyDataSetChanged();
						}
					});
					tv_addr.setText(items.name);
					btn_edit.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (!items.isEdit()) {
								items.setEdit(true);
								btn_edit.setText("完成");
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										ll_money.setVisibility(View.VISIBLE);
										tv_jiesuan.setText("删除");
									}
								});
								
							}else{
								// Each item gets its own editCar request. setMoney runs right away
								// with the old day counts, and again with the new ones when each
								// reply succeeds.
								for (int i = 0; i < items.getList().size(); i++) {
									CarInfo carInfo = items.getList().get(i);
									editCar(carInfo,items);
									setMoney();
									System.out.println(carInfo.toString());
								}
							}
							notifyDataSetChanged();
						}
					});

				return v;
			}

			@Override
			public View getChildView(final int groupPosition, final int childPosition,boolean isLastChild,
					View convertView, ViewGroup parent) {
				// Child rows are recycled through convertView, and only the checkbox is cached in
				// the ViewHolder.
				ViewHolder holder;
				if (convertView == null) {
	                LayoutInflater inflater = (LayoutInflater) context  
	                          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	                convertView = inflater.inflate(R.layout.item_shop_detail, null);
	                holder = new ViewHolder();
					holder.cb_detailrepeat = (CheckBox) convertView.findViewById(R.id.cb_detail);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				ImageView iv_photo = (ImageView) convertView.findViewById(R.id.iv_detail_img);
				TextView tv_name = (TextView) convertView.findViewById(R.id.tv_detail_name);
				TextView tv_startTime = (TextView) convertView.findViewById(R.id.tv_detail_starttime);
				TextView tv_endTime = (TextView) convertView.findViewById(R.id.tv_detail_endtime);
				TextView tv_addtimeNum = (TextView) convertView.findViewById(R.id.tv_detail_addtime);
				TextView tv_edit_endTime = (TextView) convertView.findViewById(R.id.tv_edit_endTime);
				TextView tv_edit_starTime = (TextView) convertView.findViewById(R.id.tv_edit_starTime);
				TextView tv_rent = (TextView) convertView.findViewById(R.id.tv_detail_rent);
				TextView tv_cash = (TextView) convertView.findViewById(R.id.tv_detail_cash);
				TextView tv_detail_num = (TextView) convertView.findViewById(R.id.tv_detail_num);
				LinearLayout ll_edit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
				LinearLayout ll_info = (LinearLayout) convertView.findViewById(R.id.ll_info);
				LinearLayout ll_startTime = (LinearLayout) convertView.findViewById(R.id.ll_startTime);
				LinearLayout ll_endTime = (LinearLayout) convertView.findViewById(R.id.ll_endTime);
				TextView tv_edit_num = (TextView) convertView.findViewById(R.id.tv_edit_num);
				RelativeLayout rl_jian = (RelativeLayout) convertView.findViewById(R.id.rl_jian);
				RelativeLayout rl_add = (RelativeLayout) convertView.findViewById(R.id.rl_add);
				final CarName carName = list.get(groupPosition);
				final CarInfo item = list.get(groupPosition).getList().get(childPosition);
				tv_edit_num.setText(item.getNum());
				// In edit mode the date and quantity controls show and the bottom button becomes
				// "删除". Otherwise the read-only panel shows and it becomes "结算".
				if (carName.isEdit()) {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							tv_jiesuan.setText("删除");
						}
					});
					ll_edit.setVisibility(View.VISIBLE);
					ll_info.setVisibility(View.GONE);
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							tv_jiesuan.setText("结算");
						}
					});
					ll_edit.setVisibility(View.GONE);
					ll_info.setVisibility(View.VISIBLE);
				}
				
				
				ToolImage.getImageLoader().displayImage("http://shop.example/" + item.getGoods().thumb,iv_photo, options);
				tv_name.setText(item.getGoods().goodsName + "");
				holder.cb_detailrepeat.setChecked(item.isChecked());
				holder.cb_detailrepeat.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!item.isChecked()) {
							int num = 0;
							// Counts the items already checked before this one. In a store of 3
							// with 2 already checked, 2 + 1 == 3, so checking this item checks the
							// store too.
							for (int i = 0; i < list.get(groupPosition).getList().size(); i++) {
								if (list.get(groupPosition).getList().get(i).isChecked()) {
									num++;
								}
							}
							System.out.println((num+1) +":"+list.get(groupPosition).getList().size());
							// 选中后整组都已选中时，同时选中该组
							if ((num+1) == list.get(groupPosition).getList().size()) {
								list.get(groupPosition).setChecked(true);	
							}
							item.setChecked(true);
						} else {
							// Unchecking any item unchecks its store and the select-all box.
							if (list.get(groupPosition).isChecked()) {
								list.get(groupPosition).setChecked(false);
							}
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									cb_quanxuan.setChecked(false);
								}
							});
							
							item.setChecked(false);
						}
						
						tv_jiesuan.setText("结算");
						setMoney();
						notifyDataSetChanged();
					}
				});
				
				if (item.getStartDate().contains("-")) {
					tv_startTime.setText(item.getStartDate());
					tv_edit_starTime.setText(item.getStartDate());
				} else {
					tv_startTime.setText(DataUtil.stringToDate3(item.getStartDate()));
					tv_edit_starTime.setText(DataUtil.stringToDate3(item.getStartDate()));
				}
				
				if (item.getEndDate().contains("-")) {
					tv_endTime.setText(item.getEndDate());
					tv_edit_endTime.setText(item.getEndDate());
				} else {
					tv_endTime.setText(DataUtil.stringToDate3(item.getEndDate()));
					tv_edit_endTime.setText(DataUtil.stringToDate3(item.getEndDate()));
				}
				
				tv_detail_num.setText("X" + item.getNum());
				tv_addtimeNum.setText(item.getDays());
				// These line amounts use the same terms as setMoney but as plain double text:
				// rental 10.5, days 3 and num 2 show "63.0", and deposit 100 with num 2 shows
				// "200.0".
				tv_rent.setText((Double.parseDouble(item.getGoods().rental))*Integer.parseInt(item.getDays())*Integer.parseInt(item.getNum())+"");
				tv_cash.setText((Double.parseDouble(item.getGoods().deposit))*Integer.parseInt(item.getNum())+"");
				ll_startTime.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both pickers write to the item at once, but the server sees the new
						// dates only when editCar runs for this store.
						showPopwindow(getDataPick(tv_edit_starTime,item,0));
					}
				});
				ll_endTime.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showPopwindow(getDataPick(tv_edit_endTime,item,1));
					}
				});
				rl_add.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Plus and minus work from the shown number. Minus never goes below 1, and
						// the change stays local until editCar sends it as "num".
						int num = Integer.parseInt(tv_edit_num.getText().toString());
						if (num >= 1) {
							num++;
							tv_edit_num.setText(num + "");
							item.setNum(num + "");
						}
					}
				});
				rl_jian.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
			        	int num = Integer.parseInt(tv_edit_num.getText().toString());
			        	if (num > 1) {
			        		num--;
							tv_edit_num.setText(num + "");
							item.setNum(num + "");
						}
					}
				});
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping a row opens the goods detail screen with the goods' name, id,
						// rental (as "money"), deposit (as "yajin") and storeId.
						Intent intent = new Intent(getActivity(),
								ShopDeatilActivity.class);
						intent.putExtra("name", item.getGoods().goodsName);
						intent.putExtra("goodsId", item.getGoods().goodsId);
						intent.putExtra("money", item.getGoods().rental);
						intent.putExtra("yajin", item.getGoods().deposit);
						intent.putExtra("storeId", item.getStoreId());
						startActivity(intent);
					}
				});
				convertView.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						showDialog("是否将该商品移除?", 1,item,carName);
						// Returning true consumes the long press, so the row's normal click does
						// not also open the detail screen.
						return true;
					}
				});
				return convertView;
	        
	        }

	        @Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				// Children report themselves selectable, so the list passes their taps on to the
				// row.
				return true;
			}
			
			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
			}
	        
	    }  


}
