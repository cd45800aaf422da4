/*
 * Shows the cart held in GloData as a checkout screen and submits it as one order. init hands the
 * shared cart list to OrderInfoAdapter, which renders one row per CarName group and nests an
 * OrderDetailInfoAdapter list of that group's CarInfo items inside each row. In the same pass,
 * init gathers every item's cart id and counts the items. Pressing submit posts those ids and the
 * login token; a retcode of "0" opens PayActivity with the returned order ids, the total and the
 * item count, then closes this screen. Other retcodes and parse errors show a toast, and both the
 * success and the failure callbacks stop the progress dialog.
 */
package com.example.accountquwanma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.accountquwanma.defind.URLDefind;
import com.example.accountquwanma.entity.CarInfo;
import com.example.accountquwanma.entity.CarName;
import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.entity.SubmitOrder;
import com.example.accountquwanma.http.ToolImage;
import com.example.accountquwanma.utils.DataUtil;
import com.example.accountquwanma.utils.TitleBarControl;
import com.example.accountquwanma.utils.Utility;
import com.example.accountquwanma.view.CustomProgressDialogs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrderActivity extends Activity implements View.OnClickListener{
    private ListView lv_order;
    private OrderInfoAdapter adapter;
    private Button btn_submit;
    /**
     * Shared by every detail row's image load in OrderDetailInfoAdapter.
     */
    private DisplayImageOptions options = ToolImage.getFadeOptions(R.drawable.moren, R.drawable.moren, R.drawable.moren);
    /**
     * Filled once in init and sent unchanged by submitOrder, so it reflects the cart as it was
     * when the screen was created.
     */
    private List<String> carIds = new ArrayList<String>();
    private Handler mHandler = new Handler();
    /**
     * Total item count over all groups; for example, groups holding 2 and 3 items give 5 cart ids
     * and num = 5.
     */
    private int num = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_submit_order);
	TitleBarControl.init(this, "确认订单", "", true, true, false);
	TitleBarControl.getBack().setOnClickListener(this);
	init();
    }
    private void init() {
	lv_order = (ListView) findViewById(R.id.lv_order);
	btn_submit = (Button) findViewById(R.id.btn_submit);
	btn_submit.setOnClickListener(this);
	adapter = new OrderInfoAdapter();
	// The adapter keeps the list object returned by GloData, not a copy made here.
	adapter.setList(GloData.getCarList());
	lv_order.setAdapter(adapter);
	// collect the cart ids of all items and count them
	for (int i = 0; i < GloData.getCarList().size(); i++) {
	    for (int j = 0; j < GloData.getCarList().get(i).getList().size(); j++) {
		carIds.add(GloData.getCarList().get(i).getList().get(j).getCartId());
		num++;
	    }
	}
    }
    
    @Override
    protected void onDestroy() {
	// kept when the system recreates this screen, whose init reads the list again
	if (isFinishing()) {
	    GloData.setCarList(null);
	}
	super.onDestroy();
    }
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_submit:
	    submitOrder();
	    break;
	case R.id.back:
		this.finish();
		break;
	default:
	    break;
	}
    }
    private void submitOrder() {
	// Opened before the request; only the response callbacks below close it, through mHandler.
	CustomProgressDialogs.startDialogs(this, null);
	AsyncHttpClient client = new AsyncHttpClient();
	RequestParams map = new RequestParams();
	map.put("cartId", carIds); 
	map.put("shipping", "2"); 
	// The token is appended straight to the URL, so GloData.getLoginInfo() must be non-null when
	// submit is pressed.
	client.post(URLDefind.SUBMIT_ORDER() +GloData.getLoginInfo().getToken(), map, new JsonHttpResponseHandler(){
	    @Override
	    public void onSuccess(int statusCode, Header[] headers,
		    JSONObject response) {
		System.out.println(response+"=========");
		try {
		    // The retcode is compared as the string "0"; a missing key throws JSONException and
		    // lands in the catch, which shows the network toast.
		    if (response.getString("retcode").equals("0")) {
        	    	Gson gson = new Gson();
        	    	String orderList = response.getString("ordList");
        	    	TypeToken<List<SubmitOrder>> typeToken = new TypeToken<List<SubmitOrder>>(){};
        	    	List<SubmitOrder> list = gson.fromJson(orderList, typeToken.getType());
        	    	Intent intent = new Intent(SubmitOrderActivity.this,PayActivity.class);
        	    	String orderId = response.getString("orderIds");
        	    	String total = response.getString("total");
        	    	intent.putExtra("orderIds", orderId);
        	    	intent.putExtra("money", total);
        	    	// The count travels as a string extra, so 5 becomes "5".
        	    	intent.putExtra("num", num+"");
        	    	startActivity(intent);
        	    	// Finishing here makes isFinishing() true in onDestroy, which clears the
        	    	// shared cart list, and Back from PayActivity does not return to this screen.
        	    	finish();
		    } else {
        	    	// Read into a final local so that the Runnable posted to the main thread can
        	    	// use it.
        	    	final String msg = response.getString("msg");
        	    	mHandler.post(new Runnable() {
        		    
        		    @Override
        		    public void run() {
        			Toast.makeText(SubmitOrderActivity.this, msg, Toast.LENGTH_LONG).show();
        		    }
        		});
		    }
		} catch (JSONException e) {
		    e.printStackTrace();
		    mHandler.post(new Runnable() {
			
			@Override
			public void run() {
			    Toast.makeText(SubmitOrderActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		    });
		} finally{
		    // The finally block runs after the success branch, the error-message branch and the
		    // catch alike, so the dialog is closed on each of those paths.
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
	    public void onFailure(int statusCode, Header[] headers,
		    String responseString, Throwable throwable) {
		mHandler.post(new Runnable() {
		    
		    @Override
		    public void run() {
			CustomProgressDialogs.stopDialogs();
		    }
		});
		System.out.println(responseString+"========");
		super.onFailure(statusCode, headers, responseString, throwable);
	    }
	    @Override
	    public void onFailure(int statusCode, Header[] headers,
		    Throwable throwable, JSONObject errorResponse) {
		// no body, or a JSON one, comes here instead; the dialog closes all the same
		onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
	    }
	});
    }
    /**
     * Builds the inner list of one group: one row per CarInfo in the CarName passed to the
     * constructor.
     */
    class OrderDetailInfoAdapter extends BaseAdapter{
	private LayoutInflater inflater = getLayoutInflater();
	private CarName carName;
	public OrderDetailInfoAdapter(CarName carName) {
	    this.carName = carName;
	}
	@Override
	public int getCount() {
	    return carName.getList().size();
	}

	@Override
	public Object getItem(int position) {
	    return carName.getList().get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    // A new view is inflated on every call and convertView is ignored, so each row is built
	    // from scratch.
	    convertView = inflater.inflate(R.layout.item_shop_submit, null);
	    ImageView iv_photo = (ImageView) convertView.findViewById(R.id.iv_detail_img);
	    TextView tv_name = (TextView) convertView.findViewById(R.id.tv_detail_name);
	    TextView tv_startTime = (TextView) convertView.findViewById(R.id.tv_detail_starttime);
	    TextView tv_endTime = (TextView) convertView.findViewById(R.id.tv_detail_endtime);
	    TextView tv_addtimeNum = (TextView) convertView.findViewById(R.id.tv_detail_addtime);
	    TextView tv_rent = (TextView) convertView.findViewById(R.id.tv_detail_rent);
	    TextView tv_cash = (TextView) convertView.findViewById(R.id.tv_detail_cash);
	    TextView tv_detail_num = (TextView) convertView.findViewById(R.id.tv_detail_num);
	    CarInfo carInfo = carName.getList().get(position);
	    // The goods thumb path is appended to a fixed host; the options show the placeholder while
	    // loading or when loading fails.
	    ToolImage.getImageLoader().displayImage("http://rental.example/"+carInfo.getGoods().thumb, iv_photo, options);
	    tv_name.setText(carInfo.getGoods().goodsName+"");
	    // A date that already contains '-' is shown as it is; any other value is converted by
	    // DataUtil.stringToDate3. The end date below follows the same rule.
	    if (carInfo.getStartDate().contains("-")) {
		tv_startTime.setText(carInfo.getStartDate());
	    }else {
		tv_startTime.setText(DataUtil.stringToDate3(carInfo.getStartDate()));
	    }
	    
	    if (carInfo.getEndDate().contains("-")) {
		tv_endTime.setText(carInfo.getEndDate());
	    }else {
		tv_endTime.setText(DataUtil.stringToDate3(carInfo.getEndDate()));
	    }
	    tv_detail_num.setText("X"+carInfo.getNum());
	    tv_addtimeNum.setText(carInfo.getDays());
	    tv_rent.setText(carInfo.getGoods().rental);
	    tv_cash.setText(carInfo.getGoods().deposit);
	    return convertView;
	}
	
    }
    /**
     * Builds the outer list: one row per CarName, showing its name and a nested ListView of its
     * items.
     */
    class OrderInfoAdapter extends BaseAdapter{
	private LayoutInflater inflater = getLayoutInflater();
	private List<CarName> list = new ArrayList<CarName>();
	public List<CarName> getList() {
	    return list;
	}

	public void setList(List<CarName> list) {
	    this.list = list;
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
	    convertView = inflater.inflate(R.layout.item_submit_order, null);
	    ListView listView = (ListView) convertView.findViewById(R.id.lv_orderDetail);
	    TextView tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
	    CarName carName = list.get(position);
	    System.out.println(carName.getList().size()+"=======1========");
	    tv_addr.setText(carName.name);
	    // A fresh inner adapter is created for each outer row, so the nested list always shows the
	    // group at this position.
	    OrderDetailInfoAdapter adapter = new OrderDetailInfoAdapter(carName);
	    listView.setAdapter(adapter);
	    // The height of the nested ListView is set from its children after the adapter is
	    // attached.
	    Utility.setListViewHeightBasedOnChildren(listView);
	    return convertView;
	}
	
    }
}
