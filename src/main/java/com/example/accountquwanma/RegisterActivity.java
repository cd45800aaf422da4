/*
 * Sets up its screen from the protected fields layout, title, url and okText. A subclass can
 * assign these in its constructor, before onCreate reads them. Two buttons each validate their
 * part of the form and then call send. The code button always posts to VERCORDE. The submit button
 * posts to url. send shows a progress dialog, posts the map through HttpUtil, and reports the
 * result with a toast on the main thread.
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
import com.example.accountquwanma.http.HttpUtil;
import com.example.accountquwanma.utils.TitleBarControl;
import com.example.accountquwanma.view.CustomProgressDialogs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a phone number: a code is sent to it, then phone, code and password are submitted.
 * ResetPassWordActivity reuses this screen with its own layout, title, URL and success text.
 */
@SuppressLint("NewApi")
public class RegisterActivity extends Activity implements View.OnClickListener {
	/**
	 * Read only in onCreate, so a subclass has to assign all four before onCreate runs, for
	 * example in its constructor.
	 */
	protected int layout = R.layout.activity_register;
	protected String title = "注册";
	protected String url = URLDefind.REGISTER;
	protected String okText = "注册成功";
	private EditText et_phone;
	private EditText et_yzm;
	private EditText et_password;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		TitleBarControl.init(this, title, "", true, true, false);
		TitleBarControl.getBack().setOnClickListener(this);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		et_password = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.btn_code).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read on every click, including back, where it goes unused.
		String phone = et_phone.getText().toString();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_code:
			// Any phone text of 11 or more characters passes. Its content is not checked.
			if (phone.isEmpty() || phone.length() < 11) {
				Toast.makeText(this, "请输入有效的手机号码", Toast.LENGTH_LONG).show();
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", phone);
				// close is false, so the screen stays open after the code is sent and the user can
				// type it in.
				send(URLDefind.VERCORDE, map, "验证码已发送", false);
			}
			break;
		case R.id.btn_submit:
			if (phone.isEmpty() || phone.length() < 11) {
				Toast.makeText(this, "请输入有效的手机号码", Toast.LENGTH_LONG).show();
			} else if (et_yzm.getText().toString().isEmpty()) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
			} else if (et_password.getText().toString().isEmpty() || et_password.getText().toString().length() < 6) {
				Toast.makeText(this, "请输入有效的密码", Toast.LENGTH_LONG).show();
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", phone);
				map.put("code", et_yzm.getText().toString());
				map.put("password", et_password.getText().toString());
				// Posts to the url the subclass chose. close is true, so a success also closes the
				// screen.
				send(url, map, okText, true);
			}
			break;
		default:
			break;
		}
	}

	/** Posts the form; retcode "0" shows okText (and closes the screen when close), else the server's msg. */
	private void send(String path, Map<String, String> map, final String okText, final boolean close) {
		CustomProgressDialogs.startDialogs(this, null);
		HttpUtil.start(path, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String dataStr) {
				try {
					JSONObject jsonObject = new JSONObject(dataStr);
					// ok decides both which text is shown and whether the screen may close. "msg"
					// is read only on failure, so a success answer does not need one.
					final boolean ok = jsonObject.getString("retcode").equals("0");
					final String msg = ok ? okText : jsonObject.getString("msg");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_LONG).show();
							// Closes only when the answer succeeded and the caller asked for it,
							// so a successful code request keeps the form open.
							if (ok && close) {
								finish();
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Posted after the toast Runnable, so the dialog stops once the toast is
					// shown. It also stops when parsing throws.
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
			public void onErrorResponse(VolleyError error) {
				// Network or HTTP failure: the dialog stops and a generic message is shown.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(RegisterActivity.this, "网络异常", Toast.LENGTH_LONG).show();
						CustomProgressDialogs.stopDialogs();
					}
				});
			}
		});
	}
}
