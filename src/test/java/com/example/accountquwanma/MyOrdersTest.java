/*
 * Tests of the My Orders screens for the seeded user, checking both what the screens show and the
 * order statuses that the test server keeps for PHONE. openOrders logs in, goes through the 我的 tab
 * and selects a status tab by its index. shown waits for the visible page's list to reach the
 * expected count before rows are read. texts flattens chosen views into one string of texts and
 * +/- markers, and confirm answers the latest dialog. The tests cover row buttons per status, the
 * detail screen, paying, cancelling, deleting and reviewing.
 */
package com.example.accountquwanma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.accountquwanma.entity.OrderList;
import com.example.accountquwanma.view.CustomProgressDialogs;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MyOrdersTest extends AppTestCase {

	/** 我的 → 我的订单 as the seeded user, on the tab at that position. */
	private MyOrderActivity openOrders(int tab) {
		// Logs in before starting the activity, so the list loads the seeded user's orders.
		logIn();
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.rb_set).performClick();
		// The 我的 page's views are clicked only once they show after the tab switch.
		waitFor(() -> main.findViewById(R.id.ll_myorder).isShown());
		main.findViewById(R.id.ll_myorder).performClick();
		MyOrderActivity orders = next(main, MyOrderActivity.class);
		tab(orders, tab);
		return orders;
	}

	private static void tab(MyOrderActivity orders, int tab) {
		((ViewGroup) orders.findViewById(R.id.tabmain_indicator_top)).getChildAt(tab).performClick();
	}

	/** The shown tab's order list, once it holds n orders (none: no rows or the no-data view). */
	private static ListView shown(MyOrderActivity orders, int n) {
		// A one-slot array lets the lambda hand back the list it found.
		ListView[] list = new ListView[1];
		waitFor(() -> {
			for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
				View v = f.getView();
				// The page the user sees is the fragment whose user-visible hint is set and whose
				// view holds an order list.
				if (f.getUserVisibleHint() && v != null && v.findViewById(R.id.lv_daichu) != null) {
					ListView l = list[0] = (ListView) v.findViewById(R.id.lv_daichu);
					// For zero orders, an empty list or the no-data view both count. Otherwise the
					// list must show with laid-out children, so callers can use getChildAt(0).
					return l.getAdapter().getCount() == n && (n == 0
							? l.getChildCount() == 0 || v.findViewById(R.id.ll_nodata).isShown()
							: l.isShown() && l.getChildCount() > 0);
				}
			}
			// No matching page yet, so the wait goes on.
			return false;
		});
		return list[0];
	}

	/** The texts of those views; + for another view that shows, - for one that does not. */
	private static String texts(View parent, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			View v = parent.findViewById(id);
			// A visible TextView adds its text, any other visible view adds "+", and a hidden one
			// adds "-", e.g. "外滩店 未付款 740元".
			sb.append(v.getVisibility() != View.VISIBLE ? "-" : v instanceof TextView ? ((TextView) v).getText() : "+").append(' ');
		}
		return sb.toString().trim();
	}

	private static View screen(Activity a) {
		return a.getWindow().getDecorView();
	}

	private static boolean shows(View v, String s) {
		// Depth-first: true once any shown TextView below v holds exactly s.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), s)) {
					return true;
				}
			}
		}
		return v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(s);
	}

	private static String question() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_restinfo_pop_tel_content);
	}

	/** Answers 确定 to the dialog that asks that question. */
	private static void confirm(String question) {
		assertEquals(question, question());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textViewID).performClick();
	}

	private static void tapLine(View parent, int line) {
		ListView lines = (ListView) parent.findViewById(R.id.lv_order);
		// The row id passed is 0 whatever the line.
		lines.performItemClick(lines.getChildAt(line), line, 0);
	}

	@Test
	public void myOrdersShowEachStatusAndTheRowActionsChangeTheServer() {
		MyOrderActivity orders = openOrders(0);
		View row = shown(orders, 1).getChildAt(0);
		assertEquals("外滩店 未付款 740元", texts(row, R.id.tv_name, R.id.tv_status, R.id.tv_total));
		// A date range such as 3月5日-3月7日, spaces, then the day count.
		assertTrue(texts(row, R.id.tv_time).matches("\\d+月\\d+日-\\d+月\\d+日 +共2天"));
		ViewGroup lines = (ViewGroup) row.findViewById(R.id.lv_order);
		assertEquals("双人帐篷 X1 80元 300元", texts(lines.getChildAt(1), R.id.tv_name, R.id.tv_nums, R.id.tv_zujing, R.id.tv_money));
		ImageView pic = (ImageView) lines.getChildAt(0).findViewById(R.id.iv_pic);
		// Waits until the placeholder drawable has been replaced by a loaded picture.
		waitFor(() -> shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.order_moren);

		row.findViewById(R.id.btn_pay).performClick();
		PayActivity pay = next(orders, PayActivity.class);
		// Two goods lines give 共2件商品.
		assertEquals("1001,1001 740元 共2件商品", pay.getIntent().getStringExtra("orderIds") + " "
				+ texts(screen(pay), R.id.tv_money, R.id.tv_num));

		row.findViewById(R.id.btn_cancel).performClick();
		confirm("您确定要取消订单吗?");
		waitForToast("操作成功");
		// The cancelled order leaves the unpaid tab, and the server sets it to -1.
		shown(orders, 0);
		assertEquals(-1, (int) server.orderStatuses(PHONE).get("1001"));

		tab(orders, 3);
		row = shown(orders, 1).getChildAt(0);
		assertEquals("世纪公园店 已完成", texts(row, R.id.tv_name, R.id.tv_status));
		row.findViewById(R.id.btn_cancel).performClick();
		confirm("您确定要删除订单吗？");
		shown(orders, 0);
		// Deleting removes the order from the server map, unlike cancelling, which keeps it with
		// -1.
		assertTrue(!server.orderStatuses(PHONE).containsKey("1004"));

		// The user leaves while a tab loads; the failure that comes after does not crash the app.
		server.setDelay(500);
		server.setDown(true);
		tab(orders, 0);
		leave(orders);
		waitFor(() -> CustomProgressDialogs.customProgressDialogs == null);
	}

	@Test
	public void rowButtonsFollowTheStatus() {
		ListView list = shown(openOrders(4), 6);
		String seen = "";
		for (int i = 0; i < 6; i++) {
			// Builds each of the six rows through the adapter, so rows off screen are checked too.
			View row = list.getAdapter().getView(i, null, list);
			seen += ((OrderList) list.getAdapter().getItem(i)).status + ": "
					+ texts(row, R.id.ll_bottom, R.id.btn_cancel, R.id.btn_pay);
			// Only rows with a visible bottom bar have buttons to tap; the -1 row has none.
			if (row.findViewById(R.id.ll_bottom).getVisibility() == View.VISIBLE) {
				row.findViewById(R.id.btn_cancel).performClick();
				seen += " " + question();
				ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textViewID1).performClick();
			}
			seen += ", ";
		}
		// Status 1 shows cancel and 付款; 2 and 4 show cancel only; 6 shows delete and 评价; 11 shows
		// delete only; -1 hides the bar.
		assertEquals("4: + 取消订单 - 您确定要取消订单吗?, 2: + 取消订单 - 您确定要取消订单吗?, 1: + 取消订单 付款 您确定要取消订单吗?, "
				+ "-1: - 取消订单 付款, 6: + 删除订单 评价 您确定要删除订单吗？, 11: + 删除订单 - 您确定要删除订单吗？, ", seen);
		assertEquals("{1001=1, 1002=2, 1003=4, 1004=6, 1005=11, 1006=-1}", server.orderStatuses(PHONE).toString());
	}

	@Test
	public void orderDetailShowsTheOrderByStatusAndCancelsOrDeletes() {
		MyOrderActivity orders = openOrders(2);
		tapLine(shown(orders, 1).getChildAt(0), 0);
		OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
		// A 待提货 order shows the shop phone and the pickup code, hides the return row and the
		// bottom bar, and totals ¥240.0 + ¥500.0 = ¥740.
		assertEquals("1003 待提货 测试用户 13800138000 外滩店 张店长 上海市黄浦区中山东一路18号 + 021-63210001 + 583901 共3天 - "
				+ "¥240.0 ¥500.0 ¥740 -", texts(screen(detail), R.id.tv_orderNo, R.id.tv_status, R.id.tv_name,
				R.id.tv_mobile, R.id.tv_shop, R.id.tv_shop_name, R.id.tv_adress, R.id.ll_phone, R.id.tv_shop_phone,
				R.id.ll_code, R.id.tv_code, R.id.tv_day, R.id.ll_guihuan, R.id.tv_orderMoney, R.id.tv_yajinMoney,
				R.id.tv_sumMoney, R.id.rl_bottom));
		assertEquals("单人皮划艇", texts(((ViewGroup) detail.findViewById(R.id.lv_order)).getChildAt(0), R.id.tv_name));

		tab(orders, 0);
		ListView list = shown(orders, 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		OrderDetailActivity unpaid = next(orders, OrderDetailActivity.class);
		// The unpaid order hides the phone and code, shows the bottom bar with both buttons, and
		// totals ¥140.0 + ¥600.0 = ¥740.
		assertEquals("1001 - - ¥140.0 ¥600.0 ¥740 + 付款 取消订单", texts(screen(unpaid), R.id.tv_orderNo, R.id.ll_phone,
				R.id.ll_code, R.id.tv_orderMoney, R.id.tv_yajinMoney, R.id.tv_sumMoney, R.id.rl_bottom, R.id.btn_pay,
				R.id.btn_cancel));
		unpaid.findViewById(R.id.btn_pay).performClick();
		assertEquals("740元 共2件商品", texts(screen(next(unpaid, PayActivity.class)), R.id.tv_money, R.id.tv_num));

		unpaid.findViewById(R.id.btn_cancel).performClick();
		// The detail screen asks with 该, unlike the list row's question.
		confirm("您确定要取消该订单吗?");
		waitFor(unpaid::isFinishing);
		assertEquals(-1, (int) server.orderStatuses(PHONE).get("1001"));

		tab(orders, 3);
		list = shown(orders, 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		OrderDetailActivity done = next(orders, OrderDetailActivity.class);
		// On a completed order, btn_pay opens the review screen and btn_cancel deletes the order.
		done.findViewById(R.id.btn_pay).performClick();
		next(done, AppraiseActivity.class);
		done.findViewById(R.id.btn_cancel).performClick();
		confirm("您确定要删除订单吗？");
		waitFor(done::isFinishing);
		assertTrue(!server.orderStatuses(PHONE).containsKey("1004"));
	}

	@Test
	public void reviewNeedsTextAndStarsAndReachesTheGoodsPages() {
		MyOrderActivity orders = openOrders(3);
		shown(orders, 1).getChildAt(0).findViewById(R.id.btn_pay).performClick();
		AppraiseActivity review = next(orders, AppraiseActivity.class);
		assertEquals("世纪公园店 已完成 700元", texts(screen(review), R.id.tv_shop_name, R.id.tv_status, R.id.tv_total));
		review.findViewById(R.id.btn_submit).performClick();
		// Empty text is refused before the rating is checked.
		waitForToast("评价内容不能为空");
		((EditText) review.findViewById(R.id.tv_advice)).setText("帐篷很干净");
		review.findViewById(R.id.btn_submit).performClick();
		waitForToast("请给商品打分");
		// Neither refused submit changed the order.
		assertEquals(6, (int) server.orderStatuses(PHONE).get("1004"));
		((RatingBar) review.findViewById(R.id.room_ratingbar)).setRating(4);
		server.setDown(true);
		review.findViewById(R.id.btn_submit).performClick();
		// A failed submit closes the loading dialog and leaves the status at 6.
		waitFor(() -> CustomProgressDialogs.customProgressDialogs == null);
		assertEquals(6, (int) server.orderStatuses(PHONE).get("1004"));
		server.setDown(false);
		review.findViewById(R.id.btn_submit).performClick();
		waitFor(review::isFinishing);
		// One review is stored for each of the order's two goods, 11 and 12.
		assertEquals("[帐篷很干净] [帐篷很干净]", server.commentsOf("11") + " " + server.commentsOf("12"));

		tab(orders, 4);
		shown(orders, 6);
		tab(orders, 3);
		// After the review, the completed tab holds no orders and shows its no-data view.
		assertTrue(((View) shown(orders, 0).getParent()).findViewById(R.id.ll_nodata).isShown());

		tab(orders, 4);
		ListView all = shown(orders, 6);
		// Scrolling to position 4 makes that order the first child, so getChildAt(0) is order
		// 1004's row.
		all.setSelection(4);
		waitFor(() -> all.getFirstVisiblePosition() == 4);
		tapLine(all.getChildAt(0), 1);
		OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
		assertEquals("1004 已评价", texts(screen(detail), R.id.tv_orderNo, R.id.tv_status));
		tapLine(screen(detail), 1);
		ShopDeatilActivity goods = next(detail, ShopDeatilActivity.class);
		// The goods page lists the review text that was just stored.
		waitFor(() -> shows(screen(goods), "帐篷很干净"));
	}
}
