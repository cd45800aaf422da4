/*
 * Lets the user rate and review an order. onCreate reads the serialized OrderList extra, fills in
 * the store name, status, date range, day count and total, and lists each order detail with its
 * image. On submit, onClick checks that text and a rating are present, then builds one score and
 * one content entry per detail and passes them to Appraise. Appraise posts them with the order id,
 * with the login token at the end of the URL. A parsed reply, successful or not, closes the screen
 * after a toast. Network failures only dismiss the progress dialog, leaving the form for another
 * try.
 */
package com.example.accountquwanma;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.accountquwanma.defind.URLDefind;
import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.entity.OrderDetail;
import com.example.accountquwanma.entity.OrderList;
import com.example.accountquwanma.http.ToolImage;
import com.example.accountquwanma.utils.DataUtil;
import com.example.accountquwanma.utils.TitleBarControl;
import com.example.accountquwanma.utils.Utility;
import com.example.accountquwanma.view.CustomProgressDialogs;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AppraiseActivity extends Activity implements View.OnClickListener {

	private Button btn_submit;
	private OrderList orderList;
	private TextView tv_time;
	private TextView tv_total;
	private TextView tv_status;
	private EditText tv_advice;
	private RatingBar room_ratingbar;
	private TextView tv_shop_name;
	private ListView lv_order;
	private DisplayImageOptions options = ToolImage.getFadeOptions(R.drawable.order_moren, R.drawable.order_moren, R.drawable.order_moren);
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appraise);
		TitleBarControl.init(this, "发表评价", "", true, true, false);
		TitleBarControl.getBack().setOnClickListener(this);
	
		// The rest of onCreate dereferences this object and its Store, so the extra must be
		// present.
		orderList = (OrderList) getIntent().getSerializableExtra("orderList");
		lv_order = (ListView) findViewById(R.id.lv_order);
		room_ratingbar = (RatingBar) findViewById(R.id.room_ratingbar);
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_advice = (EditText) findViewById(R.id.tv_advice);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_status = (TextView) findViewById(R.id.tv_status);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		tv_shop_name.setText(orderList.Store.getTitle());
		tv_status.setText(orderList.OrderStatus);
		String beginTime = DataUtil.stringToDate5(orderList.startDate);
		String endTime = DataUtil.stringToDate5(orderList.endDate);
		// The label joins the two formatted dates and the day count; dates formatted as X and Y
		// with days 3 give "X-Y    共3天".
		tv_time.setText(beginTime + "-" + endTime + "    共" + orderList.days + "天");
		tv_total.setText(orderList.totalAmount + "元");
		// The adapter only displays rows: getCount follows the order detail list, while getItem
		// and getItemId return fixed values, so looking items up through it yields nothing useful.
		lv_order.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return orderList.getOrderDetails().size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = getLayoutInflater().inflate(R.layout.item_order_detail, null);
				((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				TextView tv_nums = (TextView) view.findViewById(R.id.tv_nums);
				TextView tv_zujing = (TextView) view.findViewById(R.id.tv_zujing);
				TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
				ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
				OrderDetail orderDetail = orderList.getOrderDetails().get(position);
				// Each row shows the quantity as "X" plus num, and the rental and deposit with a 元
				// suffix; num 2 renders as "X2".
				tv_name.setText(orderDetail.GoodsName);
				tv_nums.setText("X" + orderDetail.num);
				tv_zujing.setText(orderDetail.rental + "元");
				tv_money.setText(orderDetail.deposit + "元");
				ToolImage.getImageLoader().displayImage(orderDetail.GoodsImages, iv_pic, options);
				return view;
			}
		});

		Utility.setListViewHeightBasedOnChildren(lv_order);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_submit:
			// Empty text is checked before the rating, so a submit with neither shows only the
			// empty-content toast.
			if (tv_advice.getText().toString().isEmpty()) {
				Toast.makeText(AppraiseActivity.this, "评价内容不能为空", Toast.LENGTH_LONG).show();
			} else if (room_ratingbar.getRating() == 0) {
				Toast.makeText(AppraiseActivity.this, "请给商品打分", Toast.LENGTH_LONG).show();
			} else {
				List<String> scores = new ArrayList<String>();
				List<String> contents = new ArrayList<String>();
				// Every detail gets the same score and the same text, because the form has one
				// rating bar and one text box. For example, three details with progress 4 give
				// scores [4, 4, 4] and three copies of the text.
				for (int i = 0; i < orderList.getOrderDetails().size(); i++) {
					// The score sent is the bar's integer progress, not the float from getRating
					// that the zero check used.
					scores.add(room_ratingbar.getProgress() + "");
					contents.add(tv_advice.getText()+"");
				}
				System.out.println(scores.toString()+"============"+contents.toString());
				Appraise(scores, contents);
			}
			break;

		case R.id.back:
			finish();
			break;
		}
	}

	private void Appraise(List<String> scores, List<String> contents) {
		CustomProgressDialogs.startDialogs(AppraiseActivity.this, null);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams map = new RequestParams();
		// score and content go out as parallel lists whose positions match the order detail
		// positions.
		map.put("score", scores);
		map.put("content", contents);
		map.put("orderId", orderList.orderId);

		Gson gson = new Gson();
		gson.toJson(map);

		client.post(URLDefind.COMMENTSAVE() + GloData.getLoginInfo().getToken(), map, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.out.println(response + "=========");
				try {
					// The success and error branches both toast and then finish, so the screen
					// closes for any parsed reply; only a JSONException leaves it open.
					if (response.getString("retcode").equals("0")) {
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(AppraiseActivity.this, "感谢您的评价,我们会做到更好!", Toast.LENGTH_LONG).show();
								finish();
							}
						});
					} else {
						final String msg = response.getString("msg");
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(AppraiseActivity.this, msg, Toast.LENGTH_LONG).show();
								finish();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// This dismissal is queued on the same handler after the toast-and-finish
					// runnable, so it runs after finish has been requested.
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
				// A failed request keeps the form filled in, so the user can submit again.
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
