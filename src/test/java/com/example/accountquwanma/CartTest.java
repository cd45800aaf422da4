/*
 * Tests the cart tab and checkout against the stub server's seeded carts: ticking lines and
 * stores, the running total, edit mode with quantity and date changes, deleting, and submitting
 * through to PayActivity. openCart must run first: it sets cart and list, which every later helper
 * reads. cartTab waits for the new adapter a tab tap brings, and row finds the visible row that
 * shows a given text. Dates are edited in a popup whose WheelViews are dragged with made-up touch
 * events.
 */
package com.example.accountquwanma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.view.CustomProgressDialogs;
import com.example.accountquwanma.view.WheelView;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Year;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CartTest extends AppTestCase {
	/**
	 * Store and line names the helpers search for in the rows to find them.
	 */
	private static final String SHOP = "外滩店", BIKE = "城市折叠自行车", KIDS_BIKE = "亲子自行车", GRILL = "木炭烧烤套装";
	private View cart;
	private ExpandableListView list;

	private MainActivity openCart(int rows) {
		MainActivity main = start(MainActivity.class, null);
		cart = main.findViewById(R.id.fragement_order);
		list = cart.findViewById(R.id.lv_order);
		// The cart loads when the app starts and again on its tab; each answer shows its lines, unticked,
		// through a new adapter. Both answers are in before a line is touched: the shared loading dialog
		// can close on another answer (the home list's, or the start's cart) while one is on its way.
		waitFor(() -> GloData.getLoginInfo() == null || list.getExpandableListAdapter() != null);
		// The rows argument is the child count the list must reach: 0 when logged out, 4 for two
		// stores with one line each.
		cartTab(main, rows);
		return main;
	}

	/** Taps the cart tab; once logged in, waits for the lines of the load it starts (a new adapter). */
	private void cartTab(MainActivity main, int rows) {
		// Saving the current adapter lets the wait tell the load this tap starts from an earlier
		// one.
		ExpandableListAdapter before = list.getExpandableListAdapter();
		main.findViewById(R.id.rb_order).performClick();
		// Logged out no load starts, so only the dialog and the row count decide.
		waitFor(() -> (GloData.getLoginInfo() == null || list.getExpandableListAdapter() != before)
				&& CustomProgressDialogs.customProgressDialogs == null && list.getChildCount() == rows);
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** The shown store or line row holding that name. */
	private View row(String name) {
		// Idling first lets pending layout and posted updates reach the rows before they are
		// searched.
		waitFor(() -> true);
		ArrayList<View> found = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// found is only filled once a match exists, so the first child whose subtree shows the
			// text is returned; a store name matches its group row.
			list.getChildAt(i).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(name + " not shown");
	}

	private static void click(View in, int id) {
		in.findViewById(id).performClick();
	}

	private void tap(String name, int id) {
		click(row(name), id);
		waitFor(() -> true);
	}

	private boolean shown(String line) {
		// The tests wait for this to hold after leaving edit mode, when the line's info part shows
		// again.
		return row(line).findViewById(R.id.ll_info).isShown();
	}

	private String total() {
		return text(cart, R.id.tv_money);
	}

	private View datePopup(String line, int id) {
		tap(line, id);
		// The popup is taken from the application shadow's latest popup window, so the tap must
		// have opened one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void touch(View view, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// Only y matters to the wheel; x stays at 10 and the event has no meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	/** Drags a wheel of the date popup by whole items, up (to later values) for positive counts. */
	private static WheelView drag(View popup, int id, int items) {
		WheelView wheel = popup.findViewById(id);
		// Measuring with unspecified specs gives the wheel a height without a layout pass.
		wheel.measure(0, 0);
		// A fifth of the measured height counts as one item: with a height of 250, items = 1 moves
		// from 100 to 50, an upward drag, and items = -1 moves to 150.
		float y = 100 - items * wheel.getMeasuredHeight() / 5f;
		touch(wheel, MotionEvent.ACTION_DOWN, 100);
		touch(wheel, MotionEvent.ACTION_MOVE, y);
		touch(wheel, MotionEvent.ACTION_UP, y);
		return wheel;
	}

	private static PayActivity submit(SubmitOrderActivity submit) {
		submit.findViewById(R.id.btn_submit).performClick();
		// peekNextStartedActivity leaves the intent queued, so next can still read it.
		waitFor(() -> shadowOf(submit).peekNextStartedActivity() != null);
		return next(submit, PayActivity.class);
	}

	@Test
	public void editsDeletesAndChecksOutTheCart() {
		MainActivity main = openCart(0);
		assertTrue(cart.findViewById(R.id.ll_nodata).isShown());
		main.findViewById(R.id.rb_homepage).performClick();
		waitFor(() -> true);
		logIn();
		// Logged in, the seeded cart shows two stores with one line each.
		cartTab(main, 4);
		assertEquals("购物车 编辑全部", text(cart, R.id.title) + " " + text(cart, R.id.right));
		click(cart, R.id.cb_quanxuan);
		assertEquals("¥ 706.00", total());

		View line = row(KIDS_BIKE);
		// Holding for one second of looper time before the release makes a long press, which opens
		// a confirm dialog rather than a screen.
		touch(line, MotionEvent.ACTION_DOWN, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(line, MotionEvent.ACTION_UP, 10);
		waitFor(() -> true);
		assertNull(shadowOf(main).peekNextStartedActivity());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textViewID).performClick();
		// Confirming deletes the kids' bike and its store row, so four rows drop to two.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals(List.of("2"), server.cartGoodsIds(PHONE));
		assertEquals("¥ 250.00", total());

		tap(SHOP, R.id.btn_edit);
		// The line starts at quantity 1 (one plus gives X2 in the next test); here it still ends
		// at X2, and 2 × 250 makes 500.00.
		tap(BIKE, R.id.rl_jian);
		tap(BIKE, R.id.rl_add);
		tap(SHOP, R.id.btn_edit);
		waitFor(() -> shown(BIKE) && "X2".equals(text(row(BIKE), R.id.tv_detail_num)));
		assertEquals("¥ 500.00", total());

		click(cart, R.id.tv_jiesuan);
		// The system recreates the confirm screen: it keeps its lines. A submit that fails closes the loading dialog.
		SubmitOrderActivity submit = Robolectric.buildActivity(SubmitOrderActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().recreate().get();
		assertEquals(SHOP, text(submit, R.id.tv_addr));
		assertEquals("X2", text(submit, R.id.tv_detail_num));
		// With the server down the first submit fails; the test only goes on once the loading
		// dialog is gone.
		server.setDown(true);
		submit.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> CustomProgressDialogs.customProgressDialogs == null);
		server.setDown(false);
		PayActivity pay = submit(submit);
		assertEquals("500元 共1件商品", text(pay, R.id.tv_money) + " " + text(pay, R.id.tv_num));
		assertEquals(Integer.valueOf(1), server.orderStatuses(PHONE).get("1007"));
		// After the order is placed the server's cart for the user is empty.
		assertTrue(server.cartGoodsIds(PHONE).isEmpty());
	}

	@Test
	public void totalFollowsTheTicksAndDeleteModeDeletesThem() {
		logIn();
		MainActivity main = openCart(4);
		// Each tap flips one box: the bike alone is 250, which also ticks its store. Ticking the
		// other store gives 706, and unticking the bike leaves 456.
		tap(BIKE, R.id.cb_detail);
		assertEquals("¥ 250.00", total());
		assertTrue(((CheckBox) row(SHOP).findViewById(R.id.cb_item)).isChecked());
		tap("世纪公园店", R.id.cb_item);
		assertEquals("¥ 706.00", total());
		tap(BIKE, R.id.cb_detail);
		assertEquals("¥ 456.00", total());
		CheckBox all = cart.findViewById(R.id.cb_quanxuan);
		all.performClick();
		assertEquals("¥ 706.00", total());
		all.performClick();
		assertEquals("¥ 0.00", total());
		click(cart, R.id.tv_jiesuan);
		// With nothing ticked, checkout starts no screen.
		assertNull(shadowOf(main).getNextStartedActivity());

		// 编辑全部 … 完成 sends the edited lines: a reload shows the server's quantity.
		click(cart, R.id.right);
		tap(BIKE, R.id.rl_add);
		click(cart, R.id.right);
		waitFor(() -> shown(BIKE) && shown(KIDS_BIKE));
		main.findViewById(R.id.rb_homepage).performClick();
		waitFor(() -> true);
		// The reload shows X2, so the plus made in edit mode was sent when edit mode ended.
		cartTab(main, 4);
		assertEquals("X2", text(row(BIKE), R.id.tv_detail_num));

		click(cart, R.id.right);
		tap(KIDS_BIKE, R.id.cb_detail);
		// In edit mode the checkout button becomes the delete button.
		assertEquals("删除", text(cart, R.id.tv_jiesuan));
		click(cart, R.id.tv_jiesuan);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals(List.of("2"), server.cartGoodsIds(PHONE));
		tap(BIKE, R.id.cb_detail);
		click(cart, R.id.tv_jiesuan);
		waitFor(() -> cart.findViewById(R.id.ll_nodata).isShown());
		assertTrue(server.cartGoodsIds(PHONE).isEmpty());

		// The app is closed while the cart loads; the failure that comes after does not crash it.
		server.setDelay(500);
		server.setDown(true);
		main.findViewById(R.id.rb_homepage).performClick();
		waitFor(() -> true);
		main.findViewById(R.id.rb_order).performClick();
		// The loading dialog shows as soon as the tab is tapped, before the delayed failure comes.
		assertNotNull(CustomProgressDialogs.customProgressDialogs);
		leave(main);
		waitFor(() -> CustomProgressDialogs.customProgressDialogs == null);
	}

	@Test
	public void pastStartIsRefusedUntilTheDatesAreEdited() {
		// A second seeded user, whose cart has a line that starts in the past.
		logIn("13700137000", "654321");
		MainActivity main = openCart(4);
		click(cart, R.id.cb_quanxuan);
		// Before the edit the total is 778.50, that is 720 plus 3 days of the grill at 19.5.
		assertEquals("¥ 778.50", total());
		click(cart, R.id.tv_jiesuan);
		assertEquals("开始日期已过期，请重新选择日期", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		tap(SHOP, R.id.btn_edit);
		View popup = datePopup(GRILL, R.id.ll_startTime);
		drag(popup, R.id.year, -1);
		click(popup, R.id.set);
		LocalDate today = LocalDate.now();
		assertEquals(today.toString(), text(row(GRILL), R.id.tv_edit_starTime));
		popup = datePopup(GRILL, R.id.ll_endTime);
		drag(popup, R.id.year, 1);
		click(popup, R.id.set);
		tap(SHOP, R.id.btn_edit);
		// The grill is then booked from today to the same day next year, 365 or 366 days.
		long days = ChronoUnit.DAYS.between(today, today.plusYears(1));
		waitFor(() -> shown(GRILL));
		assertEquals(days + "", text(row(GRILL), R.id.tv_detail_addtime));
		// With 365 days: 19.5 × 365 + 720 = 7837.50.
		assertEquals(String.format("¥ %.2f", 19.5 * days + 720), total());

		click(cart, R.id.tv_jiesuan);
		PayActivity pay = submit(next(main, SubmitOrderActivity.class));
		// The pay screen shows the amount without trailing zeros: 7837.5 stays as is, and 366 days
		// gives 7857.0, shown as 7857.
		String money = BigDecimal.valueOf(19.5 * days + 720).stripTrailingZeros().toPlainString();
		assertEquals(money + "元 共2件商品", text(pay, R.id.tv_money) + " " + text(pay, R.id.tv_num));
		// Both lines became orders, each with status 1.
		assertEquals(List.of(1, 1), new ArrayList<>(server.orderStatuses("13700137000").values()));
	}

	/** Turns the year wheel by years, the month wheel to month, then the day wheel back past day 1: the last day. */
	private static int lastDay(View popup, int years, int month) {
		drag(popup, R.id.year, years);
		// Subtracting the current index turns the month wheel to the target, with index month - 1.
		drag(popup, R.id.month, month - 1 - ((WheelView) popup.findViewById(R.id.month)).getCurrentItem());
		WheelView day = popup.findViewById(R.id.day);
		// The wrap past day 1 means the result is the last day: from day 15 (index 14) a drag of
		// -15 lands on index 28 of a leap February, so it returns 29.
		return drag(popup, R.id.day, -1 - day.getCurrentItem()).getCurrentItem() + 1;
	}

	@Test
	public void dayWheelKnowsTheMonthLengths() {
		logIn();
		openCart(4);
		tap(SHOP, R.id.btn_edit);
		View popup = datePopup(BIKE, R.id.ll_endTime);
		// leap is the first leap year after this one.
		int year = LocalDate.now().getYear(), leap = year + 1;
		while (!Year.isLeap(leap)) {
			leap++;
		}
		assertEquals(29, lastDay(popup, leap - year, 2));
		// Year offsets add up: one more year after a leap year is never a leap year, so February
		// has 28 days.
		assertEquals(28, lastDay(popup, 1, 2));
		assertEquals(30, lastDay(popup, 0, 4));
		assertEquals(31, lastDay(popup, 0, 1));
		click(popup, R.id.set);
		// The last choice is January 31 of the year after the leap year.
		assertEquals((leap + 1) + "-01-31", text(row(BIKE), R.id.tv_edit_endTime));
	}
}
