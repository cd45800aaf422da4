/*
 * Shows a message, two labelled buttons and an input line that is shown or hidden by showEdit.
 * Both taps go to the DialogClickListener, and the dialog stays open until the listener dismisses
 * it.
 */
package com.example.accountquwanma.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.accountquwanma.R;

/**
 * A message with two buttons and an optional input line; the buttons report to the listener,
 * which closes the dialog.
 */
public class MyDialog extends Dialog implements View.OnClickListener {

	public interface DialogClickListener {
		void onLeftBtnClick(Dialog dialog, EditText et_orderNo);

		void onRightBtnClick(Dialog dialog);
	}

	private EditText et_orderNo;
	private DialogClickListener listener;

	public MyDialog(Context context, int theme, String msg, String leftText,
			String rightText, String hint, boolean showEdit,
			DialogClickListener listener) {
		super(context, theme);
		this.listener = listener;
		setContentView(R.layout.dialog);
		((TextView) findViewById(R.id.tv_restinfo_pop_tel_content)).setText(msg);
		et_orderNo = (EditText) findViewById(R.id.et_orderNo);
		et_orderNo.setHint(hint);
		et_orderNo.setVisibility(showEdit ? View.VISIBLE : View.GONE);
		TextView left = (TextView) findViewById(R.id.dialog_textViewID);
		TextView right = (TextView) findViewById(R.id.dialog_textViewID1);
		left.setText(leftText);
		right.setText(rightText);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_textViewID) {
			// The input line is passed even when hidden, so the listener can read it in either
			// case.
			listener.onLeftBtnClick(this, et_orderNo);
		} else {
			listener.onRightBtnClick(this);
		}
	}
}
