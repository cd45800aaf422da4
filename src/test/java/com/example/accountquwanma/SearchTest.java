/*
 * Robolectric tests of the search paths. The tests open the home screen and drive the barbecue
 * shortcut, the search screen's hot-scenery grid, its keyword suggestions and the banner pager,
 * then assert on the screens and intents that follow. Every test starts from home(), which waits
 * until the home goods list and GloData's hot searches have both loaded. The helpers read lists by
 * unwrapping their adapters. The pager helpers find banner pages by their position on screen.
 */
package com.example.accountquwanma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.accountquwanma.adapter.HomePagerAdapter;
import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.entity.GoodList;
import com.example.accountquwanma.entity.KeyWord;
import com.example.accountquwanma.fragment.HomePagerFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestCase {

	/** The home screen, once its goods list has loaded. */
	private static MainActivity home() {
		MainActivity main = start(MainActivity.class, null);
		waitFor(() -> goods(HomePagerFragment.lv_shop).size() > 0 && GloData.getSearchInfos() != null);
		return main;
	}

	private static SearchActivity openSearch() {
		MainActivity main = home();
		main.findViewById(R.id.et_search).performClick();
		return next(main, SearchActivity.class);
	}

	private static List<String> goods(ListView list) {
		List<String> names = new ArrayList<String>();
		// The list carries header or footer views, so its adapter is a HeaderViewListAdapter and
		// the HomePagerAdapter sits inside it. Names are collected in list order, so toString
		// gives a form like "[a, b]" that the tests compare as a whole.
		for (GoodList g : ((HomePagerAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getList()) {
			names.add(g.goodsName);
		}
		return names;
	}

	private static List<String> typeGoods(TypeActivity type) {
		// The type screen's list is unwrapped the same way.
		return goods((ListView) type.findViewById(R.id.lv_type));
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title)).getText().toString();
	}

	/** The banner page at the given position, as laid out in the pager. */
	private static View page(ViewPager pager, int position) {
		// The child index follows the order in which pages were added, not their position. So the
		// page is matched by its left edge instead: with a pager 360 px wide, page 2 is the child
		// at left 720.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		// A page that is not laid out gives an AssertionError, not null.
		throw new AssertionError("no page " + position);
	}

	private static int pixel(View image) {
		Drawable d = ((ImageView) image).getDrawable();
		// Only the top-left pixel is read. An image without a BitmapDrawable gives 0, so two such
		// pages compare equal.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
	}

	@Test
	public void shortcutSearchesOneKindOfTheCity() {
		MainActivity main = home();
		main.findViewById(R.id.ll_shaokao).performClick();
		RidingActivity riding = next(main, RidingActivity.class);
		assertEquals("烧烤搜索", title(riding));
		assertEquals("上海", ((TextView) riding.findViewById(R.id.tv_city)).getText().toString());
		((EditText) riding.findViewById(R.id.tv_keyword)).setText("炉");
		riding.findViewById(R.id.btn_go).performClick();
		// peek leaves the intent queued, so next() below can still open TypeActivity from it.
		Intent intent = shadowOf(riding).peekNextStartedActivity();
		// The code sent is the one StartTest expects after falling back to Shanghai, the city
		// shown above.
		assertEquals("2", intent.getStringExtra("type"));
		assertEquals("wtw3sjq6n92j", intent.getStringExtra("code"));
		TypeActivity type = next(riding, TypeActivity.class);
		waitFor(() -> typeGoods(type).size() > 0);
		// Only one item is expected to match the keyword.
		assertEquals("[便携烧烤炉]", typeGoods(type).toString());
	}

	@Test
	public void searchOpensHotSceneriesAndKeywordMatches() {
		SearchActivity search = openSearch();
		GridView hot = (GridView) search.findViewById(R.id.gv_zuijin);
		// Seven hot sceneries, the same count StartTest reads from GloData.getSearchInfos().
		assertEquals(7, hot.getAdapter().getCount());
		assertEquals("奥林匹克森林公园", hot.getAdapter().getItem(4));
		// No view is passed, so the click listener works from the position alone.
		hot.performItemClick(null, 4, 4);
		TypeActivity type = next(search, TypeActivity.class);
		assertEquals("奥林匹克森林公园", title(type));
		waitFor(() -> typeGoods(type).size() > 0);
		assertEquals("[山地自行车, 露营天幕, 烤肉炉]", typeGoods(type).toString());

		ListView words = (ListView) search.findViewById(R.id.lv_word);
		((EditText) search.findViewById(R.id.et_search)).setText("浦东");
		// Typing triggers the suggestion lookup; the test waits for its two results.
		waitFor(() -> words.getAdapter().getCount() == 2);
		assertEquals("世纪公园", ((KeyWord) words.getAdapter().getItem(0)).title);
		words.performItemClick(null, 1, 1);
		// getNextStartedActivity removes the intent from the queue. The second suggestion's code
		// and title are sent, not the first's.
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals("wtw3sz12qw1m", intent.getStringExtra("code"));
		assertEquals("东方明珠", intent.getStringExtra("title"));
	}

	@Test
	public void anEmptyKeywordSendsNothing() {
		SearchActivity search = openSearch();
		ListView words = (ListView) search.findViewById(R.id.lv_word);
		EditText keyword = (EditText) search.findViewById(R.id.et_search);
		keyword.setText("公园");
		waitFor(() -> words.getAdapter().getCount() == 3);
		// A blank keyword clears the suggestions at once, with no wait.
		keyword.setText(" ");
		assertEquals(0, words.getAdapter().getCount());
		// With the server stopped, any request that is sent fails with a "网络异常" toast. An
		// unchanged toast count therefore shows that no request went out.
		server.stop();
		int toasts = ShadowToast.shownToastCount();
		keyword.setText("");
		long until = System.currentTimeMillis() + 500;
		// Pumps for half a second, giving a request for the empty text time to fail.
		waitFor(() -> System.currentTimeMillis() > until);
		assertEquals(toasts, ShadowToast.shownToastCount());
		keyword.setText("外滩");
		waitForToast("网络异常");
	}

	@Test
	public void bannerCyclesAndOpensItsLink() {
		MainActivity main = home();
		ViewPager pager = (ViewPager) main.findViewById(R.id.adv_pager);
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		// The placeholder's top-left pixel is taken from the drawable resource. A page still
		// showing the placeholder has not received its loaded image.
		int placeholder = BitmapFactory.decodeResource(main.getResources(), R.drawable.home_firstvew_background2x).getPixel(0, 0);
		waitFor(() -> pixel(page(pager, 0)) != placeholder && pixel(page(pager, 1)) != placeholder);
		assertNotEquals(pixel(page(pager, 0)), pixel(page(pager, 1)));
		assertEquals(0, pager.getCurrentItem());
		// Four seconds of main-looper time moves the banner on by exactly one page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, pager.getCurrentItem());
		page(pager, 1).performClick();
		// The second banner opens nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		// The third page is selected by hand, not by waiting for the cycle.
		pager.setCurrentItem(2);
		page(pager, 2).performClick();
		WebViewActivity web = next(main, WebViewActivity.class);
		assertEquals("http://tripshop.example/activity/water.html",
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
