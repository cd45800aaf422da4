/*
 * Robolectric tests that drive MainActivity's home list against the base class's test server. They
 * cover paging from the footer, pull-to-refresh, the sort popup, city choice in ChooseAdrActivity,
 * and the kinds popup and search, both of which open TypeActivity. openHome starts the activity
 * and stores main and lv, which the helpers read, so each test calls it before the other helpers.
 * Helpers read goods ids from the adapter behind the header/footer wrapper and tap popup or grid
 * rows by their visible text.
 */
package com.example.accountquwanma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.accountquwanma.adapter.HomePagerAdapter;
import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.entity.GoodList;
import com.example.accountquwanma.fragment.HomePagerFragment;
import com.example.accountquwanma.view.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Home list paging and refresh, sort and kinds, the city, TypeActivity. */
public class HomeListTest extends AppTestCase {
	/**
	 * The ten ids of the unsorted first page, used to check that a pull-down keeps only page 1.
	 */
	private static final List<String> PAGE1 = ids("1 2 3 4 5 6 7 8 9 10");
	private MainActivity main;
	private XListView lv;

	/**
	 * Splits on single spaces, so "1 2 3" gives [1, 2, 3]; List.equals compares by elements, so
	 * this fixed-size list can be compared with the ArrayList built below.
	 */
	private static List<String> ids(String ids) {
		return Arrays.asList(ids.split(" "));
	}

	/**
	 * Unwraps the HeaderViewListAdapter so that header and footer rows are not counted; a list
	 * whose adapter is set up any other way fails with a ClassCastException.
	 */
	private static List<String> ids(XListView lv) {
		List<String> ids = new ArrayList<String>();
		for (GoodList g : ((HomePagerAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).getList()) {
			ids.add(g.goodsId);
		}
		return ids;
	}

	private void openHome(String first) {
		main = start(MainActivity.class, null);
		// lv_shop is a static field of the fragment, so it is read only after start has created
		// the activity.
		lv = HomePagerFragment.lv_shop;
		// Waits for an exact match, so every test starts from a fully loaded first page.
		waitFor(() -> ids(lv).equals(ids(first)));
	}

	private static View footer(XListView lv) {
		ListAdapter a = lv.getAdapter();
		// The last row of the wrapper is the footer, and HeaderViewListAdapter hands back the
		// footer view the list holds, so visibility checks and clicks reach the live footer.
		return a.getView(a.getCount() - 1, null, lv).findViewById(R.id.xlistview_footer_content);
	}

	private static void tapFooter(XListView lv) {
		// Fails the test when the footer is hidden, so a tap is only made where a user could make
		// it.
		assertEquals(View.VISIBLE, footer(lv).getVisibility());
		footer(lv).performClick();
	}

	/** Scrolls to the top and drags the list down past its header. */
	private static void pullDown(XListView lv) {
		lv.setSelection(0);
		waitFor(() -> true);
		// Every event shares down time t. The nine moves run y = 60, 110, … 460 in 50 px steps, a
		// drag of 450 px from the touch at y = 10.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 60; y <= 460; y += 50) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 460, 0));
	}

	private ListView popup(int button) {
		main.findViewById(button).performClick();
		// The application shadow records popups, so the newest one belongs to the button that was
		// just clicked.
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		return (ListView) pw.getContentView().findViewById(R.id.listview);
	}

	private static List<String> texts(AdapterView<?> v) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < v.getCount(); i++) {
			// Builds every row of the adapter, not just the laid-out ones, and casts it to a
			// TextView, so it only suits lists whose rows are plain TextViews.
			texts.add(((TextView) v.getAdapter().getView(i, null, v)).getText().toString());
		}
		return texts;
	}

	private static void tap(AdapterView<?> v, String text) {
		int i = texts(v).indexOf(text);
		// The row id passed is the position itself; getChildAt counts only laid-out children.
		v.performItemClick(v.getChildAt(i), i, i);
	}

	private void sortBy(String entry, String first) {
		tap(popup(R.id.ll_paixu), entry);
		// Waits for a full page of 10; the first three ids are enough to tell the sort orders
		// apart.
		waitFor(() -> ids(lv).size() == 10 && ids(lv).subList(0, 3).equals(ids(first)));
	}

	private static String title(android.app.Activity a) {
		return ((TextView) a.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void pagesAndRefreshesTheHomeListOnTheFallbackCity() {
		// No location is set in this test, and the city shown is 上海.
		openHome("1 2 3 4 5 6 7 8 9 10");
		assertEquals("上海", HomePagerFragment.tv_city.getText().toString());
		// A load that fails stops its footer, and the next one asks the same page again.
		server.setDown(true);
		tapFooter(lv);
		waitForToast("网络异常");
		server.setDown(false);
		tapFooter(lv);
		// The retried page brings 11 to 16, six ids. The list then reports that no data is left
		// and hides its footer.
		waitForToast("没有更多数据了");
		assertEquals(ids("1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16"), ids(lv));
		assertEquals(View.GONE, footer(lv).getVisibility());
		// A pull-down reloads only page 1, cutting 16 ids back to 10, and the footer shows again.
		pullDown(lv);
		waitFor(() -> ids(lv).equals(PAGE1));
		assertEquals(View.VISIBLE, footer(lv).getVisibility());
	}

	@Test
	public void sortsPagesSortedAndOpensAKind() {
		openHome("1 2 3 4 5 6 7 8 9 10");
		assertEquals(ids("综合排序 距离最近 销量最高 价格排序"), texts(popup(R.id.ll_paixu)));
		sortBy("销量最高", "7 1 14");
		tapFooter(lv);
		waitForToast("没有更多数据了");
		// Page 2 keeps the sales order of page 1 instead of restarting from the unsorted order.
		assertEquals(ids("7 1 14 4 12 2 11 3 10 8 15 5 9 16 6 13"), ids(lv));
		assertEquals(View.GONE, footer(lv).getVisibility());

		// 北京 has three goods: its sorted page 2 brings none, which ends the list and keeps the kinds.
		HomePagerFragment.tv_city.performClick();
		ChooseAdrActivity choose = next(main, ChooseAdrActivity.class);
		AdapterView<?> grid = (AdapterView<?>) choose.findViewById(R.id.gv_city);
		// The grid holds four cities plus the 开通中... placeholder.
		waitFor(() -> grid.getCount() == 5);
		tap(grid, "北京");
		waitFor(() -> ids(lv).equals(ids("17 18 19")));
		tap(popup(R.id.ll_paixu), "价格排序");
		waitFor(() -> ids(lv).equals(ids("19 17 18")));
		ShadowToast.reset();
		tapFooter(lv);
		waitForToast("没有更多数据了");
		assertEquals(View.GONE, footer(lv).getVisibility());
		main.findViewById(R.id.ll_huodong).performClick();
		waitForToast("敬请期待");
		ListView kinds = popup(R.id.ll_feilei);
		// Counts for the three 北京 goods: one each, and none for 水上运动.
		assertEquals(ids("骑行(1) 烧烤(1) 露营(1) 水上运动(0)"), texts(kinds));
		tap(kinds, "露营(1)");
		TypeActivity type = next(main, TypeActivity.class);
		assertEquals("露营", title(type));
		XListView tl = (XListView) type.findViewById(R.id.lv_type);
		// The kind holds one item, so the footer is hidden at once.
		waitFor(() -> ids(tl).equals(ids("18")));
		assertEquals(View.GONE, footer(tl).getVisibility());
	}

	@Test
	public void choosesAHotCityOrTheLocatedOne() {
		// Located in 广州, whose goods are 20 and 21.
		locateAt("23.1291", "113.2644", "广州市");
		openHome("20 21");
		HomePagerFragment.tv_city.performClick();
		ChooseAdrActivity choose = next(main, ChooseAdrActivity.class);
		AdapterView<?> grid = (AdapterView<?>) choose.findViewById(R.id.gv_city);
		waitFor(() -> grid.getCount() == 5);
		assertEquals(ids("上海 北京 广州 深圳 开通中..."), texts(grid));
		// The located city is shown without its trailing 市.
		assertEquals("广州", ((TextView) choose.findViewById(R.id.tv_currentCity)).getText().toString());
		// The placeholder keeps the chooser open; a real city closes it and reloads the home list.
		tap(grid, "开通中...");
		assertFalse(choose.isFinishing());
		tap(grid, "北京");
		assertTrue(choose.isFinishing());
		waitFor(() -> ids(lv).equals(ids("17 18 19")));
		assertEquals("北京", HomePagerFragment.tv_city.getText().toString());

		HomePagerFragment.tv_city.performClick();
		choose = next(main, ChooseAdrActivity.class);
		choose.findViewById(R.id.tv_currentCity).performClick();
		waitFor(() -> ids(lv).equals(ids("20 21")));
		assertEquals("广州", HomePagerFragment.tv_city.getText().toString());
	}

	@Test
	public void typeListOfASearchPagesItsOwnPlace() {
		logIn();
		locateAt("39.9042", "116.4074", "北京市");
		openHome("17 18 19");
		// The search screen's suggestions come from GloData, so the test waits until they are
		// loaded before opening it.
		waitFor(() -> GloData.getSearchInfos() != null);
		main.findViewById(R.id.et_search).performClick();
		SearchActivity search = next(main, SearchActivity.class);
		tap((AdapterView<?>) search.findViewById(R.id.gv_zuijin), "外滩");
		TypeActivity type = next(search, TypeActivity.class);
		assertEquals("外滩", title(type));
		XListView tl = (XListView) type.findViewById(R.id.lv_type);
		waitFor(() -> ids(tl).equals(PAGE1));
		server.setDown(true);
		tapFooter(tl);
		waitForToast("网络异常");
		server.setDown(false);
		tapFooter(tl);
		waitForToast("没有更多数据了");
		assertEquals(ids("1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16"), ids(tl));
		assertEquals(View.GONE, footer(tl).getVisibility());
		pullDown(tl);
		waitFor(() -> ids(tl).equals(PAGE1));

		tl.performItemClick(null, 3, 3);
		Intent in = shadowOf(type).getNextStartedActivity();
		assertEquals(ShopDeatilActivity.class.getName(), in.getComponent().getClassName());
		// Joins the five extras so that one assert checks them all.
		assertEquals("3 双人帐篷 1 40 300", in.getStringExtra("goodsId") + " " + in.getStringExtra("name") + " "
				+ in.getStringExtra("storeId") + " " + in.getStringExtra("money") + " " + in.getStringExtra("yajin"));
	}

	/**
	 * Returns the index of the one visible star row among ll_0..ll_5, or -1 if none shows; a row
	 * showing ll_5 returns 5. The test fails if two rows show.
	 */
	private static int stars(View row) {
		int[] rows = { R.id.ll_0, R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_5 };
		int shown = -1;
		for (int i = 0; i < rows.length; i++) {
			if (row.findViewById(rows[i]).getVisibility() == View.VISIBLE) {
				assertEquals("one star row shown", -1, shown);
				shown = i;
			}
		}
		return shown;
	}

	@Test
	public void starRowsRowTapOffsetAndSortToggles() {
		locateAt("31.2155", "121.5480", "上海市");
		openHome("1 2 3 4 5 6 7 8 9 10");
		ListAdapter a = lv.getAdapter();
		// Adapter positions 2, 3 and 4 are goods 1, 2 and 3 (tapping 4 opens goods 3), which show
		// 5, 0 and 3 stars.
		assertEquals(5, stars(a.getView(2, null, lv)));
		assertEquals(0, stars(a.getView(3, null, lv)));
		assertEquals(3, stars(a.getView(4, null, lv)));
		lv.performItemClick(null, 4, 4);
		assertEquals("3", shadowOf(main).getNextStartedActivity().getStringExtra("goodsId"));

		// Choosing an entry a second time gives its other order, even with other entries chosen in
		// between: 距离最近 gives 9 10 11, then 8 7 6; 综合排序 gives 1 2 3, then 16 15 14.
		sortBy("距离最近", "9 10 11");
		sortBy("综合排序", "1 2 3");
		sortBy("距离最近", "8 7 6");
		sortBy("价格排序", "7 14 8");
		sortBy("综合排序", "16 15 14");
		sortBy("销量最高", "7 1 14");
		sortBy("价格排序", "6 13 11");
		sortBy("销量最高", "13 6 16");
	}
}
