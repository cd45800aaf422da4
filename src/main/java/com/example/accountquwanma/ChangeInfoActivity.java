/*
 * Shows the current nickname and opens UserNameActivity to change it. The name is read in onResume
 * rather than onCreate, so the label reflects any change made there once the user comes back.
 */
package com.example.accountquwanma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.utils.TitleBarControl;

public class ChangeInfoActivity extends Activity implements View.OnClickListener {

	private TextView tv_username;
	private LinearLayout ll_username;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_info);
		TitleBarControl.init(this,"修改信息", "", true, true, false);
		TitleBarControl.getBack().setOnClickListener(this);
		
		ll_username = (LinearLayout) findViewById(R.id.ll_username);
		tv_username = (TextView) findViewById(R.id.tv_username);
		ll_username.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		// Concatenating "" turns a null nickname into the text "null" instead of passing null.
		tv_username.setText(GloData.getLoginInfo().getUser().getNickname()+"");
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The whole username row is the click target, not just its text.
		case R.id.ll_username:
			Intent intent = new Intent(ChangeInfoActivity.this,UserNameActivity.class);
			startActivity(intent);
			break;
		case R.id.back:
			finish();
			break;
		}
	}

}
