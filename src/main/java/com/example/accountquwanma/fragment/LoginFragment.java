/*
 * Shows either the password login form or a second panel, chosen by the "position" argument; at
 * position 1 it only toasts that quick login is not yet enabled. Tapping login checks field
 * lengths and then sends username, password and a client tag to the login endpoint. On retcode "0"
 * the whole response is parsed into LoginInfo, stored in GloData, its token is handed to
 * URLDefind, and the host activity finishes. Every network outcome ends by closing the progress
 * dialog that login() opened.
 */
package com.example.accountquwanma.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.accountquwanma.R;
import com.example.accountquwanma.RegisterActivity;
import com.example.accountquwanma.ResetPassWordActivity;
import com.example.accountquwanma.defind.URLDefind;
import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.entity.LoginInfo;
import com.example.accountquwanma.http.HttpUtil;
import com.example.accountquwanma.view.CustomProgressDialogs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shizhefei.fragment.LazyFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类描述：登录fragment
 */
public class LoginFragment extends LazyFragment implements View.OnClickListener {

	private LinearLayout ll_login;
	private LinearLayout ll_nopass;
	private Button btn_remenber;
	private Button btn_regist;
	private Button btn_login;
	private EditText et_phone;
	private EditText et_password;
	
	/**
	 * Tab index from the fragment arguments: 0 shows ll_login, 1 shows ll_nopass, and any other
	 * value leaves both panels as the layout defines them.
	 */
	private int position;

	/**
	 * Created with no Looper argument, so posted runnables run on the thread that constructed the
	 * fragment; the response callbacks use it for toasts and dialog calls.
	 */
	private Handler mHandler=new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.fragment_login);
		
		ll_login=(LinearLayout) findViewById(R.id.ll_login);
		ll_nopass=(LinearLayout) findViewById(R.id.ll_nopass);
		btn_regist=(Button) findViewById(R.id.btn_regist);
		btn_remenber=(Button) findViewById(R.id.btn_remenber);
		btn_login=(Button) findViewById(R.id.btn_login);
		
		et_phone=(EditText) findViewById(R.id.et_phone);
		et_password=(EditText) findViewById(R.id.et_password);
		
		btn_regist.setOnClickListener(this);
		btn_remenber.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		
		// getArguments() must carry "position"; if it is missing, getInt returns 0 and the login
		// form is shown.
		position=getArguments().getInt("position");
		switch (position) {
		case 0:
			ll_login.setVisibility(View.VISIBLE);
			ll_nopass.setVisibility(View.GONE);
			break;
		case 1:
			ll_nopass.setVisibility(View.VISIBLE);
			ll_login.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		et_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			// Looks at the text before the edit; afterTextChanged then sets the final state. The
			// relaxed background marks an empty phone field.
			@Override
			@SuppressLint("NewApi")
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (et_phone.getText().toString().isEmpty()) {
					btn_login.setBackground(getResources().getDrawable(R.drawable.btn_shape_relax));
				}else {
					btn_login.setBackground(getResources().getDrawable(R.drawable.btn_shape));
				}
			}
			
			// Runs after every edit, so deleting the last character switches the button back to
			// btn_shape_relax.
			@Override
			@SuppressLint("NewApi")
			public void afterTextChanged(Editable s) {
				if (et_phone.getText().toString().isEmpty()) {
					btn_login.setBackground(getResources().getDrawable(R.drawable.btn_shape_relax));
				}else {
					btn_login.setBackground(getResources().getDrawable(R.drawable.btn_shape));
				}
				
			}
		});
	}
	
	@Override
	protected void onFragmentStartLazy() {
		// Read again here because this runs each time the lazy fragment starts, so the toast
		// repeats on every visit to tab 1.
		position=getArguments().getInt("position");
		if (position==1) {
			Toast.makeText(getActivity(), "快捷登录,暂未开启", Toast.LENGTH_LONG).show();
		}
		super.onFragmentStartLazy();
	}
	
	@Override
	protected void onDestroyViewLazy() {
		super.onDestroyViewLazy();
	}

	@SuppressLint("NewApi") 
	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
		case R.id.btn_login:
			
			// Only lengths are checked: a 10-character phone entry is rejected, 11 or more passes,
			// and the password needs at least 6 characters.
			if (et_phone.getText().toString().isEmpty()||et_phone.getText().toString().length()<11) {
				Toast.makeText(getActivity(), "请输入有效的手机号码", Toast.LENGTH_LONG).show();
			}else if (et_password.getText().toString().isEmpty()||et_password.getText().toString().length()<6) {
				Toast.makeText(getActivity(), "请输入有效的密码", Toast.LENGTH_LONG).show();
			}else {
			login();
			}
			
			break;
		case R.id.btn_regist:
			intent=new Intent(getActivity(),RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_remenber:
			intent=new Intent(getActivity(),ResetPassWordActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 登录
	 */
	private void login(){
		// Cleared before the request, so a failed or rejected attempt leaves the app logged out.
		GloData.setLoginInfo(null);
		CustomProgressDialogs.startDialogs(getActivity(), null);
		Map<String, String> map=new HashMap<String, String>();
		
		
		
		map.put("username", et_phone.getText().toString());
		map.put("password", et_password.getText().toString());
		map.put("client", "android");
		// The response arrives as a raw string, so the same text can be read as a JSONObject for
		// retcode and parsed by Gson.
		HttpUtil.start("https://api.example/index.php?r=api/public/login&return=json", map, new Response.Listener<String>() {

			@Override
			public void onResponse(String dataStr) {
				try {
					
					JSONObject json=new JSONObject(dataStr);
					String result = json.getString("retcode");
					if (result.equals("0")) {
						Gson gson=new Gson();
						TypeToken<LoginInfo> token =new TypeToken<LoginInfo>(){};
						// The full response is mapped, so LoginInfo's fields match the top-level
						// keys of the reply.
						LoginInfo data =gson.fromJson(dataStr ,token.getType());
						GloData.setLoginInfo(data);
						URLDefind.setToken(data.getToken());
						// The reply can arrive after the fragment has detached, when getActivity()
						// is null.
						if (getActivity() != null) {
							getActivity().finish();
						}
						
					}else {
						final String msg=json.getString("msg");
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if (getActivity() != null) {
									Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
								}
							}
						});
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if (getActivity() != null) {
								Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}finally {
					// Runs for success, server rejection and JSONException alike, so the dialog
					// never stays open after a response.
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
				// A transport failure skips onResponse, so the dialog has to be closed here too.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
						}
						CustomProgressDialogs.stopDialogs();
					}
				});
				
				
			}
		});
	}
}
