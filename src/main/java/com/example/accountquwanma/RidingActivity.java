/*
 * Reads the "title" and "type" extras, shows a city name, and on the go button opens TypeActivity
 * with four extras: the type, the current city code, the trimmed keyword, and the title. The
 * screen title is passed on as "name", and the typed keyword is passed as "title".
 */
package com.example.accountquwanma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.utils.TitleBarControl;

/**
 * Shortcut search of one goods type ("type" extra) in the current city, with an optional keyword.
 */
public class RidingActivity extends Activity implements View.OnClickListener {
	private String title;
	private String type;
	private EditText tv_keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_riding);
		title = getIntent().getStringExtra("title");
		type = getIntent().getStringExtra("type");
		TitleBarControl.init(this, title, "", true, true, false);
		TitleBarControl.getBack().setOnClickListener(this);
		TextView tv_city = (TextView) findViewById(R.id.tv_city);
		tv_keyword = (EditText) findViewById(R.id.tv_keyword);
		// Label fallback order: the chosen address first, then the located place, then 上海.
		if (GloData.getSelectAdr() != null) {
			tv_city.setText(GloData.getSelectAdr());
		} else if (GloData.getLocationStr() != null) {
			tv_city.setText(GloData.getLocationStr());
		} else {
			tv_city.setText("上海");
		}
		findViewById(R.id.btn_go).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_go:
			Intent intent = new Intent(this, TypeActivity.class);
			intent.putExtra("type", type);
			// The code comes from GloData.getCurrentCode() no matter which text the city label
			// showed.
			intent.putExtra("code", GloData.getCurrentCode());
			intent.putExtra("title", tv_keyword.getText().toString().trim());
			intent.putExtra("name", title);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
