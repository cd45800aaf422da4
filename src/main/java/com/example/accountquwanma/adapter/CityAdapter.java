/*
 * Holds the list of Citys the caller hands in through setList. getView inflates a new item_city
 * cell on every call, without reusing convertView, and shows the city's names field.
 */
package com.example.accountquwanma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.accountquwanma.R;
import com.example.accountquwanma.entity.Citys;

import java.util.LinkedList;

/**
 * Adapter for the hot city grid. Each cell shows the city's name.
 */
public class CityAdapter extends BaseAdapter {
	private LinkedList<Citys> list = new LinkedList<Citys>();
	private LayoutInflater inflater;

	public CityAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list reference. A grid already showing this adapter updates only after
	 * notifyDataSetChanged is called.
	 */
	public void setList(LinkedList<Citys> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A row's id is simply its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_city, null);
		TextView city = (TextView) view.findViewById(R.id.city);
		city.setText(list.get(position).names);
		return view;
	}
}
