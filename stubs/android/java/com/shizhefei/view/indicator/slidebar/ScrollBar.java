// Stand-in for the com.shizhefei library, which no registry serves.
package com.shizhefei.view.indicator.slidebar;

import android.graphics.Canvas;

/**
 * Stand-in for the com.shizhefei indicator library, which no registry serves: the mark an Indicator
 * draws under its selected tab.
 */
public interface ScrollBar {
	/** Draws the mark under the tab that spans left..right, bottom being the indicator's bottom. */
	void draw(Canvas canvas, int left, int right, int bottom);
}
