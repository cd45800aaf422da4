/*
 * Lets the logged-in user change their password. change checks that both fields hold text, then
 * changePassWord posts the old and new values with the login token and shows a progress dialog
 * until a reply or error arrives. Replies are handled in Volley listeners and pushed to the main
 * thread through the Handler. Success shows a toast and closes the screen, while any failure shows
 * a toast and keeps it open.
 */
package com.example.accountquwanma;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.accountquwanma.defind.URLDefind;
import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.http.HttpUtil;
import com.example.accountquwanma.utils.TitleBarControl;
import com.example.accountquwanma.view.CustomProgressDialogs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PassWordManagerActivity extends Activity implements View.OnClickListener {
	private EditText et_old;
	private EditText et_new;
	/**
	 * Created with the Activity, so posted runnables run on the main thread, where toasts, finish
	 * and dialog calls happen.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pass_word_manager);
		TitleBarControl.init(this, "修改密码", "", true, true, false);
		TitleBarControl.getBack().setOnClickListener(this);
		et_old = (EditText) findViewById(R.id.et_old);
		et_new = (EditText) findViewById(R.id.et_new);
	}

	/**
	 * Only empty fields are rejected, with the old password checked first; no length or equality
	 * rule is applied before sending.
	 */
	@SuppressLint("NewApi")
	public void change(View view) {
		if (et_old.getText().toString().isEmpty()) {
			Toast.makeText(this, "请输入旧密码", Toast.LENGTH_LONG).show();
		} else if (et_new.getText().toString().isEmpty()) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
		} else {
			changePassWord();

		}

	}

	private void changePassWord() {
		CustomProgressDialogs.startDialogs(this, null);
		Map<String, String> map = new HashMap<String, String>();
		map.put("oldpw", et_old.getText().toString());
		map.put("newpw", et_new.getText().toString());
		// The new password is sent under both newpw and newpwc, so the confirmation value always
		// matches it.
		map.put("newpwc", et_new.getText().toString());

		HttpUtil.start(URLDefind.CHANGE_PASSWORD()
				+ GloData.getLoginInfo().getToken(), map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String dataStr) {
						try {
							final JSONObject jsonObject = new JSONObject(
									dataStr);
							// retcode "0" posts the success toast and finish; any other code posts
							// the server's msg.
							if (jsonObject.getString("retcode").equals("0")) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												PassWordManagerActivity.this,
												"修改成功", Toast.LENGTH_LONG)
												.show();
										finish();
									}
								});

							} else {
								final String msg = jsonObject.getString("msg");
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												PassWordManagerActivity.this,
												msg, Toast.LENGTH_LONG).show();

									}
								});
							}
						} catch (JSONException e) {
							// A reply that is not JSON, or lacks retcode or msg, shows the same
							// network-error toast as a failed request.
							e.printStackTrace();
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(PassWordManagerActivity.this,
											"网络异常", Toast.LENGTH_LONG).show();
								}
							});
						} finally {
							// Runs for every reply, parsed or not, so the dialog opened in
							// changePassWord gets closed; it is queued after the toast posts
							// above.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									CustomProgressDialogs.stopDialogs();
								}
							});

						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// The error path has no finally block, so the dialog is closed here along
						// with the toast.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(PassWordManagerActivity.this,
										"网络异常", Toast.LENGTH_LONG).show();
								CustomProgressDialogs.stopDialogs();
							}
						});
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only the title-bar back view is registered with this listener, and it closes the screen.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}

	}
}
