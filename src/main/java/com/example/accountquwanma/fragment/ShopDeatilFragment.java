/*
 * Shows one product's detail page. On view creation it reads the goods and store ids from the
 * hosting activity's intent, wires the views and adapters, and requests the store's other goods to
 * fill a grid of at most four items. On every resume it requests the goods detail again, filling
 * the comment list, the description text and an image carousel, and posts the collection flag over
 * EventBus. Volley callbacks parse the JSON with Gson and hand every view change to mHandler,
 * which is bound to the looper of the thread that created the fragment. A text toggle switches the
 * rules text between 3 and 100 visible lines.
 */
package com.example.accountquwanma.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.accountquwanma.R;
import com.example.accountquwanma.ShopDeatilActivity;
import com.example.accountquwanma.adapter.CommentAdapter;
import com.example.accountquwanma.adapter.OtherShopAdapter;
import com.example.accountquwanma.entity.ADInfo;
import com.example.accountquwanma.entity.FragmentStatus;
import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.entity.Goods;
import com.example.accountquwanma.entity.GoodsComment;
import com.example.accountquwanma.entity.GoodsImage;
import com.example.accountquwanma.http.HttpUtil;
import com.example.accountquwanma.http.ToolImage;
import com.example.accountquwanma.utils.Utility;
import com.example.accountquwanma.view.CustomProgressDialogs;
import com.example.accountquwanma.view.ImageCycleView;
import com.example.accountquwanma.view.MyGridView;
import com.example.accountquwanma.view.MyListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDeatilFragment extends Fragment implements View.OnClickListener {

	private ImageCycleView mAdView;
	private ArrayList<ADInfo> infos = new ArrayList<ADInfo>();
	private android.os.Handler mHandler = new Handler();
	private MyGridView gv_shop;
	private TextView tv_detail;
	private TextView tv_more_one, tv_more_two, tv_guize,tv_comment;
	/**
	 * True while tv_guize is expanded; false means it is collapsed to 3 lines.
	 */
	private boolean two = false;
	/**
	 * gv_list holds every parsed store good and gv_list2 the subset shown in the grid; neither is
	 * ever cleared, so each showOtherShop call appends to both.
	 */
	private List<Goods> gv_list = new ArrayList<Goods>();
	private List<Goods> gv_list2 = new ArrayList<Goods>();
	private OtherShopAdapter adapter;
	private String goodsId;
	private String storeId;
	private MyListView lv_comment;
	/**
	 * Comments for the current goods, cleared at the start of each showDetail call and refilled
	 * from the response.
	 */
	private List<GoodsComment> list = new ArrayList<GoodsComment>();
	private CommentAdapter commentAdapter;
	private ScrollView scrollview;
	/**
	 * token and uid keep the last logged-in values; they stay null until a login exists and are
	 * then concatenated into the URL as the text "null".
	 */
	private String token;
	private String uid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_shop_detail, null);
		init(v);
		return v;
	}

	private void init(View v) {
		// The fragment shows whichever goods the hosting activity was started for, so both extras
		// must be set by whoever launches that activity.
		Intent intent = getActivity().getIntent();
		goodsId = intent.getStringExtra("goodsId");
		storeId = intent.getStringExtra("storeId");

		mAdView = (ImageCycleView) v.findViewById(R.id.ad_view);
		gv_shop = (MyGridView) v.findViewById(R.id.gv_shop);
		tv_detail = (TextView) v.findViewById(R.id.tv_detail);
		tv_more_one = (TextView) v.findViewById(R.id.tv_more_one);
		tv_comment=(TextView) v.findViewById(R.id.tv_comment);
		
		scrollview = (ScrollView) v.findViewById(R.id.scrollview);
		scrollview.smoothScrollTo(0, 20);
		tv_guize = (TextView) v.findViewById(R.id.tv_guize);
		tv_more_two = (TextView) v.findViewById(R.id.tv_more_two);
		gv_shop = (MyGridView) v.findViewById(R.id.gv_shop);
		lv_comment = (MyListView) v.findViewById(R.id.lv_comment);
		
		tv_more_two.setOnClickListener(this);

		adapter = new OtherShopAdapter(getActivity());
		commentAdapter = new CommentAdapter(getActivity());
		
		lv_comment.setAdapter(commentAdapter);
		gv_shop.setAdapter(adapter);
		// Tapping a grid item starts a new ShopDeatilActivity for that goods, passing the same two
		// ids this fragment reads plus name, rental and deposit.
		gv_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Goods goods = (Goods) adapter.getItem(position);
				Intent intent = new Intent(getActivity(), ShopDeatilActivity.class);
				intent.putExtra("goodsId", goods.goodsId);
				intent.putExtra("name", goods.goodsName);
				intent.putExtra("storeId", goods.storeId);
				intent.putExtra("money", goods.rental);
				intent.putExtra("yajin", goods.deposit);
				startActivity(intent);
			}
		});
		// Store goods load once per view creation, while the detail reloads on every resume.
		showOtherShop(storeId);
	}

	@Override
	public void onResume() {
		// Runs on every resume, so returning to the page refreshes comments, text, images and
		// collection state; the clears inside showDetail keep entries from doubling.
		showDetail(goodsId);
		super.onResume();
	}

	private void showOtherShop(String storeId) {
		CustomProgressDialogs.startDialogs(getActivity(), null);
		// The progress dialog started above is stopped from the finally block on success or parse
		// failure, and from the error listener on network failure.
		HttpUtil.addJsonPostRequest("http://shop.example/index.php?r=index/store/index&return=json&storeId=" + storeId, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println(response.toString() + "==========");
						try {
							String retcode = response.getString("retcode");
							if (retcode.equals("0")) {
								JSONObject storeGoods = response.getJSONObject("storeGoods");
								// storeGoods is an object whose values are individual goods;
								// walking its keys turns it into a list in the order JSONObject
								// returns them.
								Iterator<String> iterator = storeGoods.keys();
								Gson gson = new Gson();
								while (iterator.hasNext()) {
									String key = iterator.next();
									String value = storeGoods.getString(key);
									TypeToken<Goods> token = new TypeToken<Goods>() {
									};
									Goods goods = gson.fromJson(value, token.getType());
									gv_list.add(goods);
								}
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										// An empty result hides the grid; otherwise at most four
										// goods are shown, e.g. 6 goods give indices 0 to 3 and 2
										// goods give both.
										if (gv_list.size() == 0) {
											gv_shop.setVisibility(View.GONE);
										}
										if (gv_list.size() >= 4) {
											for (int i = 0; i < 4; i++) {
												gv_list2.add(gv_list.get(i));
											}
										} else {
											gv_list2.addAll(gv_list);
										}
										adapter.setList(gv_list2);
										adapter.notifyDataSetChanged();
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Posting the stop here dismisses the dialog even when retcode is not
							// "0" or parsing throws.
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
								Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
								CustomProgressDialogs.stopDialogs();
							}
						});
					}
				});
	}

	private void showDetail(String goodsId) {
		// Without login info the previous token and uid are reused.
		if(GloData.getLoginInfo()!=null){
			token = GloData.getLoginInfo().getToken();
			uid = GloData.getLoginInfo().getUser().getUid();
		}
		list.clear();
		HttpUtil.addJsonPostRequest("https://shop.example/index.php?r=index/goods/detail&return=json&goodsId=" + goodsId + "&token="
				+ token + "&uid="+uid, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					String retcode = response.getString("retcode");
					if (retcode.equals("0")) {
						String goodsDetail = response.getString("goods");
						JSONObject jsonObject = response.getJSONObject("goods");
						String goodsComment = jsonObject.getString("GoodsComment");
						Gson gson = new Gson();
						// A comment value of 3 characters or fewer, such as "{}" or "[]", skips
						// comment parsing entirely, so neither visibility branch below runs and
						// the views keep their earlier state.
						if (goodsComment.length() > 3) {
							JSONObject comment = jsonObject.getJSONObject("GoodsComment");
							if (comment.toString().length() > 3) {
								Iterator<String> iterator = comment.keys();
								while (iterator.hasNext()) {
									String key = iterator.next();
									String valueString = comment.getString(key);
									GoodsComment goodsComm = gson.fromJson(valueString,
											new TypeToken<GoodsComment>() {
											}.getType());
									list.add(goodsComm);
								}
								// Shows the filled list in place of the empty-comment text and
								// resizes the list to its children, since it sits inside a
								// ScrollView.
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										lv_comment.setVisibility(View.VISIBLE);
										tv_comment.setVisibility(View.GONE);
										commentAdapter.setList(list);
										commentAdapter.notifyDataSetChanged();
										Utility.setListViewHeightBasedOnChildren(lv_comment);
									}
								});
							} else {
								// An object that parses but prints as 3 characters or fewer shows
								// the placeholder text instead of the list.
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										lv_comment.setVisibility(View.GONE);
										tv_comment.setVisibility(View.VISIBLE);
									}
								});
							}

						}

						// Parses the same "goods" object that was read as jsonObject above, this
						// time as a Goods.
						Goods goods = gson.fromJson(goodsDetail, new TypeToken<Goods>() {
						}.getType());

						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// Publishes the collection flag as a "Collection" FragmentStatus
								// for any EventBus subscriber.
								FragmentStatus status=new FragmentStatus("Collection", goods.IsCollection, null);
								EventBus.getDefault().post(status);
								// Both branches hide tv_more_one; only the text differs.
								if (goods.intro == null || goods.intro.equals("")) {
									tv_detail.setText("暂无商品详情");
									tv_more_one.setVisibility(View.GONE);
								} else {
									tv_detail.setText(goods.intro + "");
									tv_more_one.setVisibility(View.GONE);
								}
							}
						});
						// The carousel list is rebuilt on each call with the thumbnail first and
						// then each gallery image, all prefixed with the shop host; a thumbnail
						// plus 2 images gives 3 entries.
						infos.clear();
						ADInfo adInfo = new ADInfo();
						adInfo.setUrl("http://shop.example/"+ goods.thumb);
						infos.add(adInfo);
						String goodsImage = jsonObject.getString("GoodsImages");
						if (goodsImage.length() > 3) {
							JSONObject image = jsonObject.getJSONObject("GoodsImages");
							if (image.toString().length() > 3) {
								Iterator<String> iterator = image.keys();
								while (iterator.hasNext()) {
									String key = iterator.next();
									String value = image.getString(key);
									GoodsImage goodsImage2 = gson.fromJson(value, new TypeToken<GoodsImage>() {
									}.getType());
									ADInfo adInfo2 = new ADInfo();
									System.out.println("http://shop.example/"+ goodsImage2.url + "===========");
									adInfo2.setUrl("http://shop.example/"+ goodsImage2.url);
									infos.add(adInfo2);

								}
							}
						}
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// Hands the carousel the list only after it is fully built.
								mAdView.setImageResources(infos, mAdCycleViewListener);
							}
						});

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// The fragment may already be detached when the error arrives, and
						// getActivity would then be null.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
	}

	/**
	 * Carousel clicks are ignored; the listener only loads each image URL into its view.
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			// Each image is requested twice: once with the loader's defaults, then through
			// ToolImage with fade options that use the same placeholder drawable for all three
			// arguments.
			ImageLoader.getInstance().displayImage(imageURL, imageView);
			// 使用ToolImage.getFadeOptions()创建显示选项
			DisplayImageOptions options = ToolImage.getFadeOptions(R.drawable.home_firstvew_background2x,
					R.drawable.home_firstvew_background2x, R.drawable.home_firstvew_background2x);
			ToolImage.getImageLoader().displayImage(imageURL, imageView, options);
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_more_two:
			// Each tap flips between the expanded and collapsed state and switches the label to
			// match.
			if (!two) {
				tv_guize.setMaxLines(100);
				two = true;
				tv_more_two.setText("收起");
			} else {
				tv_guize.setMaxLines(3);
				two = false;
				tv_more_two.setText("展开");
			}
			break;

		default:
			break;
		}

	}
}
