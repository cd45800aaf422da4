/*
 * Keeps at most one loading dialog in the static field. startDialogs first closes any dialog
 * already showing, then shows a new one. stopDialogs, or a dismiss from elsewhere, resets the
 * field to null.
 */
package com.example.accountquwanma.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.example.accountquwanma.R;

/**
 * The app's one loading dialog. A new start replaces the dialog that shows; the field is null
 * when none shows.
 */
public class CustomProgressDialogs {

	public static Dialog customProgressDialogs;

	public static void startDialogs(Context context, String msg) {
		stopDialogs();
		final Dialog dialog = new Dialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.setCanceledOnTouchOutside(false);
		if (msg != null) {
			((TextView) dialog.findViewById(R.id.id_tv_loadingmsg)).setText(msg);
		}
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// The identity check keeps an older dialog's late dismiss from clearing the field
				// that now refers to a newer dialog.
				if (customProgressDialogs == dialog) {
					customProgressDialogs = null;
				}
			}
		});
		customProgressDialogs = dialog;
		dialog.show();
	}

	public static void stopDialogs() {
		if (customProgressDialogs != null) {
			customProgressDialogs.dismiss();
			customProgressDialogs = null;
		}
	}
}
