/*
 * Product detail screen for one goods id passed in the starting Intent, with price and deposit
 * labels, a collect toggle and an add-to-cart button. Collection state lives in the collection
 * field and is set either by a Collection event from EventBus or at once by a tap, after which
 * addCollection or deleteCollection call the server and roll the state back on failure. Adding to
 * the cart posts a start date of today and an end date of tomorrow, and when retcode is not "0" it
 * shows the server's message in a dialog leading to ChooseDateActivity. UI work from network
 * callbacks goes through mHandler, and the EventBus registration made in onCreate is undone in
 * onDestroy.
 */
package com.example.accountquwanma;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.accountquwanma.defind.URLDefind;
import com.example.accountquwanma.entity.FragmentStatus;
import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.http.HttpUtil;
import com.example.accountquwanma.utils.TitleBarControl;
import com.example.accountquwanma.view.CustomProgressDialogs;
import com.example.accountquwanma.view.MyDialog;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页
 * 
 */
public class ShopDeatilActivity extends FragmentActivity implements
		View.OnClickListener {
	private TextView tv_money;
	private TextView tv_yajin;
	private TextView tv_text_sc;
	private ImageView iv_sc;
	private LinearLayout ll_collection;
	private String goodsId;
	private Button btn_add;
	/**
	 * "0" (not collected, as the page first shows) until a Collection event arrives. onClick treats
	 * any value other than "0" as collected, so a tap before then takes the add path.
	 */
	private String collection = "0";
	/**
	 * Created with the activity on the main thread, so runnables posted to it from the network
	 * callbacks run on the UI thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_deatil);

		// Registers for FragmentStatus events; this must stay paired with the unregister in
		// onDestroy, or the bus keeps a reference to the destroyed activity.
		EventBus.getDefault().register(this);

		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_yajin = (TextView) findViewById(R.id.tv_yajin);
		tv_text_sc = (TextView) findViewById(R.id.tv_text_sc);
		iv_sc = (ImageView) findViewById(R.id.iv_sc);
		ll_collection = (LinearLayout) findViewById(R.id.ll_collection);
		btn_add = (Button) findViewById(R.id.btn_add);

		btn_add.setOnClickListener(this);
		ll_collection.setOnClickListener(this);
		// goodsId is kept for every later request; the other extras only fill the labels and the
		// title.
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		goodsId = intent.getStringExtra("goodsId");
		String money = intent.getStringExtra("money");
		String yajin = intent.getStringExtra("yajin");
		tv_money.setText(money);
		// A missing yajin extra displays as "null元", because string concatenation turns null into
		// "null".
		tv_yajin.setText(yajin + "元");

		TitleBarControl.init(ShopDeatilActivity.this, name, "", true, true,
				false);
		TitleBarControl.getBack().setOnClickListener(this);
	}

	/**
	 * EventBus delivers this on the main thread because of the onEventMainThread name; only events
	 * named "Collection" are handled, with content "0" meaning not collected and any other content
	 * meaning collected.
	 */
	public void onEventMainThread(FragmentStatus event) {
		if (event.name.equals("Collection")) {
			if (event.content.equals("0")) {
				collection = "0";
				iv_sc.setImageResource(R.drawable.mysc_no);
				tv_text_sc.setText("未收藏");
			} else {
				collection = "1";
				iv_sc.setImageResource(R.drawable.mysc);
				tv_text_sc.setText("已收藏");
			}
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_collection:
			// Without login info the tap only opens LoginActivity and leaves the collection state
			// unchanged.
			if (GloData.getLoginInfo() != null) {
				if (collection.equals("0")) {
					// The request is sent and the state, icon and label flip at once without
					// waiting for the reply; addCollection reverts them to "0" if the call fails.
					addCollection();
					collection = "1";
					iv_sc.setImageResource(R.drawable.mysc);
					tv_text_sc.setText("已收藏");

				} else {
					// Same immediate flip in the other direction; deleteCollection restores "1" on
					// failure.
					deleteCollection();
					collection = "0";
					iv_sc.setImageResource(R.drawable.mysc_no);
					tv_text_sc.setText("未收藏");

				}
			} else {
				Intent intent = new Intent(ShopDeatilActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btn_add:
			if (GloData.getLoginInfo() != null) {
				addCart();
			} else {
				Intent intent = new Intent(ShopDeatilActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/* 加入购物车 */
	private void addCart() {
		// The progress dialog opened here is closed by a posted stopDialogs on every path:
		// success, error reply, bad JSON (through finally) and network error.
		CustomProgressDialogs.startDialogs(ShopDeatilActivity.this, null);
		// The pattern ends in a space, so startDate and endDate are sent with a trailing space.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd ");

		Calendar calendar = Calendar.getInstance();
		// These rolled values are only printed; the calendar is replaced below before any date
		// goes into the map.
		calendar.roll(Calendar.DAY_OF_YEAR, -1);
		System.out.println("昨天： " + df.format(calendar.getTime()));
		calendar.roll(Calendar.DAY_OF_YEAR, +1);
		System.out.println("明天： " + df.format(calendar.getTime()));

		Map<String, String> map = new HashMap<String, String>();
		map.put("goodsId", goodsId);
		map.put("num", "1");

		calendar = Calendar.getInstance();
		System.out.println("今天： " + df.format(calendar.getTime()));
		// startDate is today; endDate, set below, is one day later.
		map.put("startDate", df.format(calendar.getTime()));
		// add, not roll, so the year advances at the turn of the year
		calendar.add(Calendar.DAY_OF_YEAR, +1);
		System.out.println("明天： " + df.format(calendar.getTime()));
		map.put("endDate", df.format(calendar.getTime()));

		// The login token is appended to the end of the ADD_CAR URL; onClick calls addCart only
		// when GloData has login info.
		HttpUtil.start(URLDefind.ADD_CAR() + GloData.getLoginInfo().getToken(),
				map, new Response.Listener<String>() {
					@Override
					public void onResponse(String dataStr) {
						System.out.println(dataStr + "===============");
						try {
							JSONObject jsonObject = new JSONObject(dataStr);
							// A retcode of "0" means success; a missing retcode or a body that
							// does not parse throws JSONException, which is only printed.
							if (jsonObject.getString("retcode").equals("0")) {
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(ShopDeatilActivity.this,
												"加入成功", Toast.LENGTH_LONG).show();
									}
								});
							} else {
								// For any other retcode the server's msg is shown; the dialog's
								// left button opens ChooseDateActivity with the same goodsId.
								final String msg = jsonObject.getString("msg");
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// A screen the user has left shows no dialog.
										if (isFinishing()) {
											return;
										}
										new MyDialog(ShopDeatilActivity.this,
												R.style.MyDialog, msg, "确定",
												"取消", "", false,
												new MyDialog.DialogClickListener() {
													@Override
													public void onLeftBtnClick(
															Dialog dialog,
															EditText et_orderNo) {
														Intent intent = new Intent(
																ShopDeatilActivity.this,
																ChooseDateActivity.class);
														intent.putExtra(
																"goodsId",
																goodsId);
														startActivity(intent);
														dialog.dismiss();
													}

													@Override
													public void onRightBtnClick(
															Dialog dialog) {
														dialog.cancel();

													}
												}).show();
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
						// A network error only closes the progress dialog and shows the user no
						// message.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								CustomProgressDialogs.stopDialogs();
							}
						});
					}
				});

	}

	/**
	 * Asks the server to remove goodsId from the user's collection; onClick has already shown the
	 * item as not collected, so only failures change the UI here.
	 */
	private void deleteCollection() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("goodsId", goodsId);
		HttpUtil.start(URLDefind.DELETE_COLLECTION()
				+ GloData.getLoginInfo().getToken(), map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String dataStr) {
						try {
							System.out.println(dataStr + "==================");
							JSONObject jsonObject = new JSONObject(dataStr);
							// Any retcode other than "0" puts the state, icon and label back to
							// collected; a JSON error is only printed and leaves the not-collected
							// state in place.
							if (!jsonObject.getString("retcode").equals("0")) {
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(ShopDeatilActivity.this,
												"取消收藏失败", Toast.LENGTH_LONG).show();
										collection = "1";
										iv_sc.setImageResource(R.drawable.mysc);
										tv_text_sc.setText("已收藏");
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error rolls back the same way as a failing retcode.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(ShopDeatilActivity.this,
										"取消收藏失败", Toast.LENGTH_LONG).show();
								collection = "1";
								iv_sc.setImageResource(R.drawable.mysc);
								tv_text_sc.setText("已收藏");
							}
						});

					}
				});
	}

	/**
	 * Counterpart of deleteCollection for adding: onClick has already marked the item collected,
	 * and the callbacks below act only on failure, reverting to "0".
	 */
	private void addCollection() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("goodsId", goodsId);
		HttpUtil.start(URLDefind.COLLECTION()
				+ GloData.getLoginInfo().getToken(), map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String dataStr) {
						try {
							System.out.println(dataStr + "==================");
							JSONObject jsonObject = new JSONObject(dataStr);
							// A failing retcode reverts to not collected; a JSON error is only
							// printed and the collected state stays.
							if (!jsonObject.getString("retcode").equals("0")) {
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(ShopDeatilActivity.this,
												"收藏失败", Toast.LENGTH_LONG).show();
										collection = "0";
										iv_sc.setImageResource(R.drawable.mysc_no);
										tv_text_sc.setText("未收藏");
									}
								});
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error reverts the same way as a failing retcode.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(ShopDeatilActivity.this, "收藏失败",
										Toast.LENGTH_LONG).show();
								collection = "0";
								iv_sc.setImageResource(R.drawable.mysc_no);
								tv_text_sc.setText("未收藏");
							}
						});

					}
				});
	}
}
