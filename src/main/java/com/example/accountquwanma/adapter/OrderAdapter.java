/*
 * Shows each OrderList as an order card whose nested ListView lists that order's OrderDetail rows,
 * and uses the numeric status to pick which bottom buttons appear and what they do. A button click
 * either opens PayActivity or AppraiseActivity with extras built from the order, or opens a
 * MyDialog whose confirm branch calls cancelOrder or deleteOrder. Those two send the order id to a
 * URL ending in the login token. Their response callbacks pass every list edit, toast and
 * progress-dialog close to mHandler, and a retcode of "0" removes the order from list and
 * refreshes the view.
 */
package com.example.accountquwanma.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.accountquwanma.AppraiseActivity;
import com.example.accountquwanma.OrderDetailActivity;
import com.example.accountquwanma.PayActivity;
import com.example.accountquwanma.R;
import com.example.accountquwanma.defind.URLDefind;
import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.entity.OrderDetail;
import com.example.accountquwanma.entity.OrderList;
import com.example.accountquwanma.http.HttpUtil;
import com.example.accountquwanma.http.ToolImage;
import com.example.accountquwanma.utils.DataUtil;
import com.example.accountquwanma.utils.Utility;
import com.example.accountquwanma.view.CustomProgressDialogs;
import com.example.accountquwanma.view.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * list is the only source for getCount, getItem and getView, and a row's position doubles as its
 * item id.
 */
public class OrderAdapter extends BaseAdapter {

	private Context context;
	private List<OrderList> list = new ArrayList<OrderList>();
	private List<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
	private LayoutInflater inflater;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the adapter, so every
	 * Runnable posted by the request callbacks runs there in posting order.
	 */
	private Handler mHandler = new Handler();
	private DisplayImageOptions options;

	public OrderAdapter(Context context) {
		// The same order_moren drawable is passed for all three image-option slots, so every
		// placeholder state of a goods picture looks the same.
		options = ToolImage.getFadeOptions(R.drawable.order_moren,
				R.drawable.order_moren, R.drawable.order_moren);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public List<OrderDetail> getOrderDetails() {
		return orderDetails;
	}

	public void setOrderDetails(List<OrderDetail> orderDetails) {
		this.orderDetails = orderDetails;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public List<OrderList> getList() {
		return list;
	}

	/**
	 * Only the reference is replaced; the caller must call notifyDataSetChanged for the ListView
	 * to show the new data.
	 */
	public void setList(List<OrderList> list) {
		this.list = list;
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
		// A fresh row is inflated on every call and convertView is ignored, so no widget state or
		// listener carries over between positions.
		View view = inflater.inflate(R.layout.item_myorder, null);
		((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS); // 必须添加此行
		final ListView lv_order = (ListView) view.findViewById(R.id.lv_order);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		TextView tv_total = (TextView) view.findViewById(R.id.tv_total);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btn_pay = (Button) view.findViewById(R.id.btn_pay);
		LinearLayout ll_bottom = (LinearLayout) view
				.findViewById(R.id.ll_bottom);

		final OrderList orderList = list.get(position);
		tv_name.setText(orderList.Store.getTitle());
		tv_status.setText(orderList.OrderStatus);
		String startData = DataUtil.stringToDate5(orderList.startDate);
		String endData = DataUtil.stringToDate5(orderList.endDate);
		tv_time.setText(startData + "-" + endData + "    共" + orderList.days
				+ "天");
		tv_total.setText(orderList.totalAmount + "元");
		// status is parsed once and captured by both click listeners, so what a button does always
		// matches the label set in the switch below.
		final int status = Integer.parseInt(orderList.status);
		// -1 hides the button bar; 1 shows cancel and pay; 2 and 4 show cancel only; 6 shows
		// delete and appraise; 11 shows delete only. Any other value leaves the layout's default
		// visibility and text.
		switch (status) {
		case -1:
			ll_bottom.setVisibility(View.GONE);
			break;
		case 1:
			ll_bottom.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.VISIBLE);// 取消按钮
			btn_pay.setVisibility(View.VISIBLE);// 付款按钮
			btn_pay.setText("付款");
			btn_cancel.setText("取消订单");
			break;
		case 2:
			ll_bottom.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.VISIBLE);// 取消按钮
			btn_pay.setVisibility(View.GONE);// 付款按钮隐藏
			btn_cancel.setText("取消订单");
			break;
		case 4:
			ll_bottom.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.VISIBLE);// 取消按钮
			btn_pay.setVisibility(View.GONE);// 付款按钮隐藏
			btn_cancel.setText("取消订单");
			break;
		case 6:
			ll_bottom.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.VISIBLE);// 取消按钮
			btn_pay.setVisibility(View.VISIBLE);// 付款按钮
			btn_pay.setText("评价");
			btn_cancel.setText("删除订单");
			break;
		case 11:
			ll_bottom.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.VISIBLE);// 取消按钮
			btn_pay.setVisibility(View.GONE);// 付款按钮隐藏
			btn_cancel.setText("删除订单");
			break;
		}
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The prompt follows the cancel-button label: statuses 1, 2 and 4 ask to cancel, 6
				// and 11 ask to delete. Any other status does nothing.
				switch (status) {
				case 1:
					showDialog("您确定要取消订单吗?", status, orderList);
					break;
				case 2:
					showDialog("您确定要取消订单吗?", status, orderList);
					break;
				case 4:
					showDialog("您确定要取消订单吗?", status, orderList);
					break;
				case 6:
					showDialog("您确定要删除订单吗？", status, orderList);
					break;
				case 11:
					showDialog("您确定要删除订单吗？", status, orderList);
					break;
				}

			}
		});
		btn_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only 1 (pay) and 6 (appraise) act; the other handled statuses hide this button.
				switch (status) {
				case 1:
					int num = 0;
					StringBuffer sb = new StringBuffer();
					// Builds a comma-joined id string and a total count. For example, details with
					// ids "A" and "B" and nums "2" and "1" give "A,B," and num 3.
					for (OrderDetail orderDetail : orderList.getOrderDetails()) {
						sb.append(orderDetail.orderId);
						sb.append(",");
						num += Integer.parseInt(orderDetail.num);
					}
					// Drops the trailing comma, turning "A,B," into "A,B".
					sb = sb.deleteCharAt(sb.lastIndexOf(","));
					Intent intent1 = new Intent(context, PayActivity.class);
					intent1.putExtra("orderIds", sb.toString());// 每个订单id
					intent1.putExtra("money", orderList.totalAmount);// 总价
					// The count is sent as a String, "3" in the example above, in the same form as
					// the other two extras.
					intent1.putExtra("num", num + "");
					context.startActivity(intent1);
					break;
				case 6:
					Intent intent = new Intent(context, AppraiseActivity.class);
					intent.putExtra("orderList", orderList);
					context.startActivity(intent);
					break;
				}
			}
		});
		// The inner adapter reads orderList.getOrderDetails() on every call, so its rows follow
		// that list's current contents. getItem returns null and getItemId returns 0, so only the
		// position identifies a row.
		lv_order.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = inflater.inflate(R.layout.item_order_detail, null);
				((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS); // 必须添加此行
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				TextView tv_nums = (TextView) view.findViewById(R.id.tv_nums);
				TextView tv_zujing = (TextView) view
						.findViewById(R.id.tv_zujing);
				TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
				ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);

				OrderDetail orderDetail = orderList.getOrderDetails().get(
						position);
				tv_name.setText(orderDetail.GoodsName);
				tv_nums.setText("X" + orderDetail.num);
				tv_zujing.setText(orderDetail.rental + "元");
				tv_money.setText(orderDetail.deposit + "元");
				ToolImage.getImageLoader().displayImage(orderDetail.GoodsImages,
						iv_pic, options);
				return view;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return orderList.getOrderDetails().size();
			}
		});
		// Runs after setAdapter so the inner adapter is already attached when the nested list is
		// sized.
		Utility.setListViewHeightBasedOnChildren(lv_order);

		// A click on any detail row opens the detail screen for the whole order; the row position
		// is not used.
		lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("orderList", orderList);
				context.startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * The confirm branch sends statuses 1, 2 and 4 to cancelOrder and 6 and 11 to deleteOrder. Any
	 * other status only closes the dialog.
	 */
	public void showDialog(String msg, final int status,
			final OrderList orderList) {

		final MyDialog exitDialog = new MyDialog(context, R.style.MyDialog, msg,
				"确定", "取消", "", false, new MyDialog.DialogClickListener() {

					@Override
					public void onRightBtnClick(Dialog dialog) {
						// This button only closes the dialog; no request is sent.
						dialog.cancel();

					}

					@Override
					public void onLeftBtnClick(Dialog dialog, EditText et_orderNo) {
						switch (status) {
						case 1:
							cancelOrder(orderList);
							break;
						case 2:
							cancelOrder(orderList);
							break;
						case 4:
							cancelOrder(orderList);
							break;
						case 6:
							deleteOrder(orderList);
							break;
						case 11:
							deleteOrder(orderList);
							break;
						}
						// The dialog closes right after the request is started, not when it ends;
						// the progress dialog covers the wait.
						dialog.cancel();

					}
				});
		exitDialog.show();

	}

	/**
	 * Starts a progress dialog, sends the delete request, and on every outcome posts a toast and a
	 * stop of that progress dialog to mHandler.
	 */
	private void deleteOrder(final OrderList orderList) {
		CustomProgressDialogs.startDialogs(context, null);
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId", orderList.orderId);

		// The login token is appended straight to the URL, and the order id goes in the parameter
		// map.
		HttpUtil.start(URLDefind.DELETE_OREDER()
				+ GloData.getLoginInfo().getToken(), map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String dataStr) {
						try {
							final JSONObject jsonObject = new JSONObject(
									dataStr);
							// Only retcode "0" removes this order from the list. A missing retcode
							// or unparsable body throws JSONException, which leaves the list
							// unchanged and says 网络异常.
							if (jsonObject.getString("retcode").equals("0")) {
								// Posted so that the list change and notifyDataSetChanged run on
								// the handler's thread, the same thread that reads list in
								// getView.
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										// List.remove(Object) removes the first element equal to
										// orderList, and the card vanishes once
										// notifyDataSetChanged runs.
										list.remove(orderList);
										notifyDataSetChanged();
										Toast.makeText(context, "操作成功",
												Toast.LENGTH_LONG).show();
									}
								});

							} else {
								// If "msg" is missing, this throws JSONException, so the user sees
								// 网络异常 instead of a server message.
								final String msg = jsonObject.getString("msg");
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(context, msg,
												Toast.LENGTH_LONG).show();
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(context, "网络异常",
											Toast.LENGTH_LONG).show();
								}
							});
						} finally {
							// Posted after the result Runnable, so the progress dialog closes
							// after the success or failure toast is queued.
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
						// On a transport error the list is left as it is; one Runnable shows the
						// toast and closes the progress dialog.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(context, "网络异常",
										Toast.LENGTH_LONG).show();
								CustomProgressDialogs.stopDialogs();
							}
						});
					}
				});
	}

	/**
	 * Follows the same flow as deleteOrder; only the endpoint differs, so both methods must be
	 * changed together to keep their behaviour the same.
	 */
	private void cancelOrder(final OrderList orderList) {
		CustomProgressDialogs.startDialogs(context, null);
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId", orderList.orderId);

		HttpUtil.start(URLDefind.CANCEL_ORDER() + GloData.getLoginInfo().getToken(), map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String dataStr) {
						try {
							final JSONObject jsonObject = new JSONObject(
									dataStr);
							// Uses the same retcode rule as deleteOrder: only "0" removes the
							// order, and any other value shows the server's msg.
							if (jsonObject.getString("retcode").equals("0")) {
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										list.remove(orderList);
										notifyDataSetChanged();
										Toast.makeText(context, "操作成功",
												Toast.LENGTH_LONG).show();
									}
								});

							} else {
								final String msg = jsonObject.getString("msg");
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(context, msg,
												Toast.LENGTH_LONG).show();
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(context, "网络异常",
											Toast.LENGTH_LONG).show();
								}
							});
						} finally {
							// Runs on every parsed or unparsed response, so the progress dialog
							// started above is always closed.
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
						// A failed request leaves the order in the list and shows the same message
						// as a malformed response.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(context, "网络异常",
										Toast.LENGTH_LONG).show();
								CustomProgressDialogs.stopDialogs();
							}
						});
					}
				});
	}

}
