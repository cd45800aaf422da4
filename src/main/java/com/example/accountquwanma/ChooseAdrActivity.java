/*
 * Lets the user pick a city, either the located one or one from a hot-city grid loaded from the
 * server. Both choices post a FragmentStatus event on the default EventBus with the "code" tag,
 * the city code and its name. They then store the code and name in GloData and close the screen.
 * showHostCitys fills the CityAdapter on the UI thread through mHandler, after appending a
 * trailing entry that the grid click ignores.
 */
package com.example.accountquwanma;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.accountquwanma.adapter.CityAdapter;
import com.example.accountquwanma.entity.Citys;
import com.example.accountquwanma.entity.FragmentStatus;
import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.http.HttpUtil;
import com.example.accountquwanma.utils.TitleBarControl;
import com.example.accountquwanma.view.CustomProgressDialogs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAdrActivity extends Activity implements View.OnClickListener {

	private GridView gv_city;
	private CityAdapter adapter;
	private TextView tv_currentCity;
	private String[] citys = new String[] { "北京", "上海", "广州", "重庆", "合肥", "河北", "海口", "南京", "青岛", "三亚", "深圳", "无锡", "厦门", "开通中..." };
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_adr);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		TitleBarControl.init(this, "选择地区", "", true, true, false);
		TitleBarControl.getBack().setOnClickListener(this);
		gv_city = (GridView) findViewById(R.id.gv_city);
		tv_currentCity = (TextView) findViewById(R.id.tv_currentCity);
		adapter = new CityAdapter(ChooseAdrActivity.this);
		gv_city.setAdapter(adapter);
		// Falls back to the location-failure text when no located place name is stored.
		if (GloData.getLocationStr() != null) {
			tv_currentCity.setText(GloData.getLocationStr());
		} else {
			tv_currentCity.setText("定位失败");
		}
		tv_currentCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If no located code is stored, the tap does nothing. Otherwise the event is
				// posted first, and only then is GloData updated and the screen closed.
				if (GloData.getDingweiCode() != null) {
					EventBus.getDefault().post(new FragmentStatus("code", GloData.getDingweiCode(), GloData.getLocationStr()));
					if (GloData.getDingweiCode() != null) {
						GloData.setCurrentCode(GloData.getDingweiCode());
						GloData.setSelectAdr(GloData.getLocationStr());
						finish();
					} else {
						Toast.makeText(ChooseAdrActivity.this, "定位失败", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		showHostCitys();
		gv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				final Citys citys = (Citys) adapter.getItem(position);
				// Cells whose code is "0" do nothing. showHostCitys appends one entry built with
				// "0" as its second argument, so a reply with three cities shows four cells.
				if (!citys.code.equals("0")) {
					System.out.println(citys.code + "====================");
					EventBus.getDefault().post(new FragmentStatus("code", citys.code, citys.names));
					GloData.setCurrentCode(citys.code);
					GloData.setSelectAdr(citys.names);
					finish();
				}
			}
		});

	}

	private void showHostCitys() {
		CustomProgressDialogs.startDialogs(ChooseAdrActivity.this, null);
		Map<String, String> map = new HashMap<String, String>();
		map.put("obj", "area.hot");
		HttpUtil.start("http://hotcity.example/index.php?r=api/basis/hotCity&return=json", map, new Response.Listener<String>() {

			@Override
			public void onResponse(String dataStr) {
				try {
					JSONObject jsonObject = new JSONObject(dataStr);
					// A non-zero retcode leaves the adapter's list untouched; only the dialog is
					// closed.
					if (jsonObject.getString("retcode").equals("0")) {
						Gson gson = new Gson();
						String list = jsonObject.getString("list");
						TypeToken<LinkedList<Citys>> type = new TypeToken<LinkedList<Citys>>() {
						};
						final LinkedList<Citys> list2 = gson.fromJson(list, type.getType());
						// Appended after parsing, so it always sits after every server city.
						list2.addLast(new Citys("开通中...", "0"));
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// The list is replaced and the grid refreshed inside the posted
								// runnable, because views may only be changed on the UI thread.
								adapter.setList(list2);
								adapter.notifyDataSetChanged();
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
			public void onErrorResponse(VolleyError error) {
				// Network errors show a toast and dismiss the dialog; the screen stays open with
				// whatever the grid already shows.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(ChooseAdrActivity.this, "网络异常", Toast.LENGTH_LONG).show();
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
		}
	}
}
