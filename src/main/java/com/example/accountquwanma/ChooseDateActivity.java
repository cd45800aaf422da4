/*
 * Lets the user pick a date range on a calendar and a quantity, then posts both with goodsId and
 * the login token to the cart-confirm endpoint. onCreate wires the views and limits the calendar
 * to one year either side of today, with today preselected. onClick handles back, minus, plus and
 * checkout; checkout reads the static selectedCells list shared with CalendarPickerView and passes
 * the range to goPay. On a "0" retcode goPay opens ActivityShopActivity with a cart id from the
 * response and closes this screen.
 */
package com.example.accountquwanma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.accountquwanma.defind.URLDefind;
import com.example.accountquwanma.entity.CarInfo;
import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.http.HttpUtil;
import com.example.accountquwanma.utils.TitleBarControl;
import com.example.accountquwanma.view.CalendarPickerView;
import com.example.accountquwanma.view.MonthCellDescriptor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseDateActivity extends Activity implements View.OnClickListener{
	
	private RelativeLayout rl_jian;
	private RelativeLayout rl_add;
	private TextView tv_edit_num1;
	/**
	 * Quantity mirrored in tv_edit_num1; starts at 1 and is changed only by the plus and minus
	 * handlers.
	 */
	private int num=1;
	private Button btn_jiesuan;
	private String goodsId;
	private Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_date);
		// Read once from the launching Intent and appended to every request; if the extra is
		// absent, string concatenation writes "null".
		goodsId=getIntent().getStringExtra("goodsId");
		TitleBarControl.init(ChooseDateActivity.this, "选择日期","", true, true,false);
		TitleBarControl.getBack().setOnClickListener(this);
		rl_jian = (RelativeLayout) findViewById(R.id.rl_jian);
		rl_add = (RelativeLayout) findViewById(R.id.rl_add);
		tv_edit_num1=(TextView) findViewById(R.id.tv_edit_num1);
		btn_jiesuan =(Button) findViewById(R.id.btn_jiesuan);
		btn_jiesuan.setOnClickListener(this);
		rl_jian.setOnClickListener(this);
		rl_add.setOnClickListener(this);
		 // The calendar runs from one year ago to one year ahead of now.
		 Calendar nextYear = Calendar.getInstance();
	        nextYear.add(Calendar.YEAR, 1);
	  
	        Calendar lastYear = Calendar.getInstance();
	        lastYear.add(Calendar.YEAR, -1);

	        CalendarPickerView calendar_view = (CalendarPickerView) findViewById(R.id.calendar_view);
	        calendar_view.init(lastYear.getTime(), nextYear.getTime()) .withSelectedDate(new Date());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.rl_jian:
			// The bound is checked on the displayed text rather than num; both move together, so
			// at 2 minus gives 1 and at 1 nothing changes.
			int current=Integer.parseInt(tv_edit_num1.getText().toString());
			if(current>1){
				num--;
				tv_edit_num1.setText(num+"");
			}
			break;
		case R.id.rl_add:
			num++;
			tv_edit_num1.setText(num+"");
			break;
		case R.id.btn_jiesuan:
			// Static list owned by CalendarPickerView, read directly; its size tells how many
			// cells the calendar has recorded.
			LinkedList<MonthCellDescriptor> list=CalendarPickerView.selectedCells;
			// One cell means only the start is picked, so the user is asked for a return date and
			// no request is sent.
			if(list.size()==1){
				Toast.makeText(ChooseDateActivity.this, "请选择归还日期", Toast.LENGTH_LONG).show();
			}else{
				if(list.size()==3){
					// With three cells the oldest is dropped, leaving the last two as the range;
					// this mutates the shared static list.
					list.removeFirst();
				}
				String startDate;
				String endDate;
				// Dates are compared in milliseconds so click order doesn't matter: picking the
				// 20th then the 5th still gives startDate the 5th. Equal dates take the else
				// branch and give the same start and end.
				if(list.getFirst().getDate().getTime()<list.getLast().getDate().getTime()){
					startDate=dateToString(list.getFirst().getDate(), "yyyy-MM-dd");
					endDate=dateToString(list.getLast().getDate(), "yyyy-MM-dd");
				}else{
					endDate=dateToString(list.getFirst().getDate(), "yyyy-MM-dd");
					startDate=dateToString(list.getLast().getDate(), "yyyy-MM-dd");
				}
				// The quantity sent is the displayed text, not num.
				goPay(tv_edit_num1.getText().toString(), startDate,endDate);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 按照格式化每个Date
	 * @param data
	 * @param formatType 格式化
	 * @return
	 */
	public static String dateToString(Date data, String formatType) {
		// A new formatter is built per call, using the default locale.
		return new SimpleDateFormat(formatType).format(data);
	}
	/***
	 * 购物车确认
	 * */
	private void goPay(String num,String startDate,String endDate) {
		// Query fragment appended directly after the token, with values concatenated as they are.
		String path="&goodsId="+goodsId+"&num="+num+"&startDate="+startDate+"&endDate="+endDate;
		HttpUtil.addJsonPostRequest(URLDefind.GOPAY()+ GloData.getLoginInfo().getToken()+path, null,
				new Response.Listener<JSONObject>(){

					@Override
					public void onResponse(JSONObject response) {
						try {
							System.out.println(response.toString()+"================");
							// Only retcode "0" counts as success; any other value shows the
							// server's msg.
							if(response.getString("retcode").equals("0")){
								List<CarInfo> carList = new ArrayList<CarInfo>();
								JSONObject object=response.getJSONObject("cartList"); 
								// Each key's value under cartList is parsed as a List<CarInfo>,
								// and each pass replaces carList, so only the last key's list is
								// kept.
								Iterator<String> iterator = object.keys();  
								while(iterator.hasNext()){  
							        final String key = iterator.next();  
							        String value = object.getString(key);   
							        Gson gson = new Gson();
									TypeToken<List<CarInfo>> entitySubNodeType = new TypeToken<List<CarInfo>>() {
									};
									carList = gson.fromJson(value, entitySubNodeType.getType());    
								}
								
								Intent intent=new Intent(ChooseDateActivity.this,ActivityShopActivity.class);
								// Takes the cartId of the first entry, then finishes so back does
								// not return to this screen.
								intent.putExtra("cartId", carList.get(0).getCartId());
								startActivity(intent);
								finish();
							}else{
								final String msg = response.getString("msg");
								// Toasts go through mHandler, which posts to the thread the
								// activity was constructed on.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(ChooseDateActivity.this, msg, Toast.LENGTH_LONG).show();
									}
								});
							}
							
							
					
						} catch (JSONException e) {
							// A parse failure is only logged; the user stays on this screen.
							e.printStackTrace();
						}
					}
		}, null);
	}
}
