/*
 * Fills the shop goods list with rows that show a thumbnail, name, star rating, comment count,
 * monthly sales, distance, rental and deposit. list holds one GoodList per row, and getView reads
 * its fields directly into a freshly inflated item_homepager_shop layout. The rating is drawn by
 * showing one of six prebuilt LinearLayouts, ll_0 to ll_5, and hiding the other five.
 */
package com.example.accountquwanma.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.accountquwanma.R;
import com.example.accountquwanma.entity.GoodList;
import com.example.accountquwanma.http.ToolImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class HomePagerAdapter extends BaseAdapter {
	/**
	 * setList swaps this reference without notifyDataSetChanged, so the caller must trigger the
	 * refresh.
	 */
	private List<GoodList> list = new ArrayList<>();
	private LayoutInflater inflater;
	private Context context;
	private DisplayImageOptions options = ToolImage.getFadeOptions(
			R.drawable.moren, R.drawable.moren, R.drawable.moren);

	public HomePagerAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public List<GoodList> getList() {
		return list;
	}

	public void setList(List<GoodList> list) {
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
		// Ids are just positions, so they carry no identity across data changes.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so nothing from a previous row carries over.
		View view = inflater.inflate(R.layout.item_homepager_shop, null);
		ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
		// 商品列表的图片显示
		GoodList goodList = list.get(position);
		// The thumbnail path is appended to a fixed host prefix. The moren drawable is passed for
		// each of the three image states.
		ToolImage.getImageLoader().displayImage(
				"http://rental-shop.example/" + goodList.thumb, iv_pic, options);

		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_nums = (TextView) view.findViewById(R.id.tv_nums);
		TextView tv_yueshou = (TextView) view.findViewById(R.id.tv_yueshou);
		TextView tv_juli = (TextView) view.findViewById(R.id.tv_juli);
		TextView tv_dayMoney = (TextView) view.findViewById(R.id.tv_dayMoney);
		TextView tv_money = (TextView) view.findViewById(R.id.tv_money);

		LinearLayout ll_0 = (LinearLayout) view.findViewById(R.id.ll_0);
		LinearLayout ll_1 = (LinearLayout) view.findViewById(R.id.ll_1);
		LinearLayout ll_2 = (LinearLayout) view.findViewById(R.id.ll_2);
		LinearLayout ll_3 = (LinearLayout) view.findViewById(R.id.ll_3);
		LinearLayout ll_4 = (LinearLayout) view.findViewById(R.id.ll_4);
		LinearLayout ll_5 = (LinearLayout) view.findViewById(R.id.ll_5);

		// AvgComment must be an integer string, or parseInt throws. For example, "3" shows ll_3
		// and hides ll_0, ll_1, ll_2, ll_4 and ll_5. A value outside 0–5 matches no case, so all
		// six layouts keep their layout-file visibility.
		int star = Integer.parseInt(goodList.AvgComment);
		switch (star) {
		case 0:
			ll_0.setVisibility(View.VISIBLE);
			ll_1.setVisibility(View.GONE);
			ll_2.setVisibility(View.GONE);
			ll_3.setVisibility(View.GONE);
			ll_4.setVisibility(View.GONE);
			ll_5.setVisibility(View.GONE);
			break;
		case 1:
			ll_1.setVisibility(View.VISIBLE);
			ll_0.setVisibility(View.GONE);
			ll_2.setVisibility(View.GONE);
			ll_3.setVisibility(View.GONE);
			ll_4.setVisibility(View.GONE);
			ll_5.setVisibility(View.GONE);
			break;
		case 2:
			ll_2.setVisibility(View.VISIBLE);
			ll_0.setVisibility(View.GONE);
			ll_1.setVisibility(View.GONE);
			ll_3.setVisibility(View.GONE);
			ll_4.setVisibility(View.GONE);
			ll_5.setVisibility(View.GONE);
			break;
		case 3:
			ll_3.setVisibility(View.VISIBLE);
			ll_0.setVisibility(View.GONE);
			ll_2.setVisibility(View.GONE);
			ll_1.setVisibility(View.GONE);
			ll_4.setVisibility(View.GONE);
			ll_5.setVisibility(View.GONE);
			break;
		case 4:
			ll_4.setVisibility(View.VISIBLE);
			ll_0.setVisibility(View.GONE);
			ll_2.setVisibility(View.GONE);
			ll_3.setVisibility(View.GONE);
			ll_1.setVisibility(View.GONE);
			ll_5.setVisibility(View.GONE);
			break;
		case 5:
			ll_5.setVisibility(View.VISIBLE);
			ll_0.setVisibility(View.GONE);
			ll_2.setVisibility(View.GONE);
			ll_3.setVisibility(View.GONE);
			ll_4.setVisibility(View.GONE);
			ll_1.setVisibility(View.GONE);
			break;
		}

		tv_name.setText(goodList.goodsName);
		// Sales are wrapped in a label, e.g. 12 becomes "月售12单".
		tv_yueshou.setText("月售" + goodList.sales + "单");
		// Distance is appended as given, with no unit added here.
		tv_juli.setText("距您" + goodList.Distance);
		// Unlike CollectionAdapter, rental and deposit are shown as-is, with no "元" suffix.
		tv_dayMoney.setText(goodList.rental);
		tv_money.setText(goodList.deposit);
		// The comment count is wrapped in parentheses, e.g. 8 shows as "(8)".
		tv_nums.setText("(" + goodList.commentUserNum + ")");
		return view;
	}
}
