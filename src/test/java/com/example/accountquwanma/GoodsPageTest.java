/*
 * Tests the goods detail screen reached from the home list: its detail, picture pager, comments
 * and other goods, collecting with the my collection screen, adding to the cart, and the dialog
 * shown when the cart refuses an add. The main activity is built on the first open of a test and
 * kept in main, so later opens reuse its home list. open clicks the row whose GoodList has the
 * given goods id, and page builds the detail screen from the intent that launched it. Server
 * failures are made by stopping the stub server, which is started again before the test ends so
 * that stopServer has one to stop.
 */
package com.example.accountquwanma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.example.accountquwanma.entity.GoodList;
import com.example.accountquwanma.entity.Goods;
import com.example.accountquwanma.fragment.HomePagerFragment;
import com.example.accountquwanma.view.CustomProgressDialogs;
import com.example.accountquwanma.view.MyDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ShopServer;

public class GoodsPageTest extends AppTestCase {
	private ActivityController<MainActivity> main;

	/** Starts the app, waits for the home list and taps the row of that goods. */
	private ActivityController<ShopDeatilActivity> open(String goodsId) {
		if (main == null) {
			main = Robolectric.buildActivity(MainActivity.class, null).setup();
			// lv_shop is read as a static of HomePagerFragment; the wait needs more than three
			// items before any row is looked up.
			waitFor(() -> HomePagerFragment.lv_shop.getCount() > 3);
		}
		AdapterView<?> lv = HomePagerFragment.lv_shop;
		for (int i = 0;; i++) {
			Object item = lv.getItemAtPosition(i);
			// Only GoodList items are compared, so other rows in the list are skipped.
			if (item instanceof GoodList && ((GoodList) item).goodsId.equals(goodsId)) {
				lv.performItemClick(null, i, i);
				return page(main.get());
			}
		}
	}

	private static ActivityController<ShopDeatilActivity> page(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(ShopDeatilActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<ShopDeatilActivity> c = Robolectric.buildActivity(ShopDeatilActivity.class, intent).setup();
		// Some detail text appearing shows the server's answer has been shown.
		waitFor(() -> text(c.get(), R.id.tv_detail).length() > 0);
		return c;
	}

	/**
	 * Depth-first, in child order: returns the first visible TextView whose text equals the given
	 * one exactly, or null.
	 */
	private static View shown(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void assertStarted(Activity from, Class<?> type) {
		assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void goodsPageShowsTheServersDetail() {
		ActivityController<ShopDeatilActivity> c = open("1");
		ShopDeatilActivity a = c.get();
		// The price and count are looked for beside the add button, in its parent bar.
		View bar = (View) a.findViewById(R.id.btn_add).getParent();
		assertTrue(shown(bar, "30") != null && shown(bar, "300元") != null);
		assertEquals("山地自行车", text(a, R.id.title));
		assertEquals("21速山地车，适合城市骑行和郊野路线。", text(a, R.id.tv_detail));
		ViewPager pager = (ViewPager) a.findViewById(R.id.adv_pager);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals("thumb and two pictures", 3, pager.getAdapter().getCount());
		// Four seconds of looper time move the pager on by itself to item 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, pager.getCurrentItem());
		View comments = a.findViewById(R.id.lv_comment);
		waitFor(() -> shown(comments, "变速有点涩，总体还行。") != null);
		assertTrue(shown(comments, "车况很好，骑得很舒服。") != null && shown(comments, "2026-11-20") != null);
		// Since there are comments, the tv_comment view stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.tv_comment).getVisibility());
		AdapterView<?> others = (AdapterView<?>) a.findViewById(R.id.gv_shop);
		waitFor(() -> others.getCount() == 4);

		PagerAdapter before = pager.getAdapter();
		// Pausing and resuming loads again through a new adapter, which still holds 3 pages.
		c.pause().resume();
		waitFor(() -> pager.getAdapter() != before);
		assertEquals("the pictures again, not added twice", 3, pager.getAdapter().getCount());

		TextView more = (TextView) a.findViewById(R.id.tv_more_two);
		TextView rules = (TextView) a.findViewById(R.id.tv_guize);
		// Each tap toggles the rules text between 100 lines and 3 lines and swaps the label.
		more.performClick();
		assertEquals("收起", more.getText().toString());
		assertEquals(100, rules.getMaxLines());
		more.performClick();
		assertEquals("展开", more.getText().toString());
		assertEquals(3, rules.getMaxLines());

		// Position 3 of the other goods opens a goods item with no detail, no comments and a
		// single page.
		others.performItemClick(null, 3, 3);
		ShopDeatilActivity b = page(a).get();
		assertEquals("户外烧烤架", text(b, R.id.title));
		assertEquals("暂无商品详情", text(b, R.id.tv_detail));
		assertTrue(shown(b.getWindow().getDecorView(), "暂无评价") != null);
		ViewPager pager4 = (ViewPager) b.findViewById(R.id.adv_pager);
		waitFor(() -> pager4.getAdapter() != null);
		assertEquals(1, pager4.getAdapter().getCount());
	}

	@Test
	public void collectsAndRemovesFromMyCollection() {
		ActivityController<ShopDeatilActivity> c = open("1");
		ShopDeatilActivity a = c.get();
		View heart = a.findViewById(R.id.ll_collection);
		heart.performClick();
		// Logged out, tapping the heart only opens the login screen.
		assertStarted(a, LoginActivity.class);
		logIn();
		c.pause().resume();
		waitFor(() -> "已收藏".equals(text(a, R.id.tv_text_sc)));
		heart.performClick();
		// The label changes right away, before the server answers; the wait that follows checks
		// the server's list.
		assertEquals("未收藏", text(a, R.id.tv_text_sc));
		waitFor(() -> server.collectedGoodsIds(PHONE).equals(Arrays.asList("9")));
		heart.performClick();
		assertEquals("已收藏", text(a, R.id.tv_text_sc));
		// Collecting again puts goods 1 after 9 in the server's list.
		waitFor(() -> server.collectedGoodsIds(PHONE).equals(Arrays.asList("9", "1")));

		main.get().findViewById(R.id.rb_set).performClick();
		main.get().findViewById(R.id.ll_collection).performClick();
		MyCollectionActivity m = next(main.get(), MyCollectionActivity.class);
		AdapterView<?> grid = (AdapterView<?>) m.findViewById(R.id.gv_collection);
		waitFor(() -> grid.getCount() == 2 && shown(grid, "山地自行车") != null);
		// The grid keeps the server's order, so goods 9 comes first.
		assertEquals("9", ((Goods) grid.getItemAtPosition(0)).goodsId);
		grid.performItemClick(null, 0, 0);
		ShopDeatilActivity nine = page(m).get();
		assertEquals("公路自行车", text(nine, R.id.title));
		assertEquals("已收藏", text(nine, R.id.tv_text_sc));

		// The heart in a grid row asks for confirmation before the goods is removed.
		grid.getChildAt(0).findViewById(R.id.iv_sc).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您确定要取消该收藏吗?", ((TextView) ask.findViewById(R.id.tv_restinfo_pop_tel_content)).getText().toString());
		ask.findViewById(R.id.dialog_textViewID).performClick();
		waitFor(() -> grid.getCount() == 1);
		assertEquals(Arrays.asList("1"), server.collectedGoodsIds(PHONE));
		assertTrue(shown(grid, "公路自行车") == null);
	}

	@Test
	public void addsToCartForTodayToTomorrow() {
		ActivityController<ShopDeatilActivity> c = open("3");
		View add = c.get().findViewById(R.id.btn_add);
		add.performClick();
		// Logged out, adding to the cart leads to the login screen first.
		assertStarted(c.get(), LoginActivity.class);
		logIn();
		add.performClick();
		waitForToast("加入成功");
		assertEquals(Arrays.asList("2", "10", "3"), server.cartGoodsIds(PHONE));

		c.get().finish();
		main.pause().resume();
		main.get().findViewById(R.id.rb_order).performClick();
		View cart = main.get().findViewById(R.id.lv_order);
		waitFor(() -> shown(cart, "双人帐篷") != null);
		View row = shown(cart, "双人帐篷");
		// Climbs from the matched text up to the list's direct child, so the dates are searched
		// only in that line's row.
		while (row.getParent() != cart) {
			row = (View) row.getParent();
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		long now = System.currentTimeMillis();
		assertTrue(shown(row, day.format(new Date(now))) != null);
		// 86400000 ms is one day, so the line runs from today to tomorrow.
		assertTrue(shown(row, day.format(new Date(now + 86400000L))) != null);
	}

	@Test
	public void refusedAddLeadsToChoosingDates() {
		logIn();
		// Goods 2 is already in the seeded cart, so adding it is refused.
		ShopDeatilActivity a = open("2").get();
		// The user leaves before the refusal comes: the screen shows no dialog.
		server.setDelay(500);
		a.findViewById(R.id.btn_add).performClick();
		a.finish();
		waitFor(() -> CustomProgressDialogs.customProgressDialogs == null);
		// Once the screen has finished, the late refusal shows no MyDialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof MyDialog);
		server.setDelay(0);
		a = open("2").get();
		a.findViewById(R.id.btn_add).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("该商品已在购物车中，是否重新选择日期？",
				((TextView) d.findViewById(R.id.tv_restinfo_pop_tel_content)).getText().toString());
		// Confirming opens ChooseDateActivity for that goods and leaves the server's cart as it
		// was.
		d.findViewById(R.id.dialog_textViewID).performClick();
		Intent choose = shadowOf(a).getNextStartedActivity();
		assertEquals(ChooseDateActivity.class.getName(), choose.getComponent().getClassName());
		assertEquals("2", choose.getStringExtra("goodsId"));
		assertEquals(Arrays.asList("2", "10"), server.cartGoodsIds(PHONE));
	}

	@Test
	public void collectionRevertsWhenTheServerFails() {
		logIn();
		ActivityController<ShopDeatilActivity> c = open("1");
		// Goods 1 starts collected for the seeded user, so the tap tries to remove it.
		assertEquals("已收藏", text(c.get(), R.id.tv_text_sc));
		server.stop();
		c.get().findViewById(R.id.ll_collection).performClick();
		waitForToast("取消收藏失败");
		// The failure leaves the label where it was.
		assertEquals("已收藏", text(c.get(), R.id.tv_text_sc));
		// Started again so that later requests, and stopServer after the test, have a server.
		server = ShopServer.start();
		// The first detail screen is destroyed before goods 2 is opened from the same main
		// activity.
		c.pause().stop().destroy();

		c = open("2");
		assertEquals("未收藏", text(c.get(), R.id.tv_text_sc));
		server.stop();
		c.get().findViewById(R.id.ll_collection).performClick();
		waitForToast("收藏失败");
		assertEquals("未收藏", text(c.get(), R.id.tv_text_sc));
		server = ShopServer.start();
	}
}
