/*
 * Draws the items around currentItem from a NumericWheelAdapter. The middle one sits on a grey
 * band and the label is drawn to its right. Drag distance builds up in offset, and each whole item
 * height moves currentItem by one through setCurrentItem. Leftover distance shifts the drawn text.
 * Lifting the finger drops the leftover and notifies the scrolling listeners.
 */
package com.example.accountquwanma.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A scroll wheel of values: five items with the current one highlighted in the middle and the label
 * beside it. A vertical drag moves one item per item height and tells the scrolling listeners when
 * it starts and ends.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int itemHeight;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private NumericWheelAdapter adapter;
	private String label;
	private boolean cyclic;
	private int currentItem;
	private boolean scrolling;
	private float lastY;
	/** Drag distance not yet turned into a change of the current item. */
	private float offset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
		// Every item row is twice the 18 sp text size. This drives both measuring and drag steps.
		itemHeight = (int) (paint.getTextSize() * 2);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// Clamps a current item that may be past the end of the new adapter; with an empty adapter
		// it becomes −1.
		currentItem = Math.min(currentItem, adapter.getItemsCount() - 1);
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter.getItemsCount();
		// Cyclic wheels wrap and others clamp. Example: count 12 and index −1 gives (−1 % 12 + 12)
		// % 12 = 11 when cyclic, 0 otherwise. setAdapter must have been called first.
		currentItem = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for three items of width and five item heights, adjusted to the parent's spec.
		setMeasuredDimension(resolveSize(itemHeight * 3, widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemsCount();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		paint.setColor(0xFFEEEEEE);
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		paint.setTextAlign(Paint.Align.CENTER);
		// Shifting the baseline by half of ascent plus descent centres each text line on its row.
		float textShift = (paint.ascent() + paint.descent()) / 2;
		// One item more on each side fills the gap a drag opens.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			float y = centerY + i * itemHeight + offset - textShift;
			paint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
			canvas.drawText(text, centerX, y, paint);
			if (i == 0 && label != null) {
				paint.setTextAlign(Paint.Align.LEFT);
				// The label starts 4 px past the right edge of the centred current text.
				canvas.drawText(label, centerX + paint.measureText(text) / 2 + 4, y, paint);
				paint.setTextAlign(Paint.Align.CENTER);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops scrolling parents from taking over the drag once it starts here.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down brings the earlier items into the middle.
			int steps = (int) (offset / itemHeight);
			if (steps != 0) {
				setCurrentItem(currentItem - steps);
				offset -= steps * itemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Dropping the leftover snaps the current item back to the centre.
			offset = 0;
			invalidate();
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			break;
		}
		// Returning true keeps the following move and up events coming to this view.
		return true;
	}
}
