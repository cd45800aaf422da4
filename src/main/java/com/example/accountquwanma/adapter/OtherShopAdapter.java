/*
 * Holds the list of Goods the caller hands in through setList. getView inflates a new item_other
 * row on every call. It starts loading the thumbnail through the shared image loader and shows the
 * goods' name and its rental per day.
 */
package com.example.accountquwanma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.accountquwanma.R;
import com.example.accountquwanma.entity.Goods;
import com.example.accountquwanma.http.ToolImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the store's other goods on the goods page: picture, name and daily rental.
 */
public class OtherShopAdapter extends BaseAdapter {
	private List<Goods> list = new ArrayList<Goods>();
	private LayoutInflater inflater;
	/**
	 * One options object is shared by every row. moren is shown while loading, for an empty url,
	 * and when loading fails, and loaded images fade in.
	 */
	private DisplayImageOptions options = ToolImage.getFadeOptions(
			R.drawable.moren, R.drawable.moren, R.drawable.moren);

	public OtherShopAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setList(List<Goods> list) {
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
		View view = inflater.inflate(R.layout.item_other, null);
		ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
		Goods goods = list.get(position);
		// thumb is used as a path appended to the fixed base address.
		ToolImage.getImageLoader().displayImage("http://shop.example/" + goods.thumb, iv_pic, options);
		tv_name.setText(goods.goodsName);
		// The rental text is shown exactly as given, with 元/天 appended.
		tv_money.setText(goods.rental + "元/天");
		return view;
	}
}
