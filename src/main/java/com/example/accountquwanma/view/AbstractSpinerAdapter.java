/*
 * Base adapter for spinner popups that holds a list of rows and the index of the selected row.
 * Subclasses supply getView and read mObjects and mSelectItem. refreshData swaps in a new list and
 * redraws the popup.
 */
package com.example.accountquwanma.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a spinner popup: a copy of the given entries and the index of the selected one.
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	public static interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	public static interface SortListener {
		void setSort(CustemObject custemObject);
	}

	protected LayoutInflater mInflater;
	protected List<T> mObjects = new ArrayList<T>();
	protected int mSelectItem;

	public AbstractSpinerAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void refreshData(List<T> objects, int selIndex) {
		// Copying the list means later changes to the caller's list do not reach the popup until
		// the next refreshData call.
		mObjects = new ArrayList<T>(objects);
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
}
