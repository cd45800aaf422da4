/*
 * Runs the main screen: three fragments declared in activity_main are switched from a bottom radio
 * group so that one is shown at a time. onCreate first stores the device's Android ID and starts
 * an asynchronous request whose parsed hot-search list goes into GloData, then finds the
 * fragments, wires the radio group and shows the home fragment. Every tab change builds a new
 * transaction that hides all three fragments and shows the chosen one, colouring its button green
 * and the others grey. The back key sends the task to the background instead of finishing the
 * activity.
 */
package com.example.accountquwanma;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.entity.ImageBiner;
import com.example.accountquwanma.entity.SearchInfo;
import com.example.accountquwanma.fragment.HomePagerFragment;
import com.example.accountquwanma.http.HttpUtil;
import com.example.accountquwanma.utils.TitleBarControl;
import com.example.accountquwanma.utils.ToolNetwork;
import com.example.accountquwanma.view.CustomProgressDialogs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 *
 */
public class MainActivity extends FragmentActivity {
	/**
	 * Created on the main thread with the activity, so network callbacks can post dialog and toast
	 * work back to the UI thread.
	 */
	private Handler mHandler = new Handler();
	private ArrayList<String> mImageUrl = new ArrayList<String>();

	private RadioGroup bottomRg;

	/**
	 * Index 0 is home, 1 is order and 2 is settings, matching rb_homepage, rb_order and rb_set;
	 * filled from the layout in onCreate.
	 */
	private Fragment mFragments[];
	private RadioButton rb_homepage;
	private RadioButton rb_order;
	private RadioButton rb_set;
	private FragmentManager fragmentManager;
	/**
	 * Replaced on every tab change, because a committed transaction cannot be reused.
	 */
	private FragmentTransaction fragmentTransaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ToolNetwork.InitLocation(this);
		showUDID();
		// Asynchronous: the response may arrive after the fragments below are set up, and only
		// then does GloData receive the search list.
		showHotSearch();
		mFragments = new Fragment[3];
		fragmentManager = getSupportFragmentManager();
		// The fragments are looked up by id, so all three must be declared in activity_main;
		// findFragmentById returns null for a missing one.
		mFragments[0] = fragmentManager
				.findFragmentById(R.id.fragement_homepage);
		mFragments[1] = fragmentManager.findFragmentById(R.id.fragement_order);
		mFragments[2] = fragmentManager
				.findFragmentById(R.id.fragement_setting);

		TitleBarControl.init(this, "", "", false, false, false);
		// This checks rb_homepage before the change listener is attached, so no callback fires for
		// the initial state; that is why the first show is done explicitly below.
		setFragmentIndicator();
		// Hiding all three before showing index 0 leaves only the home fragment visible, whatever
		// the layout shows by default.
		fragmentTransaction = fragmentManager.beginTransaction()
				.hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]);
		fragmentTransaction.show(mFragments[0]).commit();
		
		TitleBarControl.getRight().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so super never finishes the activity; the task
		// keeps running in the background.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// 返回当前界面后台运行
			moveTaskToBack(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	// 设置热点搜索
	private void showHotSearch() {
		Map<String, String> map = new HashMap<String, String>();
		// The request asks the config endpoint for the "goods.scenery" object and sends count=9.
		map.put("obj", "goods.scenery");
		map.put("count", "9");
		HttpUtil.start("http://shop.example/index.php?r=api/basis/getConfig&return=json",
				map, new Response.Listener<String>() {

					@Override
					public void onResponse(String dataStr) {
						try {
							JSONObject jsonObject = new JSONObject(dataStr);

							// retcode is compared as the string "0"; any other code leaves GloData
							// unchanged, and a missing key throws JSONException, which is only
							// logged.
							if (jsonObject.getString("retcode").equals("0")) {
								Gson gson = new Gson();
								TypeToken<List<SearchInfo>> token = new TypeToken<List<SearchInfo>>() {
								};
								// "list" is read back as a JSON string and parsed by Gson, and the
								// TypeToken keeps the generic List<SearchInfo> type at runtime.
								List<SearchInfo> list = gson.fromJson(jsonObject.getString("list"),token.getType());
								GloData.setSearchInfos(list);
							}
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

	// 显示幻灯片
	private void showBiner() {
		CustomProgressDialogs.startDialogs(this, null);

		Map<String, String> map = new HashMap<String, String>();
		map.put("obj", "goods.iosBannar");
		HttpUtil
				.start("http://shop.example/index.php?r=api/basis/getConfig&return=json",
						map, new Response.Listener<String>() {

							@Override
							public void onResponse(String dataStr) {
								try {
									JSONObject jsonObject = new JSONObject(
											dataStr);

									if (jsonObject.getString("retcode").equals(
											"0")) {
										String listStr = jsonObject
												.getString("list");
										Gson gson = new Gson();
										TypeToken<List<ImageBiner>> token = new TypeToken<List<ImageBiner>>() {
										};
										List<ImageBiner> list = gson.fromJson(
												listStr, token.getType());
										for (int i = 0; i < list.size(); i++) {
											mImageUrl
													.add("http://shop.example/"
															+ list.get(i).img);
										}

									}
								} catch (JSONException e) {
									e.printStackTrace();
								} finally {
									mHandler.post(new Runnable() {

										@Override
										public void run() {
											CustomProgressDialogs
													.stopDialogs();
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
										CustomProgressDialogs.stopDialogs();
										Toast.makeText(MainActivity.this, "网络异常",
												Toast.LENGTH_LONG).show();
									}
								});
							}
						});

	}

	private void showUDID() {
		String androidId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// The per-device ANDROID_ID is kept globally as the udid for other code to read.
		GloData.setUdid(androidId);
	}

	private void setFragmentIndicator() {
		bottomRg = (RadioGroup) findViewById(R.id.rg_bottom);
		rb_homepage = (RadioButton) findViewById(R.id.rb_homepage);
		rb_order = (RadioButton) findViewById(R.id.rb_order);
		rb_set = (RadioButton) findViewById(R.id.rb_set);
		rb_homepage.setChecked(true);
		rb_homepage.setTextColor(Color.rgb(0, 193, 92));
		// An alpha of 80 out of 255 makes the bar background translucent.
		bottomRg.getBackground().setAlpha(80);
		// Runs on every tap of the home button, even when it is already checked, in addition to
		// the check-change listener; it moves HomePagerFragment's static lv_shop list to position
		// 1.
		rb_homepage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HomePagerFragment.lv_shop.setSelection(1);
			}
		});
		bottomRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each change starts by hiding all three fragments, so only the one shown in the
				// matching case stays visible.
				fragmentTransaction = fragmentManager.beginTransaction()
						.hide(mFragments[0]).hide(mFragments[1])
						.hide(mFragments[2]);
				switch (checkedId) {
				case R.id.rb_homepage:
					fragmentTransaction.show(mFragments[0]).commit();
					rb_homepage.setTextColor(Color.rgb(0, 193, 92));
					rb_order.setTextColor(Color.rgb(146, 146, 146));
					rb_set.setTextColor(Color.rgb(146, 146, 146));
					break;
				case R.id.rb_order:
					rb_order.setTextColor(Color.rgb(0, 193, 92));
					rb_homepage.setTextColor(Color.rgb(146, 146, 146));
					rb_set.setTextColor(Color.rgb(146, 146, 146));
					fragmentTransaction.show(mFragments[1]).commit();
					// commit only schedules the transaction, so isHidden still reports the
					// pre-change state here; if the tab was hidden, onResume is called directly to
					// refresh it.
					if (mFragments[1].isHidden()) {

						mFragments[1].onResume(); // 强制调用 Fragment.onResume();
					}
					break;

				case R.id.rb_set:
					rb_set.setTextColor(Color.rgb(0, 193, 92));
					rb_order.setTextColor(Color.rgb(146, 146, 146));
					rb_homepage.setTextColor(Color.rgb(146, 146, 146));
					fragmentTransaction.show(mFragments[2]).commit();
					if (mFragments[2].isHidden()) {

						mFragments[2].onResume(); // 强制调用 Fragment.onResume();
					}
					break;

				}

			}

		});
	}

}
