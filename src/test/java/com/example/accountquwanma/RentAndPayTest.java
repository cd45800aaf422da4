/*
 * Tests of the rental path for the seeded user. A goods row opens its detail, and 加入 is refused
 * because the goods is already in the cart. The dialog's 确定 then opens the date calendar. From
 * there the tests pick days and a quantity, and settling opens the confirm screen. Its submit
 * first fails with the server down and then creates the order, which opens the payment screen.
 * Assertions read the server's order statuses and cart for PHONE.
 */
package com.example.accountquwanma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.accountquwanma.entity.GoodList;
import com.example.accountquwanma.view.CustomProgressDialogs;
import com.example.accountquwanma.view.MyDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RentAndPayTest extends AppTestCase {
	/**
	 * Matches the calendar's month titles; the same pattern formats a target day and parses a
	 * shown title to the first of that month.
	 */
	private static final SimpleDateFormat MONTH = new SimpleDateFormat("yyyy年M月");

	/** From the start: the goods' row, 加入 (refused: it is in the seeded cart), the dialog's 确定. */
	private ChooseDateActivity chooseDates(String goodsId) {
		logIn();
		MainActivity main = start(MainActivity.class, null);
		ListView list = (ListView) main.findViewById(R.id.lv_shop);
		// A one-slot array lets the lambda hand back the row index; the last matching row wins.
		int[] row = { -1 };
		waitFor(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				if (item instanceof GoodList && ((GoodList) item).goodsId.equals(goodsId)) {
					row[0] = i;
				}
			}
			return row[0] >= 0;
		});
		// The position comes from the list's own adapter, so header rows are already counted in
		// it.
		list.performItemClick(null, row[0], 0);
		ShopDeatilActivity shop = next(main, ShopDeatilActivity.class);
		shop.findViewById(R.id.btn_add).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textViewID).performClick();
		ChooseDateActivity choose = next(shop, ChooseDateActivity.class);
		waitFor(() -> true);
		return choose;
	}

	/** Taps the day that many days from today in its month's grid, scrolling the months to it first. */
	private static void tap(Activity a, int days) throws Exception {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		// The target can fall in another month: on the 30th of a 30-day month, 5 days ahead is the
		// 5th of the next month.
		String title = MONTH.format(day.getTime());
		ListView months = (ListView) a.findViewById(R.id.calendar_view);
		// Tries at most three months, moving one month toward the target each time.
		for (int scroll = 0; scroll < 3; scroll++) {
			if (title.equals(shownMonth(months))) {
				GridView grid = (GridView) months.getChildAt(0).findViewById(R.id.calendar_grid);
				// Searches from the eighth cell onward, skipping the first row of seven.
				for (int p = 7; p < grid.getChildCount(); p++) {
					if (((TextView) grid.getChildAt(p)).getText().toString().equals("" + day.get(Calendar.DAY_OF_MONTH))) {
						grid.performItemClick(grid.getChildAt(p), p, p);
						return;
					}
				}
			}
			// The parsed title is the first of the shown month, so any earlier target scrolls
			// back, e.g. yesterday when today is the 1st.
			boolean back = day.getTime().before(MONTH.parse(shownMonth(months)));
			months.setSelection(months.getFirstVisiblePosition() + (back ? -1 : 1));
			waitFor(() -> true);
		}
		throw new AssertionError("no day " + days);
	}

	private static String shownMonth(ListView months) {
		return ((TextView) months.getChildAt(0).findViewById(R.id.title)).getText().toString();
	}

	/**
	 * 结算 and 提交: the confirmed cart line becomes an order and the payment screen opens. A submit
	 * that the server fails first closes the loading dialog and leaves the screen open.
	 */
	private PayActivity submit(ChooseDateActivity choose) {
		click(choose, R.id.btn_jiesuan);
		waitFor(() -> choose.isFinishing());
		ActivityShopActivity confirm = next(choose, ActivityShopActivity.class);
		// A failed submit must close the loading dialog and keep the confirm screen open before
		// the real submit.
		server.setDown(true);
		click(confirm, R.id.btn_submit);
		waitFor(() -> CustomProgressDialogs.customProgressDialogs == null);
		assertFalse(confirm.isFinishing());
		server.setDown(false);
		click(confirm, R.id.btn_submit);
		waitFor(() -> confirm.isFinishing());
		return next(confirm, PayActivity.class);
	}

	@Test
	public void choosesDatesAndQuantityAndSubmitsTheOrder() throws Exception {
		ChooseDateActivity choose = chooseDates("2");
		ListView months = (ListView) choose.findViewById(R.id.calendar_view);
		// The calendar lists 25 months and opens on the current one.
		assertEquals(25, months.getCount());
		assertEquals(MONTH.format(new Date()), shownMonth(months));
		// The later day is tapped before the earlier one.
		tap(choose, 5);
		tap(choose, 2);
		// The quantity starts at 1, so two adds and one subtract give 2.
		click(choose, R.id.rl_add);
		click(choose, R.id.rl_add);
		click(choose, R.id.rl_jian);
		assertEquals("2", text(choose, R.id.tv_edit_num1));
		PayActivity pay = submit(choose);

		assertEquals("550元", text(pay, R.id.tv_money));
		assertEquals("共1件商品", text(pay, R.id.tv_num));
		assertEquals(Integer.valueOf(1), server.orderStatuses(PHONE).get(pay.getIntent().getStringExtra("orderIds")));
		assertEquals(Arrays.asList("2", "10"), server.cartGoodsIds(PHONE));
	}

	@Test
	public void oneDayOnlyAndAPastStartAreRefused() throws Exception {
		ChooseDateActivity choose = chooseDates("2");
		// Subtracting at 1 keeps the quantity at 1.
		click(choose, R.id.rl_jian);
		assertEquals("1", text(choose, R.id.tv_edit_num1));
		click(choose, R.id.btn_jiesuan);
		// Settling with no day chosen asks for the return date.
		waitForToast("请选择归还日期");

		// Yesterday as the start day is refused, no screen opens, and the cart keeps both goods.
		tap(choose, -1);
		click(choose, R.id.btn_jiesuan);
		waitForToast("开始日期已过期，请重新选择日期");
		assertFalse(choose.isFinishing());
		assertNull(shadowOf(choose).getNextStartedActivity());
		assertEquals(Arrays.asList("2", "10"), server.cartGoodsIds(PHONE));
	}

	@Test
	public void paysTheSubmittedOrderOnceBillingAccepts() throws Exception {
		ChooseDateActivity choose = chooseDates("10");
		tap(choose, 1);
		PayActivity pay = submit(choose);
		assertEquals("228元", text(pay, R.id.tv_money));
		String orderId = pay.getIntent().getStringExtra("orderIds");

		// The server refuses payment by default, so the screen stays open and the order keeps
		// status 1; once payment is accepted, the status becomes 2 and the screen closes.
		click(pay, R.id.btn_zfb);
		waitForToast("支付未完成");
		assertFalse(pay.isFinishing());
		assertEquals(Integer.valueOf(1), server.orderStatuses(PHONE).get(orderId));

		server.setPaymentAccepted(true);
		click(pay, R.id.btn_zfb);
		waitForToast("支付成功");
		assertTrue(pay.isFinishing());
		assertEquals(Integer.valueOf(2), server.orderStatuses(PHONE).get(orderId));
	}
}
