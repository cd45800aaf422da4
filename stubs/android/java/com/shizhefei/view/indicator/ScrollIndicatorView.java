// Stand-in for the com.shizhefei library, which no registry serves.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ColorBar;

/**
 * Stand-in for the com.shizhefei indicator library, which no registry serves: the Indicator view for
 * layouts. The adapter's tabs share its width; a tap selects a tab and tells the listener; the
 * selected tab is marked selected and the scroll bar is drawn under it.
 */
public class ScrollIndicatorView extends LinearLayout implements Indicator {
	private ColorBar scrollBar;
	private OnItemSelectedListener listener;
	private int current;

	public ScrollIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	@Override
	public void setAdapter(IndicatorAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View tab = adapter.getViewForTab(i, null, this);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int pre = current;
					setCurrentItem(position);
					if (listener != null) {
						listener.onItemSelected(v, position, pre);
					}
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		setCurrentItem(current);
	}

	@Override
	public void setCurrentItem(int item) {
		current = item;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == item);
		}
		invalidate();
	}

	@Override
	public void setScrollBar(ColorBar scrollBar) {
		this.scrollBar = scrollBar;
		invalidate();
	}

	@Override
	public void setOnItemSelectListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View tab = getChildAt(current);
		if (scrollBar != null && tab != null) {
			scrollBar.draw(canvas, tab.getLeft(), tab.getRight(), getHeight());
		}
	}
}
