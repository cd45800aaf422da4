// Stand-in for the com.shizhefei library, which no registry serves.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Stand-in for the com.shizhefei indicator library, which no registry serves: a solid bar of the
 * colour resource color, height pixels high, that an Indicator draws under its selected tab.
 */
public class ColorBar {
	private Paint paint = new Paint();
	private int height;

	public ColorBar(Context context, int color, int height) {
		paint.setColor(context.getResources().getColor(color));
		this.height = height;
	}

	public void draw(Canvas canvas, int left, int right, int bottom) {
		canvas.drawRect(left, bottom - height, right, bottom, paint);
	}
}
