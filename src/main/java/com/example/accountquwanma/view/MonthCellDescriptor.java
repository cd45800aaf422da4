package com.example.accountquwanma.view;

import java.util.Date;

/**
 * One day of a {@link CalendarPickerView} month and its state.
 */
public class MonthCellDescriptor {
	final Date date;
	final int value;
	final boolean selectable;
	boolean selected;
	boolean inRange;

	MonthCellDescriptor(Date date, int value, boolean selectable) {
		this.date = date;
		this.value = value;
		this.selectable = selectable;
	}

	public Date getDate() {
		return date;
	}
}
