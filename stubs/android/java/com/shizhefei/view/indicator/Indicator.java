// Stand-in for the com.shizhefei library, which no registry serves.
package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

import com.shizhefei.view.indicator.slidebar.ColorBar;

/**
 * Stand-in for the com.shizhefei indicator library, which no registry serves: a row of tabs, one
 * selected, with a bar under the selected tab.
 */
public interface Indicator {

	/** Selects a tab without telling the listener (the listener hears only taps). */
	void setCurrentItem(int item);

	void setAdapter(IndicatorAdapter adapter);

	void setScrollBar(ColorBar scrollBar);

	void setOnItemSelectListener(OnItemSelectedListener listener);

	interface OnItemSelectedListener {
		void onItemSelected(View selectItemView, int select, int preSelect);
	}

	/** The tabs: how many and the view of each. */
	interface IndicatorAdapter {
		int getCount();

		View getViewForTab(int position, View convertView, ViewGroup container);
	}
}
