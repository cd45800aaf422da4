/*
 * Builds the "Mine" tab, showing the logged-in user's nickname and mobile or a login prompt, and
 * routing each menu row to its screen. The header is refreshed from GloData in onResume, so
 * logging in on another screen is reflected on return. Every row checks GloData first and opens
 * LoginActivity instead of its target when no login info is present.
 */
package com.example.accountquwanma.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.accountquwanma.ChangeInfoActivity;
import com.example.accountquwanma.FeedBackActivity;
import com.example.accountquwanma.LoginActivity;
import com.example.accountquwanma.MyCollectionActivity;
import com.example.accountquwanma.MyOrderActivity;
import com.example.accountquwanma.PassWordManagerActivity;
import com.example.accountquwanma.R;
import com.example.accountquwanma.SetActivity;
import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.view.RoundImageView;

/**
 * 
 * 类描述:‘我的’fragment
 */
public class MyFragment extends Fragment implements View.OnClickListener {
	
	private LinearLayout ll_head;
	private LinearLayout ll_set;
	private LinearLayout ll_collection;
	private LinearLayout ll_password;
	private LinearLayout ll_myorder;
	private LinearLayout ll_yijian;
	private RoundImageView iv_head;
	private TextView tv_phone;
	private TextView tv_name;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager attaches the returned view to the
		// container.
		View view=inflater.inflate(R.layout.fragment_my, null);
		
		init(view);
		
	return view;
	}
	
	/**
	 * Runs on each return to the fragment, so state changed elsewhere (login, or GloData being set
	 * to null) shows up without rebuilding the view.
	 */
	@Override
	public void onResume() {
		if (GloData.getLoginInfo()!=null) {
			tv_name.setVisibility(View.VISIBLE);
			tv_name.setText(GloData.getLoginInfo().getUser().getNickname()+"");
			tv_phone.setText(GloData.getLoginInfo().getUser().getMobile()+"");
		}else {
			tv_name.setVisibility(View.GONE);
			tv_phone.setText("您未登录,请先登录!");
		}
		super.onResume();
	}
	
	private void init(View view) {
		ll_myorder=(LinearLayout) view.findViewById(R.id.ll_myorder);
		ll_password=(LinearLayout) view.findViewById(R.id.ll_password);
		ll_yijian=(LinearLayout) view.findViewById(R.id.ll_yijian);
		ll_head=(LinearLayout) view.findViewById(R.id.ll_head);
		ll_set=(LinearLayout) view.findViewById(R.id.ll_set);
		iv_head=(RoundImageView) view.findViewById(R.id.iv_head);
		
		tv_phone=(TextView) view.findViewById(R.id.tv_phone);
		tv_name=(TextView) view.findViewById(R.id.tv_name);
		
		ll_collection=(LinearLayout) view.findViewById(R.id.ll_collection);
		
		ll_collection.setOnClickListener(this);
		ll_set.setOnClickListener(this);
		ll_head.setOnClickListener(this);
		ll_myorder.setOnClickListener(this);
		ll_password.setOnClickListener(this);
		ll_yijian.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Stays null for unhandled ids, and the guard at the end then starts nothing.
		Intent intent=null;
		switch (v.getId()) {
		//个人资料
		case R.id.ll_head:
			// Same rule in every case: with login info, open the row's screen; with none, open
			// LoginActivity.
			if (GloData.getLoginInfo()!=null) {
				intent=new Intent(getActivity(),ChangeInfoActivity.class);
			}else {
				intent=new Intent(getActivity(),LoginActivity.class);
			}
			break;
		//我的收藏
		case R.id.ll_collection:
			if (GloData.getLoginInfo()!=null) {
				intent=new Intent(getActivity(),MyCollectionActivity.class);
			}else {
				intent=new Intent(getActivity(),LoginActivity.class);
			}
			break;
		//我的订单
		case R.id.ll_myorder:
			if (GloData.getLoginInfo()!=null) {
				intent=new Intent(getActivity(),MyOrderActivity.class);
			}else {
				intent=new Intent(getActivity(),LoginActivity.class);
			}
			break;
		//密码管理
		case R.id.ll_password:
			if (GloData.getLoginInfo()!=null) {
				intent=new Intent(getActivity(),PassWordManagerActivity.class);
			}else {
				intent=new Intent(getActivity(),LoginActivity.class);
			}
			break;
		//一键反馈
		case R.id.ll_yijian:
			if (GloData.getLoginInfo()!=null) {
				intent=new Intent(getActivity(),FeedBackActivity.class);
			}else {
				intent=new Intent(getActivity(),LoginActivity.class);
			}
			break;
			//设置
		case R.id.ll_set:
				if (GloData.getLoginInfo()!=null) {
					intent=new Intent(getActivity(),SetActivity.class);
				}else {
					intent=new Intent(getActivity(),LoginActivity.class);
				}
				break;
		default:
			break;
		}
		// Only the six rows wired in init reach a non-null intent.
		if (intent!=null) {
			startActivity(intent);
		}
	}
}
