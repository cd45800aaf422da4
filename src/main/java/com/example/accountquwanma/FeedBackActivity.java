/*
 * Collects feedback text and shows how many of 100 characters remain. The title bar's right button
 * posts the text with the login token to the feedback endpoint. A progress dialog stays up until a
 * response or error arrives. Success shows a thank-you toast and closes the screen; a nonzero
 * retcode shows the server's msg.
 */
package com.example.accountquwanma;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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

@SuppressLint("NewApi")
public class FeedBackActivity extends Activity  implements View.OnClickListener{
	
	private EditText tv_content;
	private TextView tv_nums;
	private Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		TitleBarControl.init(FeedBackActivity.this, "意见反馈","",true, true, true);
		TitleBarControl.getBack().setOnClickListener(this);
		TitleBarControl.getRight().setText("保存");
		TitleBarControl.getRight().setOnClickListener(this);
		TitleBarControl.getRight().setTextColor(Color.rgb(46, 189, 89));
		tv_content=(EditText) findViewById(R.id.tv_content);
		tv_nums=(TextView) findViewById(R.id.tv_nums);
		tv_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Remaining count is 100 minus the length, so 30 characters show 70; more than 100
				// shows a negative number, since nothing here caps the input.
				int length=tv_content.getText().toString().length();
				tv_nums.setText((100-length)+"字");
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.right:
			// Empty text is ignored without a message and no request is sent.
			if(!tv_content.getText().toString().isEmpty()){
				send();
			}
			break;
		default:
			break;
		}
	}
	
	
	private void send() {
		// The dialog opens before the request; both the success and error listeners post
		// stopDialogs.
		CustomProgressDialogs.startDialogs(FeedBackActivity.this, null);
		Map<String, String> map = new HashMap<String, String>();
		// Sent as the single form field "content".
		map.put("content", tv_content.getText().toString());
		HttpUtil.start(URLDefind.FEEDBACK()+GloData.getLoginInfo().getToken(),
				map, new Response.Listener<String>() {
			@Override
			public void onResponse(String dataStr) {
				try {
					JSONObject jsonObject=new JSONObject(dataStr);
					String retcode=jsonObject.getString("retcode");
					// msg is read before retcode is checked, so a response without msg throws even
					// on success and shows the network-error toast.
					final String msg=jsonObject.getString("msg");
					if("0".equals(retcode)){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(FeedBackActivity.this, "谢谢您的反馈，我们尽量完善!", Toast.LENGTH_LONG).show();
								// finish runs after the toast in the same posted runnable, on the
								// handler's thread.
								finish();
							}
						});
						
					}else{
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(FeedBackActivity.this, msg, Toast.LENGTH_LONG).show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(FeedBackActivity.this, "网络异常", Toast.LENGTH_LONG).show();
						}
					});
				}finally{
					// The finally block closes the dialog whether parsing succeeded or threw.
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
				// On a Volley error the toast and dialog close happen in one posted runnable.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(FeedBackActivity.this, "网络异常", Toast.LENGTH_LONG).show();
						CustomProgressDialogs.stopDialogs();
					}
				});	
			}
		});
	}
}
