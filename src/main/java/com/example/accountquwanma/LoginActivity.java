/*
 * Builds a two-page tabbed login screen by binding an Indicator tab strip and a ViewPager through
 * IndicatorViewPager. MyAdapter reads the same names array for each tab's label and each page's
 * fragment, so the tab count and the page count always match. Each page is a new LoginFragment
 * that receives its index as the "position" argument. Selecting a tab slides the pager to its
 * page, and the title bar's back button closes the screen.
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

import com.example.accountquwanma.fragment.LoginFragment;
import com.example.accountquwanma.utils.TitleBarControl;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;

/**
 * Login screen with two tabs, password login and quick login, one LoginFragment per tab.
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener {
	private Indicator indicator_top;
	private IndicatorViewPager indicatorViewPager;
	/**
	 * Tab labels in page order. A label's index is the "position" its page's LoginFragment
	 * receives, so reordering the labels also swaps which index each page gets.
	 */
	private String[] names = new String[] {"密码登录","快捷登录"};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		TitleBarControl.init(this, "登录", "", true, true, false);
		TitleBarControl.getBack().setOnClickListener(this);
		ViewPager viewPager = (ViewPager) findViewById(R.id.tabmain_viewPager);
		indicator_top = (Indicator) findViewById(R.id.tabmain_indicator_top);

		indicatorViewPager = new IndicatorViewPager(indicator_top, viewPager);
		indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager(),this));
		// Draws a ColorBar under the selected tab, using the bottom_text color resource.
		indicator_top.setScrollBar(new ColorBar(this, R.color.bottom_text, 5));
		indicator_top.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {

			@Override
			public void onItemSelected(View tabView, int position, int prePosition) {
				// Keeps the pager on the selected tab, with an animated slide.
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
			// Built once from the activity context and used for every tab view.
			inflate = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			// Reuses the view the indicator passes in when there is one. The root of tab_top must
			// be a TextView, because the next step casts it.
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.tab_top, container, false);
			}
			TextView textView = (TextView) convertView;
			textView.setText(names[position]);
			return convertView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			// Each call makes a new fragment. The "position" argument (0 or 1, by the names order)
			// is the only thing that tells the two pages apart here.
			LoginFragment loginFragment = new LoginFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			loginFragment.setArguments(bundle);
			return loginFragment;
		}
	}
}
