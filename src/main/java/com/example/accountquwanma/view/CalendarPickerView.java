/*
 * Builds one month per list row from minDate's month up to the month containing maxDate. Each row
 * is a grid of day cells kept in cells, in the same order as months. Day taps add to the static
 * selectedCells queue, which holds at most three entries. showSelection then marks every cell from
 * the last two entries and redraws. init must run before withSelectedDate, because init clears the
 * shared selection and rebuilds cells.
 */
package com.example.accountquwanma.view;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.accountquwanma.R;

/**
 * A list of the months from the minimum to the maximum date, each a grid of its days under the
 * week-day headers. Tapped days join selectedCells in tap order; the last two of them show as
 * selected and the days between them as the range.
 */
public class CalendarPickerView extends ListView {
	/** The tapped cells in tap order, the preselected date first; the oldest goes past three. */
	public static LinkedList<MonthCellDescriptor> selectedCells = new LinkedList<MonthCellDescriptor>();
	/**
	 * One character per grid column, read by header position 0 to 6, starting with Sunday to match
	 * the blank count in DayAdapter.
	 */
	private static final String WEEK_DAYS = "日一二三四五六";
	private final List<Calendar> months = new ArrayList<Calendar>();
	private final List<List<MonthCellDescriptor>> cells = new ArrayList<List<MonthCellDescriptor>>();
	private final MonthAdapter monthAdapter = new MonthAdapter();
	/**
	 * The day grid only reports enabled positions, which are selectable days, so the cast always
	 * gets a real cell. A fourth tap drops the oldest entry, keeping at most three.
	 */
	private final OnItemClickListener dayClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectedCells.add((MonthCellDescriptor) parent.getItemAtPosition(position));
			if (selectedCells.size() > 3) {
				selectedCells.removeFirst();
			}
			showSelection();
		}
	};

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FluentInitializer init(Date minDate, Date maxDate) {
		// selectedCells is static and shared by every picker, so each init starts from an empty
		// selection.
		selectedCells.clear();
		months.clear();
		cells.clear();
		Date minDay = dayOf(minDate);
		Calendar month = Calendar.getInstance();
		month.setTime(minDay);
		// Months start at day 1, midnight of minDate's day. Cell dates are therefore whole days
		// and can be matched with equals against dayOf results.
		month.set(Calendar.DAY_OF_MONTH, 1);
		// A month is added while its first day is not after maxDate. With maxDate on the 10th of a
		// month, that whole month is built and its days after the 10th are not selectable.
		while (!month.getTime().after(maxDate)) {
			months.add((Calendar) month.clone());
			List<MonthCellDescriptor> days = new ArrayList<MonthCellDescriptor>();
			Calendar day = (Calendar) month.clone();
			while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
				Date date = day.getTime();
				days.add(new MonthCellDescriptor(date, day.get(Calendar.DAY_OF_MONTH),
						!date.before(minDay) && !date.after(maxDate)));
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			cells.add(days);
			month.add(Calendar.MONTH, 1);
		}
		setAdapter(monthAdapter);
		return new FluentInitializer();
	}

	private static Date dayOf(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public class FluentInitializer {
		/** Selects that day as the first entry of selectedCells and scrolls to its month. */
		public FluentInitializer withSelectedDate(Date date) {
			Date day = dayOf(date);
			for (int i = 0; i < cells.size(); i++) {
				for (MonthCellDescriptor cell : cells.get(i)) {
					if (cell.selectable && cell.date.equals(day)) {
						selectedCells.addFirst(cell);
						showSelection();
						final int month = i;
						// The scroll is posted so it runs later on the UI thread, after the
						// adapter set in init has been handled. The return stops at the first
						// match.
						post(new Runnable() {
							@Override
							public void run() {
								setSelection(month);
							}
						});
						return this;
					}
				}
			}
			return this;
		}
	}

	/**
	 * Uses only the last two entries; with one entry it is paired with itself. Example: after taps
	 * on the 5th then the 12th, both show as selected and the 6th to 11th as range. With a single
	 * tap, from equals to and no cell is in range.
	 */
	private void showSelection() {
		MonthCellDescriptor last = selectedCells.getLast();
		MonthCellDescriptor other = selectedCells.size() > 1 ? selectedCells.get(selectedCells.size() - 2) : last;
		Date from = last.date.before(other.date) ? last.date : other.date;
		Date to = last.date.before(other.date) ? other.date : last.date;
		for (List<MonthCellDescriptor> days : cells) {
			for (MonthCellDescriptor cell : days) {
				cell.selected = cell == last || cell == other;
				cell.inRange = cell.date.after(from) && cell.date.before(to);
			}
		}
		monthAdapter.notifyDataSetChanged();
	}

	/**
	 * Each month row gets a fresh DayAdapter on every bind, because a recycled row may have shown
	 * another month. The click listener is attached only when the row is first created.
	 */
	private class MonthAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return months.size();
		}

		@Override
		public Object getItem(int position) {
			return months.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.month, parent, false);
				((GridView) convertView.findViewById(R.id.calendar_grid)).setOnItemClickListener(dayClickListener);
			}
			((TextView) convertView.findViewById(R.id.title)).setText(
					new SimpleDateFormat("yyyy年M月").format(months.get(position).getTime()));
			((GridView) convertView.findViewById(R.id.calendar_grid)).setAdapter(new DayAdapter(position));
			return convertView;
		}
	}

	/** The week-day headers, empty cells up to the month's first week day, then the days. */
	private class DayAdapter extends BaseAdapter {
		private final List<MonthCellDescriptor> days;
		private final int blanks;

		DayAdapter(int month) {
			days = cells.get(month);
			// This counts the 7 header cells plus the empty cells before day 1. Example: a month
			// starting on Wednesday has DAY_OF_WEEK 4, so 7 + 4 − 1 = 10, which is 7 headers and 3
			// blanks.
			blanks = 7 + months.get(month).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		}

		@Override
		public int getCount() {
			return blanks + days.size();
		}

		@Override
		public Object getItem(int position) {
			return position < blanks ? null : days.get(position - blanks);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Headers, blanks and out-of-range days are disabled, so the grid ignores taps on
			// them.
			return position >= blanks && days.get(position - blanks).selectable;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) convertView;
			if (view == null) {
				view = new TextView(getContext());
				view.setGravity(Gravity.CENTER);
				view.setTextSize(16);
				int padding = (int) (10 * getResources().getDisplayMetrics().density);
				view.setPadding(0, padding, 0, padding);
			}
			MonthCellDescriptor cell = (MonthCellDescriptor) getItem(position);
			int textColor = R.color.calendar_text_inactive;
			int background = R.color.calendar_bg;
			// Positions below 7 are headers even though getItem returns null for them too. That is
			// why this check comes before the null check.
			if (position < 7) {
				view.setText(WEEK_DAYS.substring(position, position + 1));
			} else if (cell == null) {
				view.setText("");
			} else {
				view.setText(String.valueOf(cell.value));
				if (cell.selected) {
					textColor = R.color.calendar_text_selected;
					background = R.color.calendar_selected_day_bg;
				} else if (cell.inRange) {
					textColor = R.color.calendar_text_active;
					background = R.color.calendar_selected_range_bg;
				} else {
					textColor = cell.selectable ? R.color.calendar_text_active : R.color.calendar_text_unselectable;
				}
			}
			view.setTextColor(getResources().getColor(textColor));
			view.setBackgroundColor(getResources().getColor(background));
			return view;
		}
	}
}
