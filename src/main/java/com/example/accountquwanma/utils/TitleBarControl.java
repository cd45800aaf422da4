/*
 * Sets up and hands out the title bar views of the screen last passed to init. The views sit in
 * static fields, so every init call replaces the previous screen's views. Until the first init
 * call, getBack and getRight return null.
 */
package com.example.accountquwanma.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.example.accountquwanma.R;

/**
 * The title bar (layout title_top) of the screen last passed to init: title, back and right button.
 */
public class TitleBarControl {
	private static TextView title;
	private static View back;
	private static TextView right;

	public static void init(Activity activity, String titleText, String rightText,
			boolean showTitle, boolean showBack, boolean showRight) {
		title = (TextView) activity.findViewById(R.id.title);
		back = activity.findViewById(R.id.back);
		right = (TextView) activity.findViewById(R.id.right);
		title.setText(titleText);
		right.setText(rightText);
		title.setVisibility(showTitle ? View.VISIBLE : View.INVISIBLE);
		back.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
		right.setVisibility(showRight ? View.VISIBLE : View.INVISIBLE);
	}

	public static View getBack() {
		return back;
	}

	public static TextView getRight() {
		return right;
	}
}
