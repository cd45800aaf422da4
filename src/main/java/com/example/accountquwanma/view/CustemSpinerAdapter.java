package com.example.accountquwanma.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.accountquwanma.R;

/**
 * The home filter rows: each shows its entry's text, the selected one in the money colour. The
 * choice reaches the SortListener through the popup's item listener.
 */
public class CustemSpinerAdapter extends AbstractSpinerAdapter<CustemObject> {

	private Context context;

	public CustemSpinerAdapter(Context context, SortListener sortListener) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.spiner_item_layout, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.textView);
		textView.setText(getItem(pos).data);
		textView.setTextColor(context.getResources().getColor(
				pos == mSelectItem ? R.color.money : R.color.text_color));
		return convertView;
	}
}
