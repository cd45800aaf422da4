/*
 * Shows the home page of a rental shop: a banner carousel loaded from a config request, shortcut
 * rows that open category searches, and a paged goods list with pull-to-refresh and load-more.
 * showGoods and showGoodsSort each fetch one page into list, then showPage appends it to loadList,
 * which backs homePagerAdapter. The page field rises in onLoadMore and drops back when a request
 * fails. A region code event resets paging and reloads, while setSort switches load-more into
 * sorted mode and records the chosen sort in position so later pages repeat it. The category and
 * sort dropdowns share one popup whose adapter is refilled before each show.
 */
package com.example.accountquwanma.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.accountquwanma.ChooseAdrActivity;
import com.example.accountquwanma.R;
import com.example.accountquwanma.RidingActivity;
import com.example.accountquwanma.SearchActivity;
import com.example.accountquwanma.ShopDeatilActivity;
import com.example.accountquwanma.TypeActivity;
import com.example.accountquwanma.WebViewActivity;
import com.example.accountquwanma.adapter.HomePagerAdapter;
import com.example.accountquwanma.entity.ADInfo;
import com.example.accountquwanma.entity.FragmentStatus;
import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.entity.GoodList;
import com.example.accountquwanma.entity.GoodType;
import com.example.accountquwanma.entity.ImageBiner;
import com.example.accountquwanma.http.HttpUtil;
import com.example.accountquwanma.http.ToolImage;
import com.example.accountquwanma.view.AbstractSpinerAdapter;
import com.example.accountquwanma.view.CustemObject;
import com.example.accountquwanma.view.CustemSpinerAdapter;
import com.example.accountquwanma.view.CustomProgressDialogs;
import com.example.accountquwanma.view.ImageCycleView;
import com.example.accountquwanma.view.SpinerPopWindow;
import com.example.accountquwanma.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePagerFragment extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener, AbstractSpinerAdapter.SortListener {

	private View mHeader;
	/**
	 * Banner entries built by showBiner; cleared and refilled on each successful response before
	 * they are handed to mAdView.
	 */
	private ArrayList<ADInfo> infos = new ArrayList<ADInfo>();
	private HomePagerAdapter homePagerAdapter;
	private Handler mHandler = new Handler();
	/**
	 * Goods of the most recent response only; replaced by Gson or cleared at the start of each
	 * request, and read later by the task that showPage posts.
	 */
	private List<GoodList> list = new ArrayList<GoodList>();
	/**
	 * One-based number of the last requested page; onLoadMore raises it before requesting, and the
	 * error paths lower it again so the same page is asked for next time.
	 */
	private int page = 1;
	private int count = 10;
	/**
	 * Every goods item currently shown; cleared when a load replaces the list (islocation true)
	 * and appended to otherwise.
	 */
	private List<GoodList> loadList = new ArrayList<GoodList>();
	/**
	 * Region code from the last FragmentStatus event; sorted requests use this field, while
	 * unsorted ones read GloData.getCurrentCode().
	 */
	private String code = "";
	/**
	 * Static, so each new instance overwrites it and it refers to the views of the most recently
	 * created fragment.
	 */
	public static XListView lv_shop;
	public static TextView tv_city;
	// 标题栏
	private TextView et_search;
	/**
	 * True after setSort, making onLoadMore request further pages with the stored sort; showGoods
	 * sets it back to false.
	 */
	private boolean isPaiXu = false;
	// 筛选栏目
	private LinearLayout ll_feilei;
	private LinearLayout ll_huodong;
	private LinearLayout ll_paixu;
	private TextView tv_feilei;
	private TextView tv_huodong;
	private TextView tv_paixu;

	private LinearLayout ll_qixing;
	private LinearLayout ll_luying;
	private LinearLayout ll_tubu;
	private LinearLayout ll_shaokao;

	// 筛选点击类型
	private CustemSpinerAdapter adapter;
	/**
	 * One popup serves both the category and the sort dropdown; showSpinWindow refills its adapter
	 * with the list to show.
	 */
	private SpinerPopWindow mSpinerPopWindow;
	/**
	 * Title layout added as a non-selectable header of lv_shop; its height feeds getHeaderScrollY.
	 */
	private View title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_homepager, null);
		// init must run here because onResume and onPause use mAdView and tv_city, which it looks
		// up.
		init(view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered here and unregistered in onDestroy, so region events reach onEventMainThread
		// for the fragment's whole lifetime.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		// A city picked by the user takes priority over the located city set in init, and is
		// reapplied whenever the fragment comes back.
		if (GloData.getSelectAdr() != null) {
			tv_city.setText(GloData.getSelectAdr());
		}
		super.onResume();
		mAdView.startImageCycle();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the banner cycle while the fragment is hidden; onResume starts it again.
		mAdView.pushImageCycle();
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		mAdView.pushImageCycle();
	};

	/**
	 * EventBus calls this on the main thread for each posted FragmentStatus; only events named
	 * "code" are handled, and they restart the list at page 1 for the new region, replacing the
	 * loaded items.
	 */
	public void onEventMainThread(FragmentStatus status) {
		if (status.name.equals("code")) {
			tv_city.setText(status.city);
			code = status.content;
			GloData.setCurrentCode(status.content);
			page = 1;
			count = 10;
			showGoods(status.content, 1, 10, true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void showGoods(String content, int pageNo, int pageSize,
			final boolean islocation) {
		// An unsorted load always leaves sort mode, so a pull-to-refresh also drops any chosen
		// sort.
		isPaiXu = false;
		// The dialog is kept in a static field, so a request made while one is already showing
		// does not open a second.
		if (CustomProgressDialogs.customProgressDialogs == null) {
			CustomProgressDialogs.startDialogs(getActivity(), null);
		}
		if (islocation) {
			loadList.clear();
		}
		list.clear();
		// typeList is emptied before the request and refilled from the response, so the category
		// dropdown is empty while a load is pending or after it fails.
		typeList.clear();
		HttpUtil.addJsonPostRequest(
				"http://shop.example/index.php?r=index/index/goodsList&return=json&code="
						+ content + "&page=" + pageNo + "&count=" + pageSize,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							System.out.println(jsonObject.toString()
									+ "================");
							// Any retcode other than "0" skips parsing and showPage; the finally
							// block still stops the refresh indicators.
							if (jsonObject.getString("retcode").equals(
									"0")) {
								String goodJson = jsonObject
										.getString("goodsList");
								String iosTypeList = jsonObject
										.getString("iosTypeList");
								Gson gson = new Gson();
								TypeToken<List<GoodList>> typeToken1 = new TypeToken<List<GoodList>>() {
								};
								list = gson.fromJson(goodJson,
										typeToken1.getType());
								TypeToken<List<GoodType>> typeToken = new TypeToken<List<GoodType>>() {
								};
								List<GoodType> typeLists = gson
										.fromJson(iosTypeList,
												typeToken.getType());
								// Every returned category except the one named "户外" becomes a
								// dropdown entry labelled with its name and goods count, so a type
								// "A" with 12 goods shows as "A(12)".
								for (GoodType item : typeLists) {
									if (!item.names
											.equals("户外")) {
										CustemObject custemObject = new CustemObject(
												item.names + "("
														+ item.goodsNums
														+ ")",
												item.names,
												item.typeId, true,
												false);
										typeList.add(custemObject);
									}
								}
								showPage(islocation);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Runs on success, on a non-zero retcode and on a JSON error alike, so
							// the dialog and the list's refresh header are closed after any
							// response.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									CustomProgressDialogs.stopDialogs();
									onLoad();
								}
							});
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(final VolleyError error) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Rolls back the increment made by onLoadMore so the next
								// load-more asks for the same page again.
								page--;
								onLoad();
								CustomProgressDialogs.stopDialogs();
								Toast.makeText(getActivity(), "网络异常",
										Toast.LENGTH_LONG).show();
							}
						});
					}
				});
	}

	/** Shows the goods of the page just loaded; a short page that is not the first ends the list. */
	private void showPage(final boolean islocation) {
		// Work is posted to mHandler, whose Looper is that of the thread that constructed the
		// fragment; the task reads the list field when it runs, not when it was posted.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				loadList.addAll(list);
				homePagerAdapter
						.setList(loadList);
				homePagerAdapter
						.notifyDataSetChanged();
				onLoad();
				// Example: a load-more of page 3 that returns 4 items appends them, disables
				// further loading and scrolls to the last row; a replacing load with 4 items
				// leaves loading enabled.
				if (list.size() < 10
						&& !islocation) {
					Toast.makeText(
							getActivity(),
							"没有更多数据了",
							Toast.LENGTH_LONG)
							.show();
					lv_shop.setPullLoadEnable(false);
					lv_shop.setSelection(loadList
							.size() - 1);
				} else {
					lv_shop.setPullLoadEnable(true);
				}
			}
		});
	}

	/**
	 * 初始化控件与显示
	 * 
	 * @param view
	 */
	public void init(View view) {
		lv_shop = (XListView) view.findViewById(R.id.lv_shop);
		homePagerAdapter = new HomePagerAdapter(getActivity());
		lv_shop.setAdapter(homePagerAdapter);
		title = getActivity().getLayoutInflater().inflate(R.layout.home_title,
				null);
		// Passing false makes the title header non-selectable, but it still occupies a list
		// position, which the item click handler below allows for.
		lv_shop.addHeaderView(title, null, false);
		lv_shop.setPullLoadEnable(true);
		lv_shop.setPullRefreshEnable(true);
		lv_shop.setXListViewListener(this);
		mAdView = (ImageCycleView) view.findViewById(R.id.ad_view);
		ll_feilei = (LinearLayout) view.findViewById(R.id.ll_feilei);
		ll_huodong = (LinearLayout) view.findViewById(R.id.ll_huodong);
		ll_paixu = (LinearLayout) view.findViewById(R.id.ll_paixu);
		ll_qixing = (LinearLayout) view.findViewById(R.id.ll_qixing);
		ll_luying = (LinearLayout) view.findViewById(R.id.ll_luying);
		ll_tubu = (LinearLayout) view.findViewById(R.id.ll_tubu);
		ll_shaokao = (LinearLayout) view.findViewById(R.id.ll_shaokao);
		tv_feilei = (TextView) view.findViewById(R.id.tv_feilei);
		tv_huodong = (TextView) view.findViewById(R.id.tv_huodong);
		tv_paixu = (TextView) view.findViewById(R.id.tv_paixu);
		tv_city = (TextView) view.findViewById(R.id.tv_city);
		et_search = (TextView) view.findViewById(R.id.et_search);
		et_search.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		ll_shaokao.setOnClickListener(this);
		ll_qixing.setOnClickListener(this);
		ll_luying.setOnClickListener(this);
		ll_tubu.setOnClickListener(this);
		// Shows the located city at first; onResume replaces it with a user-selected city when one
		// exists.
		if (GloData.getLocationStr() != null) {
			tv_city.setText(GloData.getLocationStr());
		}
		// 显示绑定的数据
		showBiner();
		// 筛选按钮点击事件
		ll_feilei.setOnClickListener(this);
		ll_huodong.setOnClickListener(this);
		ll_paixu.setOnClickListener(this);
		adapter = new CustemSpinerAdapter(getActivity(), this);
		mSpinerPopWindow = new SpinerPopWindow(getActivity());
		mSpinerPopWindow.setAdatper(adapter);
		// Entries with isShow set open TypeActivity with that entry's code and name; any other
		// entry is a sort label handed to setSort.
		mSpinerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
			@Override
			public void onItemClick(int pos) {
				CustemObject object = adapter.getItem(pos);
				if (object.isShow) {
					Intent intent = new Intent(getActivity(), TypeActivity.class);
					intent.putExtra("type", object.code);
					intent.putExtra("name", object.name);
					intent.putExtra("title", "");
					startActivity(intent);
				} else {
					setSort(object);
				}
			}
		});
		lv_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Subtracts two to skip the rows ahead of the adapter's first item, one of which
				// is the title header added above.
				GoodList item = (GoodList) homePagerAdapter.getItem(position - 2);
				Intent intent = new Intent(getActivity(),
						ShopDeatilActivity.class);
				intent.putExtra("goodsId", item.goodsId);
				intent.putExtra("name", item.goodsName);
				intent.putExtra("storeId", item.storeId);
				intent.putExtra("money", item.rental);
				intent.putExtra("yajin", item.deposit);
				startActivity(intent);
			}
		});
	}

	/**
	 * Estimates the list's scroll offset in pixels, assuming every row is as tall as the first
	 * visible child. Example: first visible position 0 with its top at -30 gives 30; position 2
	 * with top -20, row height 100 and title height 200 gives 20 + 200 + 200 = 420.
	 */
	public int getHeaderScrollY() {
		int headerScrollY = 0;

		View child = lv_shop.getChildAt(0);
		if (child != null) {
			int firstVisiblePosition = lv_shop.getFirstVisiblePosition();
			int top = child.getTop();
			int headerHeight = 0;
			if (firstVisiblePosition >= 1) {
				headerHeight = title.getHeight();
			}

			headerScrollY = -top + firstVisiblePosition * child.getHeight()
					+ headerHeight;
		}
		return headerScrollY;
	}

	/**
	 * Opens the tapped banner's link in WebViewActivity only when its content is non-empty;
	 * banners built without a url have no content and do nothing when tapped.
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			if (info.getContent() != null && !info.getContent().equals("")) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url", info.getContent());
				getActivity().startActivity(intent);
			}
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			ImageLoader.getInstance().displayImage(imageURL, imageView);
			// The second load uses ToolImage's loader with fade options that pass the same
			// placeholder drawable for all three image states.
			DisplayImageOptions options = ToolImage.getFadeOptions(
					R.drawable.home_firstvew_background2x,
					R.drawable.home_firstvew_background2x,
					R.drawable.home_firstvew_background2x);
			ToolImage.getImageLoader().displayImage(imageURL, imageView,
					options);
		}
	};

	private ImageCycleView mAdView;

	/**
	 * 显示绑定的数据
	 */
	private void showBiner() {
		// Posts the config key "goods.iosBannar" and expects a "list" array whose entries give an
		// image path, prefixed with the shop host to form the banner URL, and an optional link.
		Map<String, String> map = new HashMap<String, String>();
		map.put("obj", "goods.iosBannar");
		HttpUtil.start("http://shop.example/index.php?r=api/basis/getConfig&"
				+ "return=json", map, new Response.Listener<String>() {
			@Override
			public void onResponse(String datas) {
				try {
					JSONObject jsonObject = new JSONObject(datas);
					if (jsonObject.getString("retcode").equals("0")) {
						String listStr = jsonObject.getString("list");
						Gson gson = new Gson();
						TypeToken<List<ImageBiner>> typeToken = new TypeToken<List<ImageBiner>>() {
						};
						List<ImageBiner> list = gson.fromJson(listStr,
								typeToken.getType());
						infos.clear();
						for (int i = 0; i < list.size(); i++) {
							ADInfo item = new ADInfo();
							item.setUrl("http://shop.example/" + list.get(i).img);
							if (list.get(i).url != null) {
								// Appending "" turns the url value into its string form before it
								// is stored as the tap target.
								item.setContent(list.get(i).url + "");
							}
							infos.add(item);
						}
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mAdView.setImageResources(infos,
										mAdCycleViewListener);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {
			// Network errors are ignored, leaving the banner as it was.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_city:
			Intent intent = new Intent(getActivity(), ChooseAdrActivity.class);
			startActivity(intent);
			break;
		case R.id.et_search:
			Intent intentSearch = new Intent(getActivity(),
					SearchActivity.class);
			startActivity(intentSearch);
			break;
		case R.id.ll_qixing:
			Intent intent1 = new Intent(getActivity(), RidingActivity.class);
			intent1.putExtra("title", "骑行搜索");
			intent1.putExtra("type", "1");
			startActivity(intent1);
			break;
		case R.id.ll_luying:
			Intent intent2 = new Intent(getActivity(), RidingActivity.class);
			intent2.putExtra("title", "露营搜索");
			intent2.putExtra("type", "3");
			startActivity(intent2);
			break;
		case R.id.ll_tubu:
			Intent intent3 = new Intent(getActivity(), RidingActivity.class);
			intent3.putExtra("title", "水上运动搜索");
			intent3.putExtra("type", "4");
			startActivity(intent3);
			break;
		case R.id.ll_shaokao:
			Intent intent4 = new Intent(getActivity(), RidingActivity.class);
			intent4.putExtra("title", "烧烤搜索");
			intent4.putExtra("type", "2");
			startActivity(intent4);
			break;
		case R.id.ll_feilei:
			System.out.println(typeList.size() + "==============");
			// Shows whatever categories the last goods load produced; the list can be empty before
			// the first response arrives.
			showSpinWindow(tv_feilei, typeList);
			break;
		case R.id.ll_paixu:
			// Clearing before adding keeps the four sort labels from piling up across repeated
			// taps; setSort matches these exact strings.
			nameList.clear();
			nameList.add(new CustemObject("综合排序", "", "", false, true));
			nameList.add(new CustemObject("距离最近", "", "", false, true));
			nameList.add(new CustemObject("销量最高", "", "", false, true));
			nameList.add(new CustemObject("价格排序", "", "", false, true));
			showSpinWindow(tv_paixu, nameList);
			break;
		case R.id.ll_huodong:
			// The activity row has no dropdown; it only clears nameList and shows a toast.
			nameList.clear();
			Toast.makeText(getActivity(), "敬请期待", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Entries for the sort dropdown, rebuilt on each tap of the sort row.
	 */
	private List<CustemObject> nameList = new ArrayList<CustemObject>();
	private List<CustemObject> typeList = new ArrayList<CustemObject>();
	/**
	 * Sort choice 0 to 7 recorded by setSort. Even values send an empty order except 4, which
	 * sends "desc"; onLoadMore replays the same sort and order pair.
	 */
	private int position;

	/**
	 * 显示 spinWindow
	 */
	private void showSpinWindow(TextView tv, List<CustemObject> list) {
		Log.e("", "showSpinWindow");
		// The popup takes the width of the category row whichever row opened it.
		adapter.refreshData(list, 0);
		mSpinerPopWindow.setWidth(ll_feilei.getWidth());
		mSpinerPopWindow.showAsDropDown(tv);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		// Refresh restarts at page 1 without a sort, replacing the loaded items.
		page = 1;
		showGoods(GloData.getCurrentCode(), page, 10, true);
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request; both request methods lower it again on failure.
		page++;
		if (isPaiXu == false) {
			showGoods(GloData.getCurrentCode(), page, 10, false);
		} else {
			String sort = "";
			String order = "";
			// Each case repeats the sort and order that setSort sent for the same position and
			// sets the toggle flag to the value setSort left, so the next tap on that label still
			// flips the order.
			switch (position) {
			case 0:
				sort = "sort";
				order = "";
				showGoodsSort(code, page, 10, false, sort, order);
				isZongHe = true;
				break;
			case 1:
				sort = "sort";
				order = "desc";
				showGoodsSort(code, page, 10, false, sort, order);
				isZongHe = false;
				break;
			case 2:
				sort = "distance";
				order = "";
				showGoodsSort(code, page, 10, false, sort, order);
				isDistance = true;
				break;
			case 3:
				sort = "distance";
				order = "desc";
				showGoodsSort(code, page, 10, false, sort, order);
				isDistance = false;
				break;
			case 4:
				sort = "sales";
				order = "desc";
				showGoodsSort(code, page, 10, false, sort, order);
				isSales = true;
				break;
			case 5:
				sort = "sales";
				order = "";
				showGoodsSort(code, page, 10, false, sort, order);
				isSales = false;
				break;
			case 6:
				sort = "rental";
				order = "";
				showGoodsSort(code, page, 10, false, sort, order);
				isPrice = true;
				break;
			case 7:
				sort = "rental";
				order = "desc";
				showGoodsSort(code, page, 10, false, sort, order);
				isPrice = false;
				break;
			}
		}
	}

	/**
	 * Closes both the pull-refresh and load-more indicators; every response path calls it so
	 * neither keeps spinning.
	 */
	private void onLoad() {
		lv_shop.stopRefresh();
		lv_shop.stopLoadMore();
		lv_shop.setRefreshTime("刚刚");
	}

	/**
	 * Called from the popup for non-category entries; each label toggles between two orders on
	 * repeated taps. Example: tapping the price label twice first loads page 1 by rental with an
	 * empty order (position 6, isPrice true), then by rental descending (position 7, isPrice
	 * false).
	 */
	@Override
	public void setSort(CustemObject custemObject) {
		isPaiXu = true;
		if (custemObject.data.equals("综合排序")) {
			if (isZongHe == false) {
				page = 1;
				position = 0;
				showGoodsSort(code, page, 10, true, "sort", "");
				isZongHe = true;
			} else {
				page = 1;
				position = 1;
				showGoodsSort(code, page, 10, true, "sort", "desc");
				isZongHe = false;
			}
		} else if (custemObject.data.equals("距离最近")) {
			if (isDistance == false) {
				page = 1;
				position = 2;
				showGoodsSort(code, page, 10, true, "distance", "");
				isDistance = true;
			} else {
				page = 1;
				position = 3;
				showGoodsSort(code, page, 10, true, "distance", "desc");
				isDistance = false;
			}
		} else if (custemObject.data.equals("销量最高")) {
			if (isSales == false) {
				page = 1;
				position = 4;
				showGoodsSort(code, page, 10, true, "sales", "desc");
				isSales = true;
			} else {
				page = 1;
				position = 5;
				showGoodsSort(code, page, 10, true, "sales", "");
				isSales = false;
			}
		} else if (custemObject.data.equals("价格排序")) {
			if (isPrice == false) {
				page = 1;
				position = 6;
				showGoodsSort(code, page, 10, true, "rental", "");
				isPrice = true;
			} else {
				page = 1;
				position = 7;
				showGoodsSort(code, page, 10, true, "rental", "desc");
				isPrice = false;
			}
		}
	}

	/**
	 * Per-label toggles read by setSort: false means the next tap on that label uses its first
	 * order.
	 */
	private boolean isZongHe = false;
	private boolean isDistance = false;
	private boolean isSales = false;
	private boolean isPrice = false;

	private void showGoodsSort(String content, int pageNo, int pageSize,
			final boolean islocation, String sort, String order) {

		// Same shared dialog guard as in showGoods, so overlapping requests show a single dialog.
		if (CustomProgressDialogs.customProgressDialogs == null) {
			CustomProgressDialogs.startDialogs(getActivity(), null);
		}
		if (islocation) {
			loadList.clear();
		}
		list.clear();
		HttpUtil.addJsonPostRequest(
				"http://shop.example/index.php?r=index/index/goodsList&return=json&code="
						+ content + "&page=" + pageNo + "&count=" + pageSize + "&sort="
						+ sort + "&order=" + order, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							System.out.println("++"
									+ jsonObject.toString());
							String retcode = jsonObject
									.getString("retcode");
							if (retcode.equals("0")) {
								String goodStr = jsonObject
										.getString("goodsList");
								// A payload of three characters or fewer, such as "[]" or "{}", is
								// not parsed, so list stays empty and showPage then treats the
								// page as short.
								if (goodStr.length() > 3) {
									String iosTypeList = jsonObject
											.getString("iosTypeList");
									Gson gson = new Gson();
									// goodsList may come back as an array or as a keyed object
									if (goodStr.substring(0, 1)
											.equals("[")) {
										TypeToken<List<GoodList>> typeToken1 = new TypeToken<List<GoodList>>() {
										};
										list = gson
												.fromJson(
														goodStr,
														typeToken1
																.getType());
									} else {
										// Each value of the keyed object is parsed as one GoodList
										// and appended in the order the keys are returned.
										JSONObject jsonObject1 = jsonObject
												.getJSONObject("goodsList");
										Iterator<String> iterator = jsonObject1
												.keys();
										while (iterator.hasNext()) {
											String key = iterator
													.next();
											String value = jsonObject1
													.getString(key);
											GoodList goodList = gson
													.fromJson(
															value,
															new TypeToken<GoodList>() {
															}.getType());
											list.add(goodList);
										}
									}
									TypeToken<List<GoodType>> typeToken = new TypeToken<List<GoodType>>() {
									};
									List<GoodType> typeLists = gson
											.fromJson(
													iosTypeList,
													typeToken.getType());
									// Here categories are replaced only when a non-trivial goods
									// payload arrives, so the previous dropdown survives an empty
									// page.
									typeList.clear();
									for (GoodType item : typeLists) {
										if (!item.names
												.equals("户外")) {
											CustemObject custemObject = new CustemObject(
													item.names + "("
															+ item.goodsNums
															+ ")",
													item.names,
													item.typeId, true,
													false);
											typeList.add(custemObject);
										}
									}
								}
								showPage(islocation);
							} else {
								// A non-zero retcode rolls the page back without calling showPage,
								// so the adapter is not notified and pull-load stays as it was.
								page--;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									CustomProgressDialogs.stopDialogs();
									onLoad();
								}
							});
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(final VolleyError error) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Lowers the page raised by onLoadMore so a retry requests the
								// same sorted page.
								page--;
								onLoad();
								CustomProgressDialogs.stopDialogs();
								Toast.makeText(getActivity(), "网络异常",
										Toast.LENGTH_LONG).show();
							}
						});
					}
				});
	}
}
