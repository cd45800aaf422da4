package com.example.accountquwanma.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.example.accountquwanma.R;

/**
 * The rating prompt: shows the given layout; its cancel and confirm buttons close it.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

	public CustomDialog(Context context, int theme, int layout) {
		super(context, theme);
		setContentView(layout);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
