/*
 * Shows the user's saved goods as list rows and lets each one be removed from the server and the
 * list. getView binds a row's picture, name, rental and deposit, and gives its icon a click
 * listener that opens a confirm dialog through showDialog. Confirming calls deleteCollection,
 * which sends the goods id to the server with the login token on the URL. Volley callbacks post
 * all toast, list and progress-dialog work to mHandler, and the row is removed from list only when
 * the reply's retcode is "0".
 */
package com.example.accountquwanma.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.accountquwanma.R;
import com.example.accountquwanma.defind.URLDefind;
import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.entity.Goods;
import com.example.accountquwanma.http.HttpUtil;
import com.example.accountquwanma.http.ToolImage;
import com.example.accountquwanma.view.CustomProgressDialogs;
import com.example.accountquwanma.view.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionAdapter extends BaseAdapter {
	/**
	 * Shared with callers through getList and setList; setList swaps the reference without
	 * notifyDataSetChanged, so the caller must refresh the list view afterwards.
	 */
	private List<Goods> list = new ArrayList<>();
	private LayoutInflater inflater;
	private Context context;
	private DisplayImageOptions options = ToolImage.getFadeOptions(
			R.drawable.moren, R.drawable.moren, R.drawable.moren);
	private ImageLoader imageLoader = ToolImage.getImageLoader();

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter, so every
	 * posted Runnable below runs on that thread.
	 */
	private Handler mHandler = new Handler();

	public CollectionAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public List<Goods> getList() {
		return list;
	}

	public void setList(List<Goods> list) {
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
		// Ids are plain positions, so after a removal every later row's id moves down by one.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_collection, null);
		ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
		ImageView iv_sc = (ImageView) view.findViewById(R.id.iv_sc);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
		TextView tv_yajin = (TextView) view.findViewById(R.id.tv_yajin);

		// A null entry still yields a row, but it keeps the layout's defaults and gets no click
		// listener.
		final Goods goods = list.get(position);
		if (goods != null) {
			// 显示店铺列表里的商品图片
			imageLoader.displayImage("http://rental-shop.example/"
					+ goods.thumb, iv_pic, options);
			tv_name.setText(goods.goodsName);
			// Amounts get a currency suffix, e.g. a rental of 30 shows as "30元".
			tv_money.setText(goods.rental + "元");
			tv_yajin.setText(goods.deposit + "元");

			iv_sc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The final captured goods ties the dialog to this exact item, so a removal
					// still finds the right object even if positions shift first.
					showDialog("您确定要取消该收藏吗?", goods);
				}
			});
		}
		return view;
	}

	private void deleteCollection(final Goods goods) {
		// The progress dialog opens before the request, and both the finally block and the error
		// listener close it.
		CustomProgressDialogs.startDialogs(context, null);
		Map<String, String> map = new HashMap<String, String>();
		map.put("goodsId", goods.goodsId);

		// This needs a logged-in session, because the token is read from GloData and appended
		// straight to the delete URL.
		HttpUtil.start(URLDefind.DELETE_COLLECTION()
				+ GloData.getLoginInfo().getToken(), map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String dataStr) {
						try {
							System.out.println(dataStr + "==================");
							JSONObject json = new JSONObject(dataStr);
							String retcode = json.getString("retcode");
							// Any retcode other than "0" counts as failure. A reply without
							// retcode, or one that is not JSON, throws JSONException and shows no
							// toast at all.
							if (!retcode.equals("0")) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(context, "取消收藏失败",
												Toast.LENGTH_LONG).show();
									}
								});

							} else if (retcode.equals("0")) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// Removes the captured object itself rather than an index,
										// then refreshes so the row disappears.
										list.remove(goods);
										notifyDataSetChanged();
										Toast.makeText(context, "操作成功",
												Toast.LENGTH_LONG).show();
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// This runs on every parsed or failed reply, so the dialog closes even
							// when JSONException skips both branches.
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
						// A network or HTTP error shows the same failure text as a non-zero
						// retcode.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "取消收藏失败",
										Toast.LENGTH_LONG).show();
								CustomProgressDialogs.stopDialogs();
							}
						});
					}
				});
	}

	/**
	 * The left button confirms and starts the delete. The right button only closes the dialog.
	 */
	public void showDialog(String msg, final Goods goods) {
		MyDialog dialog = new MyDialog(context, R.style.MyDialog, msg, "确定",
				"取消", "", false, new MyDialog.DialogClickListener() {
					@Override
					public void onRightBtnClick(Dialog dialog) {
						dialog.cancel();
					}

					@Override
					public void onLeftBtnClick(Dialog dialog,
							EditText et_orderNo) {
						deleteCollection(goods);
						dialog.cancel();
					}
				});
		dialog.show();
	}
}
