/*
 * Lets the user edit their nickname. The title bar's right button saves: an empty field is refused
 * with a toast, otherwise the text is posted along with the login token. On retcode "0", the
 * nickname in GloData's cached login user is also updated, a success toast is shown and the screen
 * closes. Other retcodes show the server's msg, and parse or network errors show a network toast.
 * Both the success and the error listeners stop the progress dialog.
 */
package com.example.accountquwanma;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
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

public class UserNameActivity extends Activity implements View.OnClickListener{
    private EditText et_username;
    private Handler mHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_user_name);
	TitleBarControl.init(this, "用户名", "", true, true, true);
	TitleBarControl.getBack().setOnClickListener(this);
	TitleBarControl.getRight().setText("保存");
	TitleBarControl.getRight().setOnClickListener(this);
	TitleBarControl.getRight().setTextColor(Color.rgb(46, 189, 89));
	et_username = (EditText) findViewById(R.id.et_username);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.back:
	    this.finish();
	    break;
	case R.id.right:
	    // Only a zero-length field is refused; the text is not trimmed, so "  " passes and is
	    // sent.
	    if (et_username.getText().toString().isEmpty())
		Toast.makeText(this, "用户名不能为空", Toast.LENGTH_LONG).show();
	    else
		sava();
	    break;
	default:
	    break;
	}
    }
    private void sava() {
	CustomProgressDialogs.startDialogs(UserNameActivity.this, null);
	Map<String, String> params = new HashMap<String, String>();
	params.put("nickname", et_username.getText().toString());
	// The token is appended to the URL, so GloData.getLoginInfo() must be non-null when saving.
	HttpUtil.start(URLDefind.NIKENAME()+GloData.getLoginInfo().getToken(), params, 
		new Response.Listener<String>() {

	    @Override
	    public void onResponse(String response) {
		try {
		    JSONObject jsonObject = new JSONObject(response);
		    String retcode = jsonObject.getString("retcode");
		    // msg is read before retcode is checked, so a response without msg goes to the catch
		    // block even when retcode is "0".
		    final String msg = jsonObject.getString("msg");
		    if (retcode.equals("0")) {
			// The cached nickname is taken from the field again at response time, so other screens
			// see the change without reloading the user.
			GloData.getLoginInfo().getUser().setNickname(et_username.getText().toString());
			mHandler.post(new Runnable() {
			    
			    @Override
			    public void run() {
				Toast.makeText(UserNameActivity.this, "修改成功", Toast.LENGTH_LONG).show();
				UserNameActivity.this.finish();
			    }
			});
		    } else {
			mHandler.post(new Runnable() {
			    
			    @Override
			    public void run() {
				Toast.makeText(UserNameActivity.this, msg, Toast.LENGTH_LONG).show();
			    }
			});
		    }
		} catch (JSONException e) {
		    e.printStackTrace();
		    mHandler.post(new Runnable() {
			
			@Override
			public void run() {
			    Toast.makeText(UserNameActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		    });
		} finally{
		    // Runs after the success branch, the failure branch and the catch, so the dialog
		    // closes on each of those paths.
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
		mHandler.post(new Runnable() {
		    
		    @Override
		    public void run() {
			Toast.makeText(UserNameActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			CustomProgressDialogs.stopDialogs();
		    }
		});
	    }
	});
	
    }
}
