/*
 * Holds the list of GoodsComment the caller hands in through setList. getView inflates a new
 * item_comment row on every call and fills in the writer, rating, content and date. The date is
 * converted from a seconds timestamp.
 */
package com.example.accountquwanma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.accountquwanma.R;
import com.example.accountquwanma.entity.GoodsComment;
import com.example.accountquwanma.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a goods' comments: the writer, the stars, the text and the day written.
 */
public class CommentAdapter extends BaseAdapter {
	private List<GoodsComment> list = new ArrayList<GoodsComment>();
	private LayoutInflater inflater;

	public CommentAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setList(List<GoodsComment> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_comment, null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		RatingBar room_ratingbar = (RatingBar) view.findViewById(R.id.room_ratingbar);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		GoodsComment comment = list.get(position);
		tv_name.setText(comment.CommentName);
		// score has to be numeric text; for example "4.5" shows four and a half stars. Text that
		// is not a number throws NumberFormatException, and null throws NullPointerException.
		room_ratingbar.setRating(Float.parseFloat(comment.score));
		tv_content.setText(comment.content);
		// stringToDate3 multiplies by 1000, so createTime must be in seconds, not milliseconds.
		tv_time.setText(DataUtil.stringToDate3(comment.createTime));
		return view;
	}
}
