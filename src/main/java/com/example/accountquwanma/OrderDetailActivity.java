/*
 * Shows one order passed in through the launching Intent and offers the actions its status allows.
 * onCreate reads the OrderList extra, and init fills the text fields from it, sums each detail's
 * rental and deposit, and sets row and button visibility from the numeric status. It also lists
 * the details with a row adapter, and tapping a row opens a goods page. The pay button goes to
 * payment or, for status 6, to review, while cancel asks through a dialog and then posts a cancel
 * or delete request through cancelOrder. Network replies arrive in Volley listeners and reach the
 * UI through the shared Handler, which also closes the progress dialog.
 */
package com.example.accountquwanma;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.accountquwanma.defind.URLDefind;
import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.entity.OrderDetail;
import com.example.accountquwanma.entity.OrderList;
import com.example.accountquwanma.http.HttpUtil;
import com.example.accountquwanma.http.ToolImage;
import com.example.accountquwanma.utils.DataUtil;
import com.example.accountquwanma.utils.TitleBarControl;
import com.example.accountquwanma.utils.Utility;
import com.example.accountquwanma.view.CustomProgressDialogs;
import com.example.accountquwanma.view.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends Activity implements View.OnClickListener {
	private TextView tv_orderNo;
	private TextView tv_name;
	private TextView tv_mobile;
	private TextView tv_shop_name;
	private TextView tv_shop_phone;
	private TextView tv_code;
	private TextView tv_adress;
	private TextView tv_shop;
	private TextView tv_status;
	private TextView tv_time;
	private TextView tv_day;
	private TextView tv_orderMoney;
	private TextView tv_yajinMoney;
	private TextView tv_sumMoney;
	private ListView lv_order;
	private RelativeLayout rl_bottom;
	private LinearLayout ll_show;
	private LinearLayout ll_phone;
	private LinearLayout ll_code;
	private LinearLayout ll_guihuan;
	private TextView tv_back_time;
	private Button btn_cancel;
	private Button btn_pay;
	/**
	 * Set once in onCreate from the "orderList" extra and read by every handler afterwards; init
	 * dereferences it at once, so the extra must be present.
	 */
	private OrderList orderList;
	/**
	 * Created while the Activity is constructed, so it posts to the main thread; response
	 * listeners use it for toasts, finish and closing the progress dialog.
	 */
	private Handler mHandler = new Handler();
	/**
	 * The same placeholder drawable is used for all three image states; getView passes these
	 * options to the image loader for each row picture.
	 */
	private DisplayImageOptions options = ToolImage.getFadeOptions(
			R.drawable.order_moren, R.drawable.order_moren,
			R.drawable.order_moren);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		TitleBarControl.init(this, "订单详情", "", true, true, false);
		TitleBarControl.getBack().setOnClickListener(this);
		// Must run before init, which reads orderList right after the view lookups.
		orderList = (OrderList) getIntent().getSerializableExtra("orderList");
		init();
	}

	/**
	 * Binds every view first, then fills them from orderList; the setters below rely on those
	 * fields already being assigned.
	 */
	private void init() {
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		tv_orderNo = (TextView) findViewById(R.id.tv_orderNo);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_back_time = (TextView) findViewById(R.id.tv_back_time);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_adress = (TextView) findViewById(R.id.tv_adress);
		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_shop_phone = (TextView) findViewById(R.id.tv_shop_phone);
		tv_shop = (TextView) findViewById(R.id.tv_shop);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_day = (TextView) findViewById(R.id.tv_day);
		tv_orderMoney = (TextView) findViewById(R.id.tv_orderMoney);
		tv_yajinMoney = (TextView) findViewById(R.id.tv_yajinMoney);
		tv_sumMoney = (TextView) findViewById(R.id.tv_sumMoney);
		lv_order = (ListView) findViewById(R.id.lv_order);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		ll_show = (LinearLayout) findViewById(R.id.ll_show);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_code = (LinearLayout) findViewById(R.id.ll_code);
		ll_guihuan = (LinearLayout) findViewById(R.id.ll_guihuan);
		btn_pay.setOnClickListener(this);
		tv_orderNo.setText(orderList.orderId);
		tv_name.setText(orderList.consignee + "");
		tv_mobile.setText(orderList.mobile);
		tv_shop_name.setText(orderList.Store.getContacts());
		tv_adress.setText(orderList.Store.getAddress());
		tv_code.setText(orderList.expressNumber + "");
		tv_shop_phone.setText(orderList.Store.getTelephone());
		tv_shop.setText(orderList.Store.getTitle());
		tv_status.setText(orderList.OrderStatus);
		// Both dates go through the same formatter, and the formatted end date is reused for the
		// return-time row.
		String startData = DataUtil.stringToDate5(orderList.startDate);
		String endData = DataUtil.stringToDate5(orderList.endDate);
		tv_time.setText(startData + "-" + endData);
		tv_day.setText("共" + orderList.days + "天");
		tv_back_time.setText(endData);
		// Each detail's rental and deposit are strings parsed as doubles, so a non-numeric value
		// throws NumberFormatException. For details with rentals "10" and "20.5", the rent total
		// is 30.5 and shows as ¥30.5.
		double orderMoney = 0;
		double orderDeposit = 0;
		for (int i = 0; i < orderList.getOrderDetails().size(); i++) {
			String retal = orderList.getOrderDetails().get(i).rental;
			String deposit = orderList.getOrderDetails().get(i).deposit;
			orderMoney += Double.parseDouble(retal);
			orderDeposit += Double.parseDouble(deposit);
		}
		tv_orderMoney.setText("¥" + orderMoney);
		tv_yajinMoney.setText("¥" + orderDeposit);
		// The grand total is the server's totalAmount as given, not the sum of the two figures
		// above.
		tv_sumMoney.setText("¥" + orderList.totalAmount);

		// The status string is parsed to an int, and a non-numeric value throws here. The two
		// checks below only set row visibility, so a status of 5 shows the code, phone and return
		// rows.
		int status = Integer.parseInt(orderList.status);
		if (status >= 4) {
			ll_code.setVisibility(View.VISIBLE);
			ll_phone.setVisibility(View.VISIBLE);

		} else {
			ll_code.setVisibility(View.GONE);
			ll_phone.setVisibility(View.GONE);
		}
		if (status == 5) {
			ll_guihuan.setVisibility(View.VISIBLE);
		} else {
			ll_guihuan.setVisibility(View.GONE);
		}
		// Only -1, 1, 2, 4 and 6 touch the bottom bar; other values such as 3 or 5 leave it and
		// both buttons as the layout defines them. Status 1 shows pay and cancel, 2 shows only
		// cancel, and 6 shows review and delete.
		switch (status) {
		case -1:
			rl_bottom.setVisibility(View.GONE);

			break;
		case 1:
			rl_bottom.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.VISIBLE);
			btn_pay.setVisibility(View.VISIBLE);
			btn_pay.setText("付款");
			btn_cancel.setText("取消订单");

			break;
		case 2:
			rl_bottom.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.VISIBLE);
			btn_pay.setVisibility(View.GONE);
			btn_cancel.setText("取消订单");
			break;
		case 4:

			rl_bottom.setVisibility(View.GONE);

			break;
		case 6:
			rl_bottom.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.VISIBLE);
			btn_pay.setVisibility(View.VISIBLE);
			btn_pay.setText("评价");
			btn_cancel.setText("删除订单");
			break;
		default:
			break;
		}
		lv_order.setAdapter(new BaseAdapter() {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {

				// A new row is inflated on every call instead of reusing convertView; blocking
				// descendant focus lets row taps reach the ListView's item-click listener.
				View view = getLayoutInflater().inflate(
						R.layout.item_order_detail, null);
				((ViewGroup) view)
						.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				TextView tv_nums = (TextView) view.findViewById(R.id.tv_nums);
				TextView tv_zujing = (TextView) view
						.findViewById(R.id.tv_zujing);
				TextView tv_money = (TextView) view
						.findViewById(R.id.tv_money);
				ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);


				// position indexes the same detail list that getCount sizes, so it stays in range.
				OrderDetail orderDetail = orderList.getOrderDetails().get(
						position);
				tv_name.setText(orderDetail.GoodsName);
				tv_nums.setText("X" + orderDetail.num);
				tv_zujing.setText(orderDetail.rental + "元");
				tv_money.setText(orderDetail.deposit + "元");
				ToolImage.getImageLoader().displayImage(
						orderDetail.GoodsImages, iv_pic, options);
				return view;
			}

			// getItemId and getItem return fixed values; the click listener reads the detail by
			// position instead of through the adapter.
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
		Utility.setListViewHeightBasedOnChildren(lv_order);
		lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The store id comes from the order, while the goods id, name, rental and deposit
				// come from the tapped detail.
				OrderDetail orderDetail = orderList.getOrderDetails().get(position);
				Intent intent = new Intent(OrderDetailActivity.this,
						ShopDeatilActivity.class);
				intent.putExtra("goodsId", orderDetail.goodsId);
				intent.putExtra("name", orderDetail.GoodsName);
				intent.putExtra("storeId", orderList.storeId);
				intent.putExtra("money", orderDetail.rental);
				intent.putExtra("yajin", orderDetail.deposit);
				startActivity(intent);

			}
		});
	}

	/**
	 * Appends the login token and then an orderId query parameter to the detail URL and posts with
	 * no JSON body; the reply is only printed, and parse errors are logged.
	 */
	private void showOrderDetail(String orderId) {
		HttpUtil.addJsonPostRequest(URLDefind.ORDER_DETAIL()
				+ GloData.getLoginInfo().getToken() + "&orderId=" + orderId,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							System.out.println(jsonObject + "====================1");
							jsonObject.getString("retcode").equals("0");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				});

	}

	/**
	 * An order whose status string is "6" gets the delete prompt with action 6; every other status
	 * gets the cancel prompt with action 1.
	 */
	public void cancel(View view) {
		if (orderList.status.equals("6")) {
			showDialog("您确定要删除订单吗？", 6, orderList);
		} else {
			showDialog("您确定要取消该订单吗?", 1, orderList);
		}
	}

	/**
	 * The status value chooses what the confirm button does: 1 cancels the order and 6 deletes
	 * it. The right button just closes the dialog, and the left one closes it after running the
	 * chosen action.
	 */
	public void showDialog(String msg, final int status,
			final OrderList orderList) {
		new MyDialog(OrderDetailActivity.this, R.style.MyDialog, msg, "确定",
				"取消", "", false, new MyDialog.DialogClickListener() {

					@Override
					public void onRightBtnClick(Dialog dialog) {
						dialog.cancel();
					}

					@Override
					public void onLeftBtnClick(Dialog dialog, EditText et_orderNo) {
						// Any action value other than 1 or 6 sends no request and only closes the
						// dialog.
						switch (status) {
						case 1:
							cancelOrder(orderList, URLDefind.CANCEL_ORDER());
							break;
						case 6:
							cancelOrder(orderList, URLDefind.DELETE_OREDER());
							break;

						default:
							break;
						}
						dialog.cancel();

					}
				}).show();
	}

	/**
	 * The progress dialog opened here has to be closed on every path. A parsed or unparsable
	 * response closes it in the finally block, and a network error closes it in the error
	 * listener. The url chooses between cancelling and deleting the order.
	 */
	private void cancelOrder(final OrderList orderList, String url) {
		CustomProgressDialogs.startDialogs(this, null);
		Map<String, String> map = new HashMap<String, String>();
		// Only the order id goes in the form body; the token is appended straight onto the url
		// with no separator.
		map.put("orderId", orderList.orderId);

		HttpUtil.start(url
				+ GloData.getLoginInfo().getToken(), map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String dataStr) {
						try {
							final JSONObject jsonObject = new JSONObject(
									dataStr);
							if (jsonObject.getString("retcode").equals("0")) {
								// On retcode "0" the toast and finish are posted to the main
								// thread, and the finally block then queues closing the dialog
								// after them.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												OrderDetailActivity.this,
												"操作成功", Toast.LENGTH_LONG)
												.show();
										finish();
									}
								});

							} else {
								// A non-zero retcode shows the server's msg; if msg is missing,
								// getString throws and the catch only logs it, with no toast.
								final String msg = jsonObject.getString("msg");
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												OrderDetailActivity.this, msg,
												Toast.LENGTH_LONG).show();

									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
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
								Toast.makeText(OrderDetailActivity.this, "网络异常",
										Toast.LENGTH_LONG).show();
								CustomProgressDialogs.stopDialogs();
							}
						});
					}
				});

	}

	/**
	 * Handles the title-bar back view and the pay button, the two views registered with this
	 * listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_pay:
			Intent intent;
			// For status "6" the pay button acts as the review action, and the whole order is
			// handed to the review screen.
			if (orderList.status.equals("6")) {
				intent = new Intent(this, AppraiseActivity.class);
				intent.putExtra("orderList", orderList);
				startActivity(intent);
				break;
			}
			// Otherwise each detail's orderId is joined with commas and the quantities are summed.
			// Details with ids a and b and num values "2" and "1" give "a,b" and 3, sent as the
			// string "3". At least one detail is needed, because with none lastIndexOf returns -1
			// and deleteCharAt throws.
			int num = 0;
			StringBuffer sb = new StringBuffer();
			for (OrderDetail orderDetail : orderList.getOrderDetails()) {
				sb.append(orderDetail.orderId);
				sb.append(",");
				num += Integer.parseInt(orderDetail.num);
			}
			// Drop the trailing separator
			sb = sb.deleteCharAt(sb.lastIndexOf(","));
			intent = new Intent(this, PayActivity.class);
			intent.putExtra("orderIds", sb.toString());
			intent.putExtra("money", orderList.totalAmount);
			intent.putExtra("num", num + "");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
