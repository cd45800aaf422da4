/*
 * Robolectric tests of how MainActivity starts, for a located device and for a failed fix.
 * homeGoods() reads the home adapter's items; texts() collects every visible TextView's text under
 * a view. The tall h1000dp screen lets all home rows be laid out, so their texts can be read.
 */
package com.example.accountquwanma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.example.accountquwanma.adapter.HomePagerAdapter;
import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.entity.GoodList;
import com.example.accountquwanma.fragment.HomePagerFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Locating, then loading the home list, banners and hot searches; the failed fix falls back to Shanghai. */
@Config(qualifiers = "h1000dp")
public class StartTest extends AppTestCase {

	private static List<GoodList> homeGoods() {
		// The list's adapter wraps the HomePagerAdapter because of its header or footer views.
		return ((HomePagerAdapter) ((HeaderViewListAdapter) HomePagerFragment.lv_shop.getAdapter()).getWrappedAdapter()).getList();
	}

	private static void texts(View view, List<String> out) {
		// Hidden or gone TextViews are left out, so only text a user could see is checked.
		if (view instanceof TextView && view.isShown()) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@Test
	public void locatedInBeijingShowsTheGoodsNearIt() {
		locateAt("39.99", "116.39", "北京市");
		MainActivity main = start(MainActivity.class, null);
		waitFor(() -> homeGoods().size() == 3 && GloData.getSearchInfos() != null);
		// More than three children means the three goods rows are laid out alongside at least one
		// header.
		waitFor(() -> HomePagerFragment.lv_shop.getChildCount() > 3);
		List<String> shown = new ArrayList<String>();
		texts(HomePagerFragment.lv_shop, shown);
		for (String text : new String[] { "山地自行车", "露营天幕", "烤肉炉", "30", "35", "28", "距您2.8km" }) {
			assertTrue(text + " in " + shown, shown.contains(text));
		}
		// A good that is not among the three results must not appear on screen.
		assertTrue(!shown.contains("双人帐篷"));
		// The city is shown without the "市" suffix passed to locateAt.
		assertEquals("北京", HomePagerFragment.tv_city.getText().toString());
		assertEquals("wx4g2xbwes61", GloData.getCurrentCode());
		assertEquals("外滩", GloData.getSearchInfos().get(0).name);
		assertEquals(7, GloData.getSearchInfos().size());
		waitFor(() -> ((ViewPager) main.findViewById(R.id.adv_pager)).getAdapter() != null);
		assertEquals(3, ((ViewPager) main.findViewById(R.id.adv_pager)).getAdapter().getCount());
	}

	@Test
	public void failedFixToastsAndFallsBackToShanghai() {
		start(MainActivity.class, null);
		waitForToast("定位失败,请检查您的网络");
		// The fallback list has ten goods.
		waitFor(() -> homeGoods().size() == 10);
		assertEquals("山地自行车", homeGoods().get(0).goodsName);
		assertEquals("亲子自行车", homeGoods().get(9).goodsName);
		assertEquals("上海", HomePagerFragment.tv_city.getText().toString());
		assertEquals("wtw3sjq6n92j", GloData.getCurrentCode());
		// After a failed fix, no location string is stored.
		assertEquals(null, GloData.getLocationStr());
	}
}
