/*
 * Shows the user's orders as five swipeable tabs. An IndicatorViewPager ties the top indicator to
 * the ViewPager, and each page is a new MyOrderFragment whose arguments hold its tab index under
 * "position". The tab labels come from names, and selecting a tab moves the pager to that page
 * with animation.
 */
package com.example.accountquwanma;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.accountquwanma.fragment.MyOrderFragment;
import com.example.accountquwanma.utils.TitleBarControl;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;

public class MyOrderActivity extends FragmentActivity implements View.OnClickListener {
	private Indicator indicator_top;
	private IndicatorViewPager indicatorViewPager;
	/**
	 * The array order fixes the index each fragment receives: 0 is unpaid, 1 paid, 2 awaiting
	 * pickup, 3 completed and 4 all.
	 */
	private String[] names = new String[] {"未付款","已付款","待提货","已完成","全部",};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		TitleBarControl.init(this, "我的订单", "", true, true, false);
		TitleBarControl.getBack().setOnClickListener(this);
		ViewPager viewPager = (ViewPager) findViewById(R.id.tabmain_viewPager);
		indicator_top = (Indicator) findViewById(R.id.tabmain_indicator_top);

		indicatorViewPager = new IndicatorViewPager(indicator_top, viewPager);
		indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager(),this));
		// The scroll bar is a ColorBar built from the bottom_text colour resource, with 5 as its
		// size argument.
		indicator_top.setScrollBar(new ColorBar(this, R.color.bottom_text, 5));
		indicator_top.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {

			@Override
			public void onItemSelected(View tabView, int position, int prePosition) {
				indicatorViewPager.setCurrentItem(position, true);
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
		
	}
	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
		private LayoutInflater inflate;

		public MyAdapter(FragmentManager fragmentManager, Context mContext) {
			super(fragmentManager);
			inflate = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// Must equal names.length, because getViewForTab indexes names by position.
			return 5;
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			if (convertView == null) {
				// Inflated only when no view can be reused; the root of tab_top must be a TextView
				// because of the cast below.
				convertView = inflate.inflate(R.layout.tab_top, container, false);
			}
			System.out.println(position);
			TextView textView = (TextView) convertView;
			textView.setText(names[position]);
			
			return convertView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			// Each page gets a new fragment, and the page index 0 to 4 goes in its arguments for
			// it to choose which orders to show.
			MyOrderFragment mainFragment = new MyOrderFragment();
			
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			mainFragment.setArguments(bundle);
			return mainFragment;
		}

	}

}
